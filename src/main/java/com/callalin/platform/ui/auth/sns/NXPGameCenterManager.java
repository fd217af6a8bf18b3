package com.callalin.platform.ui.auth.sns;

import android.app.Activity;

/**
 * Stand-in for the game center (Google Play Games), a sign-in service that is not on this machine: the
 * service's start waits for its connection, which here finishes at once.
 */
public class NXPGameCenterManager {
    public interface ConnectListener {
        void onConnect(boolean isFinish);
    }

    private static final NXPGameCenterManager instance = new NXPGameCenterManager();

    public static NXPGameCenterManager getInstance() {
        return instance;
    }

    public void connect(Activity activity, ConnectListener listener) {
        listener.onConnect(true);
    }
}
