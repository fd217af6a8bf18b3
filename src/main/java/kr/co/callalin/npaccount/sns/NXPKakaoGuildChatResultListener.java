/*
 * Keeps the state of a guild-chat request so that, when the NXToy request completes,
 * NXPKakaoSocialManager.handleGuildChatResult receives that state together with the result. Like
 * NXPKakaoGuildChatAuthListener, it does no work of its own. It differs in carrying a boolean and
 * eight strings.
 */
package kr.co.callalin.npaccount.sns;

import android.app.Activity;

import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.ui.auth.provider.kakao.NXPKakao;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.listener.NXPCreateKakaoGuildChatListener;

final class NXPKakaoGuildChatResultListener implements NXToyRequestListener {
    private NXPKakaoSocialManager manager;
    /**
     * Passed as the first argument to handleGuildChatResult, which decides what it means.
     */
    private boolean flag;
    private NXPKakao kakao;
    private Activity activity;
    private NXPCreateKakaoGuildChatListener listener;
    private NXToyLocaleManager localeManager;
    /**
     * Passed by position after localeManager, so their order must match handleGuildChatResult's
     * parameter list.
     */
    private String value1, value2, value3, value4, value5, value6, value7, value8;

    public NXPKakaoGuildChatResultListener(NXPKakaoSocialManager manager, boolean flag, NXPKakao kakao, Activity activity, NXPCreateKakaoGuildChatListener listener, NXToyLocaleManager localeManager, String value1, String value2, String value3, String value4, String value5, String value6, String value7, String value8) {
        this.manager = manager;
        this.flag = flag;
        this.kakao = kakao;
        this.activity = activity;
        this.listener = listener;
        this.localeManager = localeManager;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
        this.value5 = value5;
        this.value6 = value6;
        this.value7 = value7;
        this.value8 = value8;
    }

    @Override
    public void onComplete(NXToyResult nxToyResult) {
        // The request result goes last, after every captured field, and each completion sends the
        // manager the same captured values.
        manager.handleGuildChatResult(flag, kakao, activity, listener, localeManager, value1, value2, value3, value4, value5, value6, value7, value8, nxToyResult);
    }
}
