package com.callalin.core.android;

/**
 * The servers the SDK talks to, and the environments they run in.
 */
public interface NXPApplicationConfigInterface {

    enum ServerType {
        Bolt, Store, Push, Page, Community, ArenaFront, Mailbox, WebShop, NexonJapanPage,
        InfaceSdkApi, InSign, Methinks, EventBuilder, NXLog, Coupon
    }

    enum ServerEnvironment {
        Live, Pre, QA, Alpha
    }
}
