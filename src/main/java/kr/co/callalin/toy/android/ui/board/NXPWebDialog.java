/*
 * Builds a web page dialog from an NXPWebInfo and reports its closing to one callback. newInstance
 * keeps the info both as a field and as JSON under KEY_WEB_INFO; getWebInfo rebuilds it from that
 * JSON when a recreated dialog has lost the field. Settings made before the view exists
 * (hideBackButton, addJavascriptInterface) are stored and applied in createView, or applied at
 * once if the view is already built. Back presses walk the web history before closing, and
 * onDismiss hands USER_CANCEL to the close listener.
 */
package kr.co.callalin.toy.android.ui.board;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXJsonUtil;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.jsinterface.NXPWebJavascriptInterface;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * The SDK's web page dialog: an optional title bar (back, title, close) over a web view showing
 * NXPWebInfo's URL. Navigations to a scheme of the web info run its action; however the dialog closes,
 * the close listener is told USER_CANCEL.
 */
public class NXPWebDialog extends NPDialogBase {
    public static final String KEY_WEB_INFO = "web_info";

    public interface CloseListener {
        void onClose(NXToyResult result);
    }

    /**
     * The Java CloseListener wrapped as a Kotlin function. Null means there is nobody to tell, or
     * the result was already delivered.
     */
    protected Function1<NXToyResult, Unit> closeListener;
    private NXPWebInfo webInfo;
    private WebView webView;
    private View backButton;
    private boolean backButtonHidden;
    /**
     * Every interface added so far, kept so createView can register them on a web view made later.
     */
    private final List<NXPWebJavascriptInterface> javascriptInterfaces = new ArrayList<>();

    public static NXPWebDialog newInstance(Activity activity, NXPWebInfo webInfo, boolean isLegacyUi) {
        NXPWebDialog dialog = new NXPWebDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putString(KEY_WEB_INFO, NXJsonUtil.toJsonString(webInfo));
        args.putBoolean("isLegacyUi", isLegacyUi);
        dialog.setArguments(args);
        dialog.webInfo = webInfo;
        return dialog;
    }

    public void setCloseListener(CloseListener listener) {
        // A null listener clears the callback instead of wrapping null.
        closeListener = listener == null ? null : result -> {
            listener.onClose(result);
            return Unit.INSTANCE;
        };
    }

    public void hideBackButton() {
        // Remembered so that createView hides the button when the title bar is built after this
        // call.
        backButtonHidden = true;
        if (backButton != null) {
            backButton.setVisibility(View.GONE);
        }
    }

    public void addJavascriptInterface(NXPWebJavascriptInterface javascriptInterface) {
        javascriptInterfaces.add(javascriptInterface);
        // Before createView there is no web view; the list entry above covers that case.
        if (webView != null) {
            webView.addJavascriptInterface(javascriptInterface, javascriptInterface.getName());
        }
    }

    public void evaluateJavascript(String script) {
        // The web view is touched only on the UI thread and only once createView has run; a call
        // made earlier does nothing.
        runOnUiThread(() -> {
            if (webView != null) {
                webView.loadUrl(script);
            }
        });
    }

    public WebView getWebView() {
        return webView;
    }

    public String getDialogName() {
        return "NXPWebDialog";
    }

    public WebViewClient getWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The scheme action's answer is returned as is: true stops the web view from
                // loading the URL.
                return getWebInfo().runSchemeAction(request.getUrl().toString());
            }
        };
    }

    protected NXPWebInfo getWebInfo() {
        // newInstance sets the field, but after recreation only the arguments survive, so the JSON
        // is parsed once and cached.
        if (webInfo == null) {
            webInfo = NXJsonUtil.fromObject(getArguments().getString(KEY_WEB_INFO), NXPWebInfo.class);
        }
        return webInfo;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public View createView() {
        Activity activity = getActivity();
        NXPWebInfo info = getWebInfo();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // Without a title bar there is no back button, so backButton stays null and hideBackButton
        // only sets the flag.
        if (info.titleBar) {
            LinearLayout titleBar = new LinearLayout(activity);
            Button back = new Button(activity);
            back.setText("<");
            back.setOnClickListener(v -> onBackPressed());
            backButton = back;
            back.setVisibility(backButtonHidden ? View.GONE : View.VISIBLE);
            TextView title = new TextView(activity);
            title.setText(info.title);
            Button close = new Button(activity);
            close.setText("X");
            close.setOnClickListener(v -> close());
            titleBar.addView(back);
            // Zero width with weight 1 lets the title take the room between the two buttons.
            titleBar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            titleBar.addView(close);
            root.addView(titleBar);
        }
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(getWebViewClient());
        for (NXPWebJavascriptInterface javascriptInterface : javascriptInterfaces) {
            webView.addJavascriptInterface(javascriptInterface, javascriptInterface.getName());
        }
        // Zero height with weight 1 gives the web view all the height left under the title bar.
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        webView.loadUrl(info.url);
        return root;
    }

    @Override
    public void onBackPressed() {
        // Steps back through the page history first; only a page with nothing behind it closes the
        // dialog.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            close();
        }
    }

    /** Closes the page as the user does. */
    public void close() {
        dismiss();
    }

    /** However the page closes, the close listener (if still set) gets USER_CANCEL, once. */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The field is cleared before the call, so a later dismiss, including one the listener
        // itself causes, finds null.
        Function1<NXToyResult, Unit> listener = closeListener;
        closeListener = null;
        if (listener != null) {
            listener.invoke(new NXToyResult(NXToyErrorCode.USER_CANCEL.getCode(), "user cancel"));
        }
    }
}
