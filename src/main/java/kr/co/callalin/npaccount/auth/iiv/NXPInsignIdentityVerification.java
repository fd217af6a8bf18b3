/*
 * Opens an identity-verification web page in a dialog and reports its outcome through one of two
 * caller callbacks. showPage stores the callbacks and request values, builds the page URL from
 * service config, country, locale, authentication environment, target, state and web token, then
 * shows the dialog once session cookies are cleared. Results arrive either from the page's
 * JavaScript interface (a key or a failure code) or from the dialog's close listener as a user
 * cancel. Both paths clear the callbacks and dismiss the dialog before calling the saved callback,
 * so any later result finds no callback and reports nothing.
 */
package kr.co.callalin.npaccount.auth.iiv;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.AuthErrorCode;
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment;
import kr.co.callalin.npaccount.services.NXPService;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;
import kr.co.callalin.toy.android.ui.util.NXPCookieUtil;
import kr.co.callalin.toy.android.web.jsinterface.NXPInsignIdentityVerificationInterface;

public class NXPInsignIdentityVerification {
    private NXPWebDialog insignIdentityVerificationDialog;
    private SuccessCallback successCallback;
    private FailCallback failCallback;

    private Target target;
    /**
     * Passed through unchanged as the "state" query parameter of the page URL.
     */
    private String state;
    /**
     * Passed through unchanged as the "web_token" query parameter of the page URL.
     */
    private String webToken;

    public interface SuccessCallback {
        void onSuccess(String iivKey);
    }

    public interface FailCallback {
        void onClose(NXToyResult result);
    }

    public enum Target {
        SELF("self"),
        PARENT("parent");

        private final String target;

        Target(String target) {
            this.target = target;
        }

        public String getValue() {
            return target;
        }
    }

    /**
     * Routes the page's JavaScript results into the same dispatch methods the close listener uses,
     * so every outcome goes through one release-and-dismiss path.
     */
    private final NXPInsignIdentityVerificationInterface.InsignIdentityVerificationInterfaceCallback interfaceCallback = new NXPInsignIdentityVerificationInterface.InsignIdentityVerificationInterfaceCallback() {
        @Override
        public void onSuccess(String iivKey) {
            dispatchSuccessResult(iivKey);
        }

        @Override
        public void onFail(int code, String message, String type) {
            dispatchCloseResult(code, message, type);
        }
    };

    /**
     * A run counts as active while either stored callback is non-null, so a call made with both
     * callbacks null is never blocked and never blocks a later call.
     */
    public void showPage(final Activity activity,
                         NXPInsignIdentityVerification.Target target,
                         String state,
                         String webToken,
                         NXPInsignIdentityVerification.SuccessCallback successCallback,
                         NXPInsignIdentityVerification.FailCallback failCallback) {
        // 본인인증 실행 중에는 생략.
        if (isInsignIdentityVerificationRunning()) {
            return;
        }
        this.successCallback = successCallback;
        this.failCallback = failCallback;
        this.target = target;
        this.state = state;
        this.webToken = webToken;
        // Must follow the field assignments, because the URL builder reads target, state and
        // webToken from them.
        Uri uri = createInsignIdentityVerificationURL(activity);
        showWeb(activity, uri);
    }

    private void showWeb(final Activity activity,
                         final Uri uri) {
        NXPWebInfo webInfo = new NXPWebInfo(uri.toString());
        webInfo.setTitleBar(false);

        insignIdentityVerificationDialog = NXPWebDialog.newInstance(activity, webInfo, true);
        insignIdentityVerificationDialog.hideBackButton();
        String logInCancelMessage = NXToyLocaleManager.getInstance(activity.getApplicationContext()).getString(R.string.npres_logincancel);
        // A close of the dialog is reported as a user cancel, with the localized cancel text used
        // as both name and message.
        insignIdentityVerificationDialog.setCloseListener(result -> dispatchCloseResult(AuthErrorCode.UserCancel.value, logInCancelMessage, logInCancelMessage));
        insignIdentityVerificationDialog.addJavascriptInterface(new NXPInsignIdentityVerificationInterface(activity, insignIdentityVerificationDialog, interfaceCallback));
        // The dialog is shown only inside the cookie-removal completion, so the page never loads
        // with leftover session cookies.
        NXPCookieUtil.removeSessionCookies(() -> insignIdentityVerificationDialog.showDialog(activity, "NXPWebDialog"));
    }

    private void dispatchSuccessResult(final String iivKey) {
        // The callback is copied before release so it can still be called after the fields are
        // nulled; releasing first also lets the callback start a new showPage.
        final SuccessCallback _successCallback = successCallback;
        releaseCallback();
        dismissDialog();
        if (_successCallback != null) {
            _successCallback.onSuccess(iivKey);
        }
    }

    private void dispatchCloseResult(int errorCode, String errorName, String errorMessage) {
        final FailCallback _failCallback = failCallback;
        releaseCallback();
        dismissDialog();
        if (_failCallback != null) {
            // The result takes the message before the name, the reverse of this method's parameter
            // order.
            _failCallback.onClose(new NXToyResult(errorCode, errorMessage, errorName));
        }
    }
    private void dismissDialog() {
        // Clearing the field before dismissing makes a second call a no-op instead of dismissing
        // the same dialog twice.
        final NXPWebDialog _insignIdentityVerificationDialog = insignIdentityVerificationDialog;
        insignIdentityVerificationDialog = null;
        if (_insignIdentityVerificationDialog != null) {
            _insignIdentityVerificationDialog.dismiss();
        }
    }

    private void releaseCallback() {
        successCallback = null;
        failCallback = null;
    }

    private boolean isInsignIdentityVerificationRunning() {
        return successCallback != null || failCallback != null;
    }


    /**
     * Maps the authentication environment to the "platform" query value; any environment other
     * than KRPC, JPPC or ARENA yields an empty string.
     */
    private String getPlatformCode() {
        NXPAuthenticationEnvironment authenticationEnvironment = NXPService.getInstance().getAuthenticationEnvironment();
        switch (authenticationEnvironment) {
            case KRPC:
                return "krpc";
            case JPPC:
                return "jppc";
            case ARENA:
                return "arena";
        }
        return "";
    }

    private Uri createInsignIdentityVerificationURL(final Context context) {
        final String serviceId = NXPApplicationConfigManager.getInstance().getServiceId();
        final String country = NXToyCommonPreferenceController.getInstance().getCountry();
        final String locale = NXToyLocaleManager.getInstance(context).getLocale().getLocaleCode();
        final String platformCode = getPlatformCode();
        // For target SELF this yields the InSign server URL plus
        // /verification/identity?gid=…&type=ingame-mobile&country=…&locale=…&target=self&platform=…&state=…&web_token=…,
        // with each value URL-encoded by the builder.
        return Uri.parse(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.InSign))
                .buildUpon()
                .appendPath("verification")
                .appendPath("identity")
                .appendQueryParameter("gid", serviceId)
                .appendQueryParameter("type", "ingame-mobile")
                .appendQueryParameter("country", country)
                .appendQueryParameter("locale", locale)
                .appendQueryParameter("target", target.getValue())
                .appendQueryParameter("platform", platformCode)
                .appendQueryParameter("state", state)
                .appendQueryParameter("web_token", webToken)
                .build();
    }
}
