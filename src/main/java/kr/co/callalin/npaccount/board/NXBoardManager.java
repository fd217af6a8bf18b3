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

import java.util.Map;

import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.auth.result.model.NXToyPlateInfo;
import kr.co.callalin.toy.android.ui.board.NUIUserConsentListDialog;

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
        Uri.Builder builder = servicePage("batch-notice");
        if (page != null && !page.isEmpty()) {
            builder.appendPath(page);
            if (noticeId != null && !noticeId.isEmpty()) {
                builder.appendPath(noticeId);
            }
        }
        return builder.build();
    }

    /**
     * Opens a page of this game on the page server, {Page}/{page}/{serviceId}?{query}, titled with the given title.
     */
    public void showPage(Activity activity, String page, String title, Map<String, ?> query, NPListener listener) {
        Uri.Builder builder = servicePage(page);
        if (query != null) {
            for (Map.Entry<String, ?> entry : query.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        NXPWebInfo webInfo = new NXPWebInfo(builder.build().toString());
        webInfo.setTitle(title);
        showWeb(activity, webInfo, listener);
    }

    /** {Page}/{page}/{serviceId}: a page of this game on the page server. */
    private static Uri.Builder servicePage(String page) {
        NXPApplicationConfigManager config = NXPApplicationConfigManager.getInstance();
        return Uri.parse(config.getServerURL(NXPApplicationConfigInterface.ServerType.Page)).buildUpon()
                .appendEncodedPath(page).appendPath(config.getServiceId());
    }

    /** The customer center page, the game's params as its query. */
    public void showNexonCustomerCenter(Activity activity, Map<String, Object> params, String title, NPListener listener) {
        showPage(activity, "customer-center", title, params, listener);
    }

    /** The user-consent list of a plate recipe: its meta's "userConsentInfo" holds the consents. */
    public void showUserConsentList(Activity activity, NXToyPlateInfo plateInfo) {
        Object consents = plateInfo.meta == null ? null : plateInfo.meta.get(NUIUserConsentListDialog.KEY_USER_CONSENT_INFO);
        NUIUserConsentListDialog.Companion.newInstance(activity, plateInfo.title, consents == null ? "[]" : NXJsonUtil.toJsonString(consents))
                .showDialog(activity, "NUIUserConsentListDialog");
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
