package kr.co.callalin.npaccount.security;

import android.app.Activity;

import com.callalin.core.toylog.ToyLog;
import com.callalin.ngsm.Ngsm;

/**
 * Starts the game-security module (Ngsm) for the service; goes on when it has answered.
 */
public class NXPNgsm {
    private static final NXPNgsm instance = new NXPNgsm();

    public static NXPNgsm getInstance() {
        return instance;
    }

    public void initialize(Activity activity, int serviceId, Runnable runnable) {
        ToyLog.d("NGSM initialize, service " + serviceId);
        Ngsm.getInst().ngsmInit(activity, 1, result -> runnable.run());
    }
}
