package com.callalin.platform.ui.auth.sns;

import android.content.Context;

import com.callalin.platform.ui.auth.provider.NXPProviderManager;
import com.callalin.platform.ui.auth.provider.kakao.NXPKakao;

/**
 * The social services linked to the signed-in account (Kakao): a sign-out disconnects them all.
 */
public class NXPSNSManager {
    private static final NXPSNSManager instance = new NXPSNSManager();

    public static NXPSNSManager getInstance() {
        return instance;
    }

    /** Signs out of each linked social service that is connected. */
    public void disconnectAll(Context context) {
        NXPKakao kakao = NXPProviderManager.getInstance().getKakaoProvider();
        if (kakao.isConnected()) {
            kakao.logout(context, (code, detail, bundle) -> {
            });
        }
    }
}
