/*
 * Implements the NXCom provider on top of NPAuthPlugin, with most plugin calls answered at once,
 * most with success and no data. Sign-in is handled by signIn through NXPNXComSignInDialog. The
 * dialog gets this object as its event handler, so its sign-up and search requests come to
 * onSimpleSignUp, onSignUpNXCom, onSearchID and onSearchPassword, which open InSign or
 * NXPWebDialog pages. Results flow back through the NPAuthListener each method is given, and the
 * withdrawal page reports through UnregisterCallback.
 */
package kr.co.callalin.android.sns.nxcom;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.nxcom.ui.NXPNXComSignInDialog;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.insign.NXPInSign;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

/**
 * The Nexon.com (NXCom) membership provider. Its sign-in is the SDK's own ID/password dialog
 * (NXPNXComSignInDialog), whose sign-up and searches it serves: the simple sign-up is InSign's page, the
 * others the membership site's pages; the membership withdrawal is the membership site's page.
 */
public class NPNexonCom extends NPAuthPlugin implements NXPSignIn, NXPNexonComEventDelegate {
    /**
     * Also names the preferences file, NPAuthPlugin_nexoncom.
     */
    private static final String SERVICE_NAME = "nexoncom";
    /** Set on the activity's intent by the Nexon SN lookup, which signs in to an existing account. */
    private static final String EXTRA_FEATURE_GET_NEXON_SN = "featureGetNexonSN";
    /**
     * The scheme action registered on the sign-up page; when the page opens this URL, the action
     * reads the new id from its query.
     */
    private static final String SIGN_UP_COMPLETION_SCHEME = "nxcom://signup/success";
    private final NXPInSign inSign = new NXPInSign();

    public interface UnregisterCallback {
        void onResult(NXToyResult result);
    }

    public NPNexonCom(Context context) {
        super(context);
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public int getProviderCode() {
        return NXToyLoginType.LoginTypeNXCom.getValue();
    }

    @Override
    public boolean isConnected() {
        // Always false; no connection state is kept here.
        return false;
    }

    @Override
    public void login(Activity activity, NPAuthListener listener) {
        // Answers success with an empty bundle and shows nothing; the id/password sign-in is done
        // by signIn.
        listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", new Bundle());
    }

    @Override
    public void logout(Context context, NPAuthListener listener) {
        if (listener != null) {
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
        }
    }

    @Override
    public void getUserInfo(Context context, NPAuthListener listener) {
        listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", new Bundle());
    }

    @Override
    public void getFriends(Context context, boolean nextPage, NPAuthFriendsListener listener) {
        // With this answer getFriendsAll stops after one call, since the code is not 0 and hasNext
        // is false, and reports 90200 with an empty list.
        listener.onResult(90200, "not supported", false, null);
    }

    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {
        listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", new Bundle());
    }

    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
    }

    /**
     * Shows the membership withdrawal page ({Page}/membership/withdrawal?token&accessCode); the callback is
     * told when the page closes, whatever the user did there.
     */
    public void unregisterNexonMembership(Activity activity, String encryptToken, String nkMemberAccessCode, UnregisterCallback callback) {
        // Uri.Builder encodes the token and access code as query values, so characters such as +
        // or = in them stay intact.
        String url = Uri.parse(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Page))
                .buildUpon()
                .appendPath("membership")
                .appendPath("withdrawal")
                .appendQueryParameter("token", encryptToken)
                .appendQueryParameter("accessCode", nkMemberAccessCode)
                .build().toString();
        NXPWebDialog dialog = NXPWebDialog.newInstance(activity, new NXPWebInfo(url), true);
        // callback::onResult takes the NXToyResult the base dialog closes with.
        dialog.setCloseListener(callback::onResult);
        dialog.showDialog(activity, "NXPWebDialog");
    }

    /** Shows the id/password dialog; sign-up is offered unless the Nexon SN lookup asked for this sign-in. */
    @Override
    public void signIn(Activity activity, NXPProviderAuthenticationListener listener) {
        // A missing intent counts as no lookup. The extra is removed once read, so a later signIn
        // on the same activity offers sign-up again.
        boolean getNexonSN = activity.getIntent() != null && activity.getIntent().getBooleanExtra(EXTRA_FEATURE_GET_NEXON_SN, false);
        if (getNexonSN) {
            activity.getIntent().removeExtra(EXTRA_FEATURE_GET_NEXON_SN);
        }
        // The third argument turns sign-up on only for an ordinary sign-in; the second is left
        // null.
        NXPNXComSignInDialog dialog = NXPNXComSignInDialog.newInstance(activity, null, !getNexonSN);
        dialog.setResultListener(listener);
        dialog.setEventHandler(this);
        dialog.showDialog(activity, NXPNXComSignInDialog.TAG);
    }

    /** InSign's simple sign-up: its Base64 id and password come back as "key_nexon_id" / "base64EncodedPassword". */
    @Override
    public void onSimpleSignUp(Activity activity, NPAuthListener listener) {
        inSign.showSimpleSignUpPage(activity, new NXPInSign.SimpleSignUpCallback() {
            @Override
            public void onSuccess(String encodedID, String encodedPassword) {
                Bundle extra = new Bundle();
                // Only the id is decoded; the password is passed on still Base64 encoded.
                extra.putString(NXPNXComSignInDialog.KEY_NEXON_ACCOUNT_ID, NXStringUtil.base64DecodeStr(encodedID));
                extra.putString("base64EncodedPassword", encodedPassword);
                listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", extra);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                listener.onResult(errorCode, errorMessage, null);
            }
        });
    }

    /** The membership site's sign-up page, which ends on nxcom://signup/success?id with the new id. */
    @Override
    public void onSignUpNXCom(Activity activity, NPAuthListener listener) {
        NXPWebInfo webInfo = new NXPWebInfo(membershipPageUrl("signup"));
        NXPWebDialog dialog = NXPWebDialog.newInstance(activity, webInfo, true);
        // For a query id=abc, the bundle carries abc under KEY_NEXON_ACCOUNT_ID.
        webInfo.addSchemeAction(SIGN_UP_COMPLETION_SCHEME, (scheme, query) -> {
            Bundle extra = new Bundle();
            extra.putString(NXPNXComSignInDialog.KEY_NEXON_ACCOUNT_ID, NXStringUtil.parseQueryString(query).get("id"));
            // The close listener is cleared before dismiss so the listener hears only this
            // success, not the dialog's close result as well.
            dialog.setCloseListener(null);
            dialog.dismiss();
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", extra);
        });
        // Closing the page without reaching the scheme answers the close result's code and text
        // with no data.
        dialog.setCloseListener(result -> listener.onResult(result.errorCode, result.errorText, null));
        dialog.showDialog(activity, "NXPWebDialog");
    }

    @Override
    public void onSearchID(Activity activity) {
        // Opened with no listener, so nothing is reported back when it closes.
        NXPWebDialog.newInstance(activity, new NXPWebInfo(membershipPageUrl("find-id")), true).showDialog(activity, "NXPWebDialog");
    }

    @Override
    public void onSearchPassword(Activity activity) {
        NXPWebDialog.newInstance(activity, new NXPWebInfo(membershipPageUrl("find-password")), true).showDialog(activity, "NXPWebDialog");
    }

    private static String membershipPageUrl(String page) {
        // For find-id this gives {Page}/membership/find-id, with the Page server URL from the app
        // config.
        return Uri.parse(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Page))
                .buildUpon().appendPath("membership").appendPath(page).build().toString();
    }
}
