package kr.co.callalin.npaccount.board;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core_ktx.userconsent.NXPUserConsent;
import com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.response.NXPUserConsentResponse;
import com.callalin.core_ktx.core.networking.NXPError;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.board.result.NXPUserConsentStateResult;
import kr.co.callalin.npaccount.listener.NXPUserConsentStateListener;
import kr.co.callalin.toy.listener.NPListener;

import kotlin.Unit;

/**
 * Shows the SDK's boards and web pages.
 */
public class NXBoardManager {
    private static final NXBoardManager instance = new NXBoardManager();

    public static NXBoardManager getInstance() {
        return instance;
    }

    /** Opens the page as showWeb(Activity, NXPWebInfo, NPListener) does (the full-screen flag is that dialog's form). */
    public void showWeb(Activity activity, NXPWebInfo webInfo, boolean isFullScreen, NPListener listener) {
        showWeb(activity, webInfo, listener);
    }

    /** Opens the page in a full-screen web view dialog; the listener gets a result when it closes. */
    public void showWeb(Activity activity, NXPWebInfo webInfo, NPListener listener) {
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(webInfo.url);
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(webView);
        dialog.setOnDismissListener(d -> {
            webView.destroy();
            if (listener != null) {
                listener.onResult(new NXToyResult());
            }
        });
        dialog.show();
    }

    /**
     * The service's batch-notice page on the page server: {Page}/batch-notice/{serviceId}[/{page}[/{noticeId}]],
     * e.g. page "list" for the list of notices.
     */
    public Uri getBatchNoticeUri(String page, String noticeId) {
        NXPApplicationConfigManager config = NXPApplicationConfigManager.getInstance();
        Uri.Builder builder = Uri.parse(config.getServerURL(NXPApplicationConfigInterface.ServerType.Page)).buildUpon()
                .appendPath("batch-notice").appendPath(config.getServiceId());
        if (page != null && !page.isEmpty()) {
            builder.appendPath(page);
            if (noticeId != null && !noticeId.isEmpty()) {
                builder.appendPath(noticeId);
            }
        }
        return builder.build();
    }

    /** The signed-in user's state of the consent placement of this game (the service id). */
    public void getUserConsentState(Context context, String placementCode, NXPUserConsentStateListener listener) {
        NXPUserConsent.INSTANCE.getState(gid(), guid(), placementCode, (response, error) -> {
            listener.onResult(userConsentStateResult(response, error));
            return Unit.INSTANCE;
        });
    }

    /** Sends the signed-in user's choice for the consent placement; the listener gets the state it gives. */
    public void setUserConsentState(Context context, String placementCode, boolean agreed, NXPUserConsentStateListener listener) {
        NXPUserConsent.INSTANCE.setState(gid(), guid(), placementCode, agreed, (response, error) -> {
            listener.onResult(userConsentStateResult(response, error));
            return Unit.INSTANCE;
        });
    }

    private static String gid() {
        return NXPApplicationConfigManager.getInstance().getServiceId();
    }

    private static String guid() {
        return NXToySessionManager.getInstance().getSession().getUserId();
    }

    private static NXPUserConsentStateResult userConsentStateResult(NXPUserConsentResponse response, NXPError error) {
        if (error != null) {
            return new NXPUserConsentStateResult(error.getErrorCode(), error.getErrorText(), error.getErrorDetail());
        }
        NXPUserConsentStateResult result = new NXPUserConsentStateResult(0, "", "");
        result.result.agreementStatus = response.getAgreementStatus().getValue();
        result.result.agreedAt = response.getAgreedAt();
        return result;
    }
}
