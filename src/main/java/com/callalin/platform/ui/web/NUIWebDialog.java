/*
 * Wraps NXPWebDialog so a page can open with extra request headers and close on reaching a
 * completion URL, and reports its close once to a two-argument listener. newInstance stores the
 * info both as JSON arguments and in a field. Every close path goes through notifyClose, whose
 * closed flag lets only the first report through: the completion URL, dismiss, and the base
 * dialog's own close result.
 */
package com.callalin.platform.ui.web;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.util.NXJsonUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

/**
 * The platform's web page dialog: NXPWebDialog loading NUIWebInfo's page with its headers. Reaching the
 * completion URL closes it; the close listener hears the URL it closed at (completion) or null, and
 * the code (0 on completion, USER_CANCEL when the user closed it).
 */
public class NUIWebDialog extends NXPWebDialog {
    private Function2<String, Integer, Unit> nuiCloseListener;
    private boolean closed;

    public static NUIWebDialog newInstance(Activity activity, NUIWebInfo webInfo, boolean isLegacyUi) {
        NUIWebDialog dialog = new NUIWebDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putString(KEY_WEB_INFO, NXJsonUtil.toJsonString(webInfo));
        args.putBoolean("isLegacyUi", isLegacyUi);
        dialog.setArguments(args);
        dialog.nuiWebInfo = webInfo;
        if (webInfo.backButtonHidden) {
            dialog.hideBackButton();
        }
        return dialog;
    }

    private NUIWebInfo nuiWebInfo;

    @Override
    protected NUIWebInfo getWebInfo() {
        // A dialog not built by newInstance has a null field and reads the info from the
        // KEY_WEB_INFO argument on first use.
        if (nuiWebInfo == null) {
            nuiWebInfo = NXJsonUtil.fromObject(getArguments().getString(KEY_WEB_INFO), NUIWebInfo.class);
        }
        return nuiWebInfo;
    }

    public void setCloseListener(Function2<String, Integer, Unit> listener) {
        nuiCloseListener = listener;
        // The base dialog's close result is forwarded with a null URL and its error code.
        setCloseListener(result -> notifyClose(null, result.errorCode));
    }

    @Override
    public View createView() {
        View view = super.createView();
        NUIWebInfo info = getWebInfo();
        // The URL is loaded here with the headers only when some exist; an empty or null map
        // leaves the web view as super.createView set it up.
        if (info.headers != null && !info.headers.isEmpty()) {
            getWebView().loadUrl(info.url, info.headers);
        }
        return view;
    }

    @Override
    public WebViewClient getWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                String completionUrl = getWebInfo().completionUrl;
                // This is a prefix match: with a completion URL of {done}, {done}?code=1 also
                // closes the dialog, with SUCCESS and that full URL.
                if (completionUrl != null && url.startsWith(completionUrl)) {
                    // notifyClose runs before dismiss, so the success report sets closed and the
                    // USER_CANCEL report from dismiss is dropped.
                    notifyClose(url, NXToyErrorCode.SUCCESS.getCode());
                    dismiss();
                    return true;
                }
                return getWebInfo().runSchemeAction(url);
            }
        };
    }

    @Override
    public void dismiss() {
        super.dismiss();
        notifyClose(null, NXToyErrorCode.USER_CANCEL.getCode());
    }

    private void notifyClose(String closeUrl, int closeCode) {
        if (closed) {
            return;
        }
        closed = true;
        if (nuiCloseListener != null) {
            nuiCloseListener.invoke(closeUrl, closeCode);
        }
    }
}
