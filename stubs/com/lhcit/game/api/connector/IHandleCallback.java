package com.lhcit.game.api.connector;

/** Stand-in for the lhcit TianCity game SDK's IHandleCallback (not served). */
public interface IHandleCallback {
    void onFinished(com.lhcit.game.api.common.LHResult result);
}
