package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.callalin.npaccount.R;

/**
 * The batch notice page (layout nxp_batch_notice): a web view under a close button. Each link it follows goes
 * to the handler first; a link the handler takes is not loaded here.
 */
public class NXPBatchNoticeView extends FrameLayout {

    public interface Handler {
        boolean shouldOverrideUrlLoading(WebView view, String url);
    }

    private Handler handler;

    public NXPBatchNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private WebView webView() {
        return findViewById(R.id.batchNoticeWebView);
    }

    public void loadUrl(Uri uri) {
        WebView webView = webView();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handler != null && handler.shouldOverrideUrlLoading(view, request.getUrl().toString());
            }
        });
        webView.loadUrl(uri.toString());
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setOnCloseListener(View.OnClickListener listener) {
        findViewById(R.id.closeBtn).setOnClickListener(listener);
    }

    /** The page fills the width in portrait; in landscape it keeps a portrait-like width in the middle. */
    public void updateLayoutParams(int orientation) {
        View content = findViewById(R.id.batchNoticeContent);
        LayoutParams params = (LayoutParams) content.getLayoutParams();
        params.width = orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels)
                : ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        content.setLayoutParams(params);
    }
}
