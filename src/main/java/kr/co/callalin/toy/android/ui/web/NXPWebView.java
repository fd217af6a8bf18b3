package kr.co.callalin.toy.android.ui.web;

import android.content.Context;
import android.util.AttributeSet;

import com.callalin.platform.ui.web.NUIWebView;
import com.callalin.platform.ui.web.NUIWebViewClient;

import kr.co.callalin.npaccount.web.NXPWebURLRequest;

/**
 * The toy UI's web view: the platform web view loading an NXPWebURLRequest; a link to one of the
 * request's schemes runs its action instead of loading.
 */
public class NXPWebView extends NUIWebView {
    private NXPWebURLRequest request;

    public NXPWebView(Context context) {
        this(context, null);
    }

    public NXPWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new NUIWebViewClient(context) {
            @Override
            public boolean handleUrl(String url, BrowserAction action) {
                if (request != null && request.runSchemeAction(url)) {
                    return true;
                }
                return super.handleUrl(url, action);
            }
        });
    }

    public void load(NXPWebURLRequest request) {
        this.request = request;
        getWebView().loadUrl(request.getUrl());
    }

    public boolean canGoBack() {
        return getWebView().canGoBack();
    }

    public void goBack() {
        getWebView().goBack();
    }
}
