package com.callalin.platform.ui.auth.provider;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.platform.ui.auth.provider.kakao.NXPKakao;

// Written by issue 8 (only the Kakao provider) until issue 9's own lands.
public class NXPProviderManager {
    private static final NXPProviderManager instance = new NXPProviderManager();
    private NXPKakao kakao;

    public static NXPProviderManager getInstance() {
        return instance;
    }

    public synchronized NXPKakao getKakaoProvider() {
        if (kakao == null) {
            kakao = new NXPKakao(NXPApplicationManager.getInstance());
        }
        return kakao;
    }
}
