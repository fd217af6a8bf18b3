/*
 * Shows a web sign-up page in a dialog and turns the page's custom-scheme navigations into calls
 * on a SimpleSignUpCallback. The callback field also serves as the in-progress flag. It is set
 * when the page is shown and cleared by whichever dispatch method runs first, so a flow reports at
 * most one outcome. A static helper separately builds the single-sign-on URL on the same server.
 */
package kr.co.callalin.npaccount.insign;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import kr.co.callalin.npaccount.auth.AuthErrorCode;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;

import java.util.Map;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;
import kr.co.callalin.toy.android.ui.util.NXPCookieUtil;

public class NXPInSign {
    // 간편가입 완료시, insign://signin/success/?id={아이디값}&pw={패스워드값}
    private static final String SIGN_UP_COMPLETION_SCHEME = "insign://signin/success";

    // 간편가입 실패이시, insign://signin/fail/?code={에러코드}&message={메시지}
    private static final String SIGN_UP_FAILURE_SCHEME = "insign://signin/fail";

    // 닫기, insign://close
    private static final String CLOSE_SCHEME = "insign://close";

    /**
     * These fields are shared by the scheme actions and the close listener; callback is non-null
     * only while the current flow has not reported.
     */
    private NXPWebDialog simpleSignUpDialog;
    private SimpleSignUpCallback callback;

    public interface SimpleSignUpCallback {

        /**
         * 간편가입 완료 scheme으로 아이디와 패스워드를 받았을 때 호출된다.
         *
         * @param encodedID 완료 scheme의 id 값
         * @param encodedPassword 완료 scheme의 pw 값
         */
        void onSuccess(String encodedID, String encodedPassword);

        /**
         * 간편가입 실패 scheme을 받았거나, 완료 scheme에 아이디 또는 패스워드가 없는 경우 호출된다.
         */
        void onFailure(int errorCode, String errorMessage);

        /**
         * Simple SignUp 화면이 onSuccess나 onFailure 호출 없이 닫힌 경우 호출된다.
         */
        default void onClose() { };
    }

    /**
     * InSign 간편가입 페이지를 Dialog로 보여준다.
     *
     * 이미 진행 중인 요청이 있으면 아무것도 하지 않는다.
     */
    public void showSimpleSignUpPage(Activity activity, SimpleSignUpCallback callback) {
        // A call made while a flow is pending is ignored, and its callback is never invoked.
        if (this.callback != null) {
            return;
        }

        this.callback = callback;

        Context context = activity.getApplicationContext();
        Uri uri = createSimpleSignUpUri(context);

        NXPWebInfo webInfo = new NXPWebInfo(uri.toString());
        webInfo.setTitleBar(false);

        // 간편가입 완료시, insign://signin/success/?id={아이디값}&pw={패스워드값}
        webInfo.addSchemeAction(SIGN_UP_COMPLETION_SCHEME, (scheme, query) -> {
            // Both id and pw must be non-empty; otherwise the flow fails with
            // InvalidSignUpCredentials, and only the ID goes into the message.
            Map<String, String> map = NXStringUtil.parseQueryString(query);
            String encodedID = map.get("id");
            String encodedPassword = map.get("pw");
            // The dialog is captured before dispatching because the callback may start a new flow
            // that replaces simpleSignUpDialog; dismissing the captured dialog closes this flow's
            // dialog, not the new one.
            NXPWebDialog shownDialog = simpleSignUpDialog;

            if (NXStringUtil.isNullOrEmpty(encodedID) || NXStringUtil.isNullOrEmpty(encodedPassword)) {
                dispatchFailureCallback(AuthErrorCode.InvalidSignUpCredentials.value, "invalid ID or password. encodedID:" + encodedID);
                dismissDialog(shownDialog);
                return;
            }

            dispatchSignUpCallback(encodedID, encodedPassword);
            dismissDialog(shownDialog);
            return;
        });

        // 간편가입 실패이시, insign://signin/fail/?code={에러코드}&message={메시지}
        webInfo.addSchemeAction(SIGN_UP_FAILURE_SCHEME, (scheme, query) -> {
            Map<String, String> map = NXStringUtil.parseQueryString(query);
            String errorCodeString = map.get("code");
            String errorMessage = map.get("message");

            int errorCode;
            // A query with only message=x reports InvalidQueryParameter with message x.
            if (NXStringUtil.isNullOrEmpty(errorCodeString)) {
                errorCode = AuthErrorCode.InvalidQueryParameter.value;
            } else {
                errorCode = Integer.parseInt(errorCodeString);
            }

            NXPWebDialog shownDialog = simpleSignUpDialog;
            dispatchFailureCallback(errorCode, NXStringUtil.getOrEmpty(errorMessage));
            dismissDialog(shownDialog);
            return;
        });

        // 닫기
        webInfo.addSchemeAction(CLOSE_SCHEME, (scheme, query) -> {
            // This action only dismisses the dialog; any onClose report comes from the close
            // listener set below.
            dismissDialog(simpleSignUpDialog);
        });

        NXPWebDialog dialog = NXPWebDialog.newInstance(activity, webInfo, true);
        simpleSignUpDialog = dialog;
        simpleSignUpDialog.hideBackButton();
        // The identity check keeps an older dialog's close from ending a newer flow. If success or
        // failure was already reported, callback is null and no onClose follows.
        simpleSignUpDialog.setCloseListener(result -> {
            if (simpleSignUpDialog == dialog) {
                dispatchCloseCallback();
            }
        });

        // 세션 쿠키를 삭제한 뒤 Dialog를 띄운다.
        NXPCookieUtil.removeSessionCookies(() -> {
            // The dialog appears only after session cookies are removed, so the page opens without
            // an earlier web session.
            simpleSignUpDialog.showDialog(activity, "NXPWebDialog");
        });
    }

    private Uri createSimpleSignUpUri(Context context) {
        NXToyCommonPreferenceController preferenceController = NXToyCommonPreferenceController.getInstance();
        // The country is lowercased (KR gives kr); the URI is the InSign server URL plus /signup
        // with type, gid, country and locale values, which Uri.Builder percent-encodes.
        final String country = preferenceController.getCountry().toLowerCase();

        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(context);
        final String locale = localeManager.getLocale().getLocaleCode();

        NXPApplicationConfigManager manager = NXPApplicationConfigManager.getInstance();
        String gid = manager.getServiceId();

        String inSignUrlString = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.InSign);
        Uri uri = Uri.parse(inSignUrlString);

        Uri.Builder uriBuilder = uri.buildUpon();
        uriBuilder.appendPath("signup")
                .appendQueryParameter("type", "ingame-mobile")
                .appendQueryParameter("gid", gid)
                .appendQueryParameter("country", country)
                .appendQueryParameter("locale", locale);

        uri = uriBuilder.build();
        return uri;
    }

    private void dismissDialog(NXPWebDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void dispatchCloseCallback() {
        simpleSignUpDialog = null;

        SimpleSignUpCallback temp = callback;
        callback = null;

        if (temp != null) {
            temp.onClose();
        }
    }

    private void dispatchFailureCallback(int errorCode, String errorMessage) {
        ToyLog.e("SimpleSignUp failure. errorCode:" + errorCode + ", message:" + errorMessage);

        // The callback is cleared before it is invoked, so a later scheme action or the close
        // listener finds null and reports nothing.
        SimpleSignUpCallback temp = callback;
        callback = null;

        if (temp != null) {
            temp.onFailure(errorCode, errorMessage);
        }
    }

    private void dispatchSignUpCallback(String encodedID, String encodedPassword) {
        SimpleSignUpCallback temp = callback;
        callback = null;

        if (temp != null) {
            temp.onSuccess(encodedID, encodedPassword);
        }
    }

    /**
     * Appends /sso to the InSign server URL; Uri.Builder percent-encodes each value, so a redirect
     * URL keeps its own query inside redirect_uri.
     */
    public static String createInSignSSOUrlString(String npToken, String redirectUrlString, String locale) {
        String result = null;

        String insignUrlString = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.InSign);
        Uri uri = Uri.parse(insignUrlString);

        Uri.Builder uriBuilder = uri.buildUpon();
        uriBuilder.appendPath("sso")
                .appendQueryParameter("game_token", npToken)
                .appendQueryParameter("redirect_uri", redirectUrlString)
                .appendQueryParameter("locale", locale);

        uri = uriBuilder.build();
        result = uri.toString();

        return result;
    }

}
