/*
 * Opens a third-party provider's sign-in page in the SDK's web dialog and watches each navigation
 * for the redirect URI. newInstance builds the page URL and the dialog arguments. The host sets a
 * result listener and, optionally, a close listener before the page finishes. When the redirect
 * arrives, the WebViewClient dismisses the dialog and turns the redirect's query into at most one
 * onSuccess or onFailure.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

/**
 * The web TPA sign-in: the Page server's sign-in page of a provider ({Page}/tpa/signin?service&redirect_uri)
 * ends on the redirect nxcom://tpa/signin?token&state (or ?error), whose token is handed on. Closing the
 * page otherwise calls the close listener.
 */
public class NXPNXComLoginByTPADialog extends NXPWebDialog {
    /**
     * Sent as redirect_uri and also matched with startsWith in the WebViewClient, so both uses
     * must stay the same string.
     */
    private static final String REDIRECT = "nxcom://tpa/signin";

    public interface WebTPACallback {
        void onSuccess(String token, String state);

        void onFailure(String errorMessage);
    }

    private WebTPACallback resultListener;

    public static NXPNXComLoginByTPADialog newInstance(Activity activity, String serviceName) {
        // Appends tpa/signin to the configured Page server URL and adds service and redirect_uri
        // as query values, which Uri.Builder percent-encodes, so the redirect's ':' and '/' are
        // escaped.
        String url = Uri.parse(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Page))
                .buildUpon()
                .appendPath("tpa")
                .appendPath("signin")
                .appendQueryParameter("service", serviceName)
                .appendQueryParameter("redirect_uri", REDIRECT)
                .build().toString();
        NXPNXComLoginByTPADialog dialog = new NXPNXComLoginByTPADialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        // The page travels as NXPWebInfo serialized to JSON under KEY_WEB_INFO, next to the theme
        // and an isLegacyUi flag.
        args.putString(KEY_WEB_INFO, NXJsonUtil.toJsonString(new NXPWebInfo(url)));
        args.putBoolean("isLegacyUi", true);
        dialog.setArguments(args);
        return dialog;
    }

    public void setResultListener(WebTPACallback resultListener) {
        this.resultListener = resultListener;
    }

    public void setCloseListener(Runnable listener) {
        // Adapts a plain Runnable to the parent's close listener; the close result is dropped.
        setCloseListener(result -> listener.run());
    }

    @Override
    public WebViewClient getWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                // Any other URL, including the provider's own pages, loads in the web view as
                // usual.
                if (!uri.toString().startsWith(REDIRECT)) {
                    return false;
                }
                // The page's answer ends the sign-in: the close listener is not told of this close.
                WebTPACallback listener = resultListener;
                // Taking the listener out before dismissing means a second redirect finds null and
                // reports nothing, so the caller hears at most once.
                resultListener = null;
                closeListener = null;
                dismiss();
                String token = uri.getQueryParameter("token");
                // No token means failure: ?error=denied gives onFailure("denied"), and a redirect
                // with neither gives onFailure(""). With ?token=t1&state=s the result is
                // onSuccess("t1", "s"); state is null when absent.
                if (listener != null && NXStringUtil.isNullOrEmpty(token)) {
                    listener.onFailure(NXStringUtil.getOrEmpty(uri.getQueryParameter("error")));
                } else if (listener != null) {
                    listener.onSuccess(token, uri.getQueryParameter("state"));
                }
                // Returning true stops the web view from trying to load the nxcom scheme itself.
                return true;
            }
        };
    }

    @Override
    public String getDialogName() {
        return "NXPNXComLoginByTPADialog";
    }
}
