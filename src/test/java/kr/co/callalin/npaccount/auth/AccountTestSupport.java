package kr.co.callalin.npaccount.auth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.util.Map;

import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

/** Test helpers: dialogs shown by tag, a web view navigating as its page would. */
final class AccountTestSupport {
    private AccountTestSupport() {
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(Activity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        activity.getFragmentManager().executePendingTransactions();
        return (T) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** Waits for the account-deletion alert and confirms it; gives the alert's view. */
    static android.view.View confirmDeletion(Activity activity) throws InterruptedException {
        android.app.Fragment alert = null;
        for (int i = 0; i < 500 && (alert == null || alert.getView() == null); i++) {
            Thread.sleep(10);
            alert = shown(activity, "NXPAccountDeletionAlertDialog");
        }
        alert.getView().findViewById(com.callalin.platform.ui.R.id.alert_btn_positive).performClick();
        return alert.getView();
    }

    /** Lets the web dialog's client see a navigation to the URL; true when the client took it. */
    static boolean navigate(NXPWebDialog dialog, String url) {
        WebView webView = dialog.getWebView();
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return true;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        });
    }
}
