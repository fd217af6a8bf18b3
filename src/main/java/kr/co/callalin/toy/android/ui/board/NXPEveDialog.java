/*
 * Shows a web page full screen and reads a custom scheme to close itself. newInstance keeps the
 * web info both in a field and as the "eveUrl" argument, so activityCreated can still load the
 * page after the dialog is recreated and the field is null. createView builds the web view before
 * activityCreated loads into it. handleUrl decides, for each navigation, whether the web view
 * follows it, and onDismiss reports the result to the listener given through setEveListener.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.util.NXDateUtil;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.eve.NXPEveInfo;
import kr.co.callalin.npaccount.eve.NXPEvePrefCtl;
import kr.co.callalin.npaccount.eve.result.NXPEveResult;
import kr.co.callalin.npaccount.listener.NXPEveListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * The Eve page in a full-screen web view. The page ends itself by opening "eve://close"; with
 * "?doNotShowToday=true" the placement is not shown again on this UTC day. The listener hears the close once.
 */
public class NXPEveDialog extends NPDialogBase {
    private NXPWebInfo webInfo;
    /**
     * Read only on close: without it, a doNotShowToday close still dismisses but records nothing.
     */
    private NXPEveInfo eveInfo;
    private NXPEveListener eveListener;
    private WebView webView;

    public static NXPEveDialog newInstance(Activity activity, NXPWebInfo webInfo) {
        NXPEveDialog dialog = new NXPEveDialog();
        Bundle arguments = new Bundle();
        arguments.putInt("android:theme", android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        arguments.putString("eveUrl", webInfo.url);
        dialog.setArguments(arguments);
        dialog.webInfo = webInfo;
        return dialog;
    }

    public void setEveListener(NXPEveListener eveListener) {
        this.eveListener = eveListener;
    }

    public void setEveInfo(NXPEveInfo eveInfo) {
        this.eveInfo = eveInfo;
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public View createView() {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }
        });
        return webView;
    }

    @Override
    protected void activityCreated() {
        webView.loadUrl(webInfo != null ? webInfo.url : getArguments().getString("eveUrl"));
    }

    boolean handleUrl(String url) {
        Uri uri = Uri.parse(url);
        if (!"eve".equals(uri.getScheme())) {
            return false;
        }
        if ("close".equals(uri.getHost())) {
            if ("true".equals(uri.getQueryParameter("doNotShowToday")) && eveInfo != null) {
                NXPEvePrefCtl.getInstance(getActivity()).setEveTodayDisabledDate(eveInfo.getPlacementID(),
                        NXDateUtil.getCurrentTimeWithTimeZoneFormat("yyyyMMdd", "UTC"));
            }
            // The state-loss variant lets the close go through even after the activity has saved
            // its state.
            dismissAllowingStateLoss();
        }
        return true;
    }

    @Override
    public void onDismiss(android.content.DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is cleared before it is called, so a second dismiss reports nothing.
        if (eveListener != null) {
            NXPEveListener listener = eveListener;
            eveListener = null;
            listener.onResult(new NXPEveResult(NXToyErrorCode.SUCCESS.getCode(), ""));
        }
    }
}
