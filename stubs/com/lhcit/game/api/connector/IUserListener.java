package com.lhcit.game.api.connector;

/** Stand-in for the lhcit TianCity game SDK's IUserListener (not served). */
public interface IUserListener {
    void onLogin(int code, com.lhcit.game.api.common.LHUser user, Object param);
    void onLogout(int code, String message, Object param);
}
