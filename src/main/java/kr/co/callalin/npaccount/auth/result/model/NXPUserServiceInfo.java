package kr.co.callalin.npaccount.auth.result.model;

/** A game the user plays, as the account-deletion alert lists it. */
public class NXPUserServiceInfo {
    public final String serviceTitle;

    public NXPUserServiceInfo(String serviceTitle) {
        this.serviceTitle = serviceTitle;
    }
}
