/*
 * Turns a Kakao authentication callback into a call on NXPKakaoSocialManager. The constructor
 * captures the manager, listener, locale manager, activity, NXPKakao instance and seven strings,
 * and onResult passes them on unchanged, adding the callback's code, message and bundle, to
 * handleGuildChatAuthResult.
 */
package kr.co.callalin.npaccount.sns;

import android.app.Activity;
import android.os.Bundle;

import com.callalin.platform.ui.auth.provider.kakao.NXPKakao;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.listener.NXPCreateKakaoGuildChatListener;

final class NXPKakaoGuildChatAuthListener implements NPAuthListener{
    private NXPKakaoSocialManager manager;
    private NXPCreateKakaoGuildChatListener listener;
    private NXToyLocaleManager localeManager;
    private Activity activity;
    private NXPKakao kakao;
    /**
     * Kept in constructor order and passed by position to handleGuildChatAuthResult, so reordering
     * the parameters on either side changes which value the manager receives.
     */
    private String value1, value2, value3, value4, value5, value6, value7;

    public NXPKakaoGuildChatAuthListener(NXPKakaoSocialManager manager, NXPCreateKakaoGuildChatListener listener, NXToyLocaleManager localeManager, Activity activity, NXPKakao kakao, String value1, String value2, String value3, String value4, String value5, String value6, String value7) {
        this.manager = manager;
        this.listener = listener;
        this.localeManager = localeManager;
        this.activity = activity;
        this.kakao = kakao;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
        this.value5 = value5;
        this.value6 = value6;
        this.value7 = value7;
    }

    @Override
    public void onResult(int i, String s, Bundle bundle) {
        // Captured fields are only read here, so repeated onResult calls forward the same captured
        // values each time.
        manager.handleGuildChatAuthResult(listener, localeManager, activity, kakao, value1, value2, value3, value4, value5, value6, value7, i, s, bundle);
    }
}
