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

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

/**
 * The Nexon.com (NXCom) membership provider. Its sign-in is the SDK's own ID/password dialog; the membership
 * withdrawal is the membership site's page.
 */
public class NPNexonCom extends NPAuthPlugin {
    private static final String SERVICE_NAME = "nexoncom";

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
        return false;
    }

    @Override
    public void login(Activity activity, NPAuthListener listener) {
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
        String url = Uri.parse(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Page))
                .buildUpon()
                .appendPath("membership")
                .appendPath("withdrawal")
                .appendQueryParameter("token", encryptToken)
                .appendQueryParameter("accessCode", nkMemberAccessCode)
                .build().toString();
        NXPWebDialog dialog = NXPWebDialog.newInstance(activity, new NXPWebInfo(url), true);
        dialog.setCloseListener(callback::onResult);
        dialog.showDialog(activity, "NXPWebDialog");
    }
}
