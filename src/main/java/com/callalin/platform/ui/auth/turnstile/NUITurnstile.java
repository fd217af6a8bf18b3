/*
 * Runs a bot check by loading the sign-in server's challenge page in a web dialog and turning how
 * it ends into a callback. Each of the two scheme actions sets the shared answered flag, dismisses
 * the dialog and reports success or failure. The close listener reports a user cancel only while
 * that flag is still unset.
 */
package com.callalin.platform.ui.auth.turnstile;

import android.app.Activity;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.ui.web.NUIWebDialog;
import com.callalin.platform.ui.web.NUIWebInfo;

import java.util.Map;

import kotlin.Unit;

/**
 * The bot check the server asks for before a sign-in step: the InSign server's challenge page
 * (/turnstile) in a web dialog, which ends at turnstile://success?token= or turnstile://failure?code=;
 * closing it is a cancel.
 */
public class NUITurnstile {
    private static final String SCHEME_SUCCESS = "turnstile://success";
    private static final String SCHEME_FAILURE = "turnstile://failure";

    public interface SuccessCallback {
        void onSuccess(String token);
    }

    public interface FailureCallback {
        void onFailure(int errorCode, String errorText);
    }

    /**
     * Either scheme action sets this before reporting, so the close listener does not add a cancel
     * after a real answer.
     */
    private boolean answered;

    public void showTurnstileDialog(Activity activity, SuccessCallback successCallback, FailureCallback failureCallback) {
        String server = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.InSign);
        NUIWebInfo webInfo = new NUIWebInfo(server + "/turnstile", false);
        // A one-element array lets the scheme lambdas reach the dialog, which is created only
        // after they are registered.
        NUIWebDialog[] dialog = new NUIWebDialog[1];
        webInfo.addSchemeAction(SCHEME_SUCCESS, (schemeUrl, query) -> {
            answered = true;
            dialog[0].dismiss();
            // The token is read from the query; a link without one passes null to onSuccess.
            successCallback.onSuccess(NXStringUtil.parseQueryString(query).get("token"));
        });
        webInfo.addSchemeAction(SCHEME_FAILURE, (schemeUrl, query) -> {
            answered = true;
            dialog[0].dismiss();
            Map<String, String> params = NXStringUtil.parseQueryString(query);
            // Every failure from the page maps to the same internal-logic code, and the page's own
            // code appears only in the text. For example, code=x gives "turnstile failed: x", and
            // a missing code gives "turnstile failed: null".
            failureCallback.onFailure(NXToyErrorCode.TOY_SDK_INTERNAL_LOGIC_ERROR.getCode(), "turnstile failed: " + params.get("code"));
        });
        dialog[0] = NUIWebDialog.newInstance(activity, webInfo, false);
        // This listener returns Unit because the dialog is written in Kotlin.
        dialog[0].setCloseListener((closeUrl, closeCode) -> {
            if (!answered) {
                failureCallback.onFailure(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), "user cancel");
            }
            return Unit.INSTANCE;
        });
        dialog[0].showDialog(activity, "NUITurnstile");
    }
}
