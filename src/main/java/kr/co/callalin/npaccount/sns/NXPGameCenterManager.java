package kr.co.callalin.npaccount.sns;

import android.app.Activity;

import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.toy.listener.NPListener;

/** The legacy face of the game center connection: hands on to the platform's manager. */
public class NXPGameCenterManager {
    private static final NXPGameCenterManager instance = new NXPGameCenterManager();

    public static NXPGameCenterManager getInstance() {
        return instance;
    }

    public void connect(Activity activity, NPListener listener) {
        com.callalin.platform.ui.auth.sns.NXPGameCenterManager.getInstance().connect(activity, isFinish -> listener.onResult(new NXToyResult()));
    }
}
