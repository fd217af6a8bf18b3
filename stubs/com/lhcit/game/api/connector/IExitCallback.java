package com.lhcit.game.api.connector;

/** Stand-in for the lhcit TianCity game SDK's IExitCallback (not served). */
public interface IExitCallback {
    void onNoExiterProvide(IExitSdk exitSdk);
    void onExit(boolean exit);
}
