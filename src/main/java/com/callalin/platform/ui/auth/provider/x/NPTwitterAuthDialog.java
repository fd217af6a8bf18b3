package com.callalin.platform.ui.auth.provider.x;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;

import kr.co.callalin.android.sns.NPAuthListener;
import twitter4j.auth.RequestToken;

/**
 * X's authorization page: gets a request token for NPTwitter (kept in its preferences), shows the page
 * in a web view and catches the redirect to the callback URL. It records the outcome in errorCode,
 * errorDetail and bundle ("oauthVerifier" on success) and dismisses; NPTwitter's dismiss listener reads
 * them. Closing it is a user cancel.
 */
public class NPTwitterAuthDialog extends Dialog {
    public int errorCode = NXToyErrorCode.LOGIN_USER_CANCELED.getCode();
    public String errorDetail = "user cancel";
    public Bundle bundle = new Bundle();

    private final NPTwitter twitter;
    private WebView webView;

    public NPTwitterAuthDialog(Activity activity, NPTwitter twitter, NPAuthListener listener) {
        super(activity);
        // NPTwitter's dismiss listener reports the outcome, so the listener is not called here (the
        // caller would hear twice).
        this.twitter = twitter;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleRedirect(request.getUrl());
            }
        });
        setContentView(webView);
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                RequestToken requestToken = twitter.getTwitterInstance().getOAuthRequestToken(twitter.getCallbackURL());
                twitter.setTwitterRequestToken(requestToken.getToken());
                twitter.setTwitterRequestSecretToken(requestToken.getTokenSecret());
                main.post(() -> webView.loadUrl(requestToken.getAuthorizationURL()));
            } catch (Exception e) {
                main.post(() -> finish(NXToyErrorCode.TWITTER_GET_REQUEST_TOKEN_FAIL.getCode(), e.toString(), null));
            }
        }).start();
    }

    /** The page went to the callback URL: approved (oauth_verifier) or denied. */
    private boolean handleRedirect(Uri url) {
        if (!url.toString().startsWith(twitter.getCallbackURL())) {
            return false;
        }
        String verifier = url.getQueryParameter("oauth_verifier");
        if (verifier == null) {
            finish(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), "user denied", null);
        } else {
            finish(NXToyErrorCode.SUCCESS.getCode(), "", verifier);
        }
        return true;
    }

    private void finish(int code, String detail, String verifier) {
        errorCode = code;
        errorDetail = detail;
        if (verifier != null) {
            bundle.putString("oauthVerifier", verifier);
        }
        dismiss();
    }
}
