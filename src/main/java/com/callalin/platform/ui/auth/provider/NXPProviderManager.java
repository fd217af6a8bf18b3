package com.callalin.platform.ui.auth.provider;

import android.content.Context;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.auth.NXPVKontakte;
import com.callalin.platform.ui.auth.provider.facebook.NPFacebook;
import com.callalin.platform.ui.auth.provider.guest.NXPGuest;
import com.callalin.platform.ui.auth.provider.kakao.NXPKakao;
import com.callalin.platform.ui.auth.provider.naver.NUINaver;
import com.callalin.platform.ui.auth.provider.playnow.NXPPlayNow;
import com.callalin.platform.ui.auth.provider.x.NPTwitter;

import kr.co.callalin.android.sns.NPAuthPlugin;

/**
 * The platform's sign-in providers. The SDK's provider manager (kr...auth.NXPProviderManager) keeps one
 * provider per login type and asks this one to create the platform's own (X, Naver, Facebook, guest, PlayNow, VK); getProvider hands on
 * to it. Kakao, which is no NPAuthPlugin, is kept here.
 */
public class NXPProviderManager {
    private static final NXPProviderManager instance = new NXPProviderManager();
    private NXPKakao kakao;

    public static NXPProviderManager getInstance() {
        return instance;
    }

    /** The provider of the login type, or null when the program has none. */
    public NPAuthPlugin getProvider(int loginType) {
        return kr.co.callalin.npaccount.auth.NXPProviderManager.getInstance().getProvider(loginType);
    }

    /** A new provider of the platform's own for the login type, or null. */
    public NPAuthPlugin createProvider(Context context, int loginType) {
        try {
            if (loginType == NXToyLoginType.LoginTypeTwitter.getValue()) {
                return new NPTwitter(context);
            } else if (loginType == NXToyLoginType.LoginTypeNaver.getValue()) {
                return new NUINaver(context);
            } else if (loginType == NXToyLoginType.LoginTypeFaceBook.getValue()) {
                return new NPFacebook(context);
            } else if (loginType == NXToyLoginType.LoginTypeGuest.getValue()) {
                return new NXPGuest(context);
            } else if (loginType == NXToyLoginType.LoginTypePlayNow.getValue()) {
                return new NXPPlayNow(context);
            } else if (loginType == NXToyLoginType.LoginTypeVKontakte.getValue()) {
                return new NXPVKontakte(context);
            }
        } catch (Exception e) {
            ToyLog.e("provider " + loginType + " not available: " + e.getMessage());
        }
        return null;
    }

    public synchronized NXPKakao getKakaoProvider() {
        if (kakao == null) {
            kakao = new NXPKakao(NXPApplicationManager.getInstance());
        }
        return kakao;
    }
}
