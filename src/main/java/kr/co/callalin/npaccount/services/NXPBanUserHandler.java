package kr.co.callalin.npaccount.services;

import android.app.Activity;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.AuthErrorCode;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Looks at a sign-in or enterToy result: a banned user (1204, 1206) is shown the server's ban message, and
 * the result is handed on once it is confirmed; any other result is handed on at once. It is a step of the
 * SDK's (NPListener) and of the platform UI's (NUILegacyListener) enterToy chains.
 */
public class NXPBanUserHandler implements NPListener, NUILegacyListener {
    public interface BanUserCallback {
        void onResult(boolean isBlocked, NXToyResult result);
    }

    private final Activity activity;
    private final BanUserCallback callback;

    public NXPBanUserHandler(Activity activity, NPListener listener) {
        this(activity, (isBlocked, result) -> {
            if (listener != null) {
                listener.onResult(result);
            }
        });
    }

    public NXPBanUserHandler(Activity activity, BanUserCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onResult(NXToyResult result) {
        if (result.errorCode != AuthErrorCode.AuthBannedUser.value
                && result.errorCode != AuthErrorCode.NsrrsBlockIdentityVerification.value) {
            callback.onResult(false, result);
            return;
        }
        new NXPAlertDialog.Builder(activity)
                .setMessage(result.errorText)
                .setPositiveButton(NXToyLocaleManager.getInstance(activity).getString(R.string.confirm),
                        v -> callback.onResult(true, result))
                .setOnCancelListener(d -> callback.onResult(true, result))
                .show();
    }
}
