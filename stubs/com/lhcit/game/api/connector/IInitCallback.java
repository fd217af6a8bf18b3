package com.lhcit.game.api.connector;

/** Stand-in for the lhcit TianCity game SDK's IInitCallback (not served). */
public interface IInitCallback {
    void onFinished(com.lhcit.game.api.common.LHResult result);
}
