package kr.co.callalin.npaccount.auth;

import static com.callalin.core.requestpostman.PostmanTestSupport.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.android.sns.nxarena.ui.NXPArenaLoginDialog;
import kr.co.callalin.mdev.android.view.NXInputEditView;

import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

/** Test helpers: dialogs shown by tag, an Arena sign-in through its form, a web view navigating as its page would. */
final class AccountTestSupport {
    private AccountTestSupport() {
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(Activity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        activity.getFragmentManager().executePendingTransactions();
        return (T) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** Waits for the dialog of the tag to show its view; gives the view. */
    static android.view.View awaitShownView(Activity activity, String tag) throws InterruptedException {
        Fragment dialog = null;
        for (int i = 0; i < 500 && (dialog == null || dialog.getView() == null); i++) {
            Thread.sleep(10);
            dialog = shown(activity, tag);
        }
        return dialog.getView();
    }

    /** Waits for the account-deletion alert and confirms it; gives the alert's view. */
    static android.view.View confirmDeletion(Activity activity) throws InterruptedException {
        android.view.View alert = awaitShownView(activity, "NXPAccountDeletionAlertDialog");
        alert.findViewById(com.callalin.platform.ui.R.id.alert_btn_positive).performClick();
        return alert;
    }

    /** Signs an Arena user in through the sign-in form that the auth manager shows. */
    static NXToyResult arenaSignIn(Activity activity, String email, String password) throws InterruptedException {
        AtomicReference<NXToyResult> result = new AtomicReference<>();
        NXToyAuthManager.getInstance().loginWithType(activity, NXToyLoginType.LoginTypeNXArena.getValue(), result::set);
        NXPArenaLoginDialog dialog = shown(activity, "NXPArenaLoginDialog");
        ((NXInputEditView) dialog.getView().findViewById(R.id.nexon_arena_login_id_input_edit_view)).setText(email);
        ((NXInputEditView) dialog.getView().findViewById(R.id.nexon_arena_login_password_input_edit_view)).setText(password);
        Button login = dialog.getView().findViewById(R.id.nexon_arena_login_button);
        assertTrue(login.isEnabled());
        login.performClick();
        return await(result);
    }

    /** Lets the web dialog's client see a navigation to the URL; true when the client took it. */
    static boolean navigate(NXPWebDialog dialog, String url) {
        WebView webView = dialog.getWebView();
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, navigation(url));
    }

    /** A page's navigation to the URL, in the main frame, as a web view client is asked about it. */
    static WebResourceRequest navigation(String url) {
        return new WebResourceRequest() {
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
        };
    }
}
