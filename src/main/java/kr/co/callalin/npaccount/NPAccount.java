package kr.co.callalin.npaccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.callalin.core.requestpostman.constants.NXToyLoginType;

import java.util.ArrayList;
import java.util.Map;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.npaccount.billing.NXPBilling;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.coupon.NPCouponRedeemCouponKt;
import kr.co.callalin.npaccount.coupon.NPCouponShowCouponRedemptionWebKt;
import kr.co.callalin.npaccount.coupon.NPRedeemCouponInfo;
import kr.co.callalin.npaccount.coupon.NPWebRedeemCouponInfo;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.eventkeys.NXPEventKeys;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.listener.NPTodayListener;
import kr.co.callalin.npaccount.methinks.MTKSDK;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.android.ui.auth.accountmenu.NXPAccountMenuDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The account SDK as the game activity sees it: the activity hands its lifecycle, results and permission
 * answers in here, and the SDK's parts take them on.
 */
public class NPAccount {
    private static final String TAG = "NPAccount";

    /** Login types, as NXToyLoginType numbers them. */
    public static final int LoginTypeGuest = NXToyLoginType.LoginTypeGuest.getValue();
    public static final int LoginTypeGameCenter = NXToyLoginType.LoginTypeGameCenter.getValue();

    private static NPAccount instance;
    private Activity activity;

    private NPAccount(Activity activity) {
        this.activity = activity;
    }

    public static synchronized NPAccount getInstance(Activity activity) {
        if (instance == null) instance = new NPAccount(activity);
        else if (activity != null) instance.activity = activity;
        return instance;
    }

    /** The game's start: its launch intent is the first deep link (held until the event keys are ready). */
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        NXPEventKeys.deepLink(activity.getIntent());
    }

    /** A link that reopens the running game goes to the marketing tools' deep-link handling. */
    public void onNewIntent(Intent intent) {
        NXPEventKeys.deepLink(intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        NPActivityResultManager.getInstance().onActivityResult(requestCode, resultCode, data);
        MTKSDK.INSTANCE.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        NXRuntimePermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        MTKSDK.INSTANCE.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /** Opens the page in the SDK's web dialog (NXBoardManager.showWeb). */
    public void showWeb(Activity activity, NXPWebInfo webInfo, NPListener listener) {
        NXBoardManager.getInstance().showWeb(activity, webInfo, listener);
    }

    /** The game's notices, its page on the page server (NXBoardManager.showPage). */
    public void showNotice(Activity activity) {
        NXBoardManager.getInstance().showPage(activity, "notice", null, null, null);
    }

    public void showFAQ(Activity activity) {
        NXBoardManager.getInstance().showPage(activity, "faq", null, null, null);
    }

    public void showItemProbability(Activity activity) {
        NXBoardManager.getInstance().showPage(activity, "probability", null, null, null);
    }

    /** The current terms, each opening its text (NXPTermsManager). */
    public void showTermsList(Activity activity, String title) {
        NXPTermsManager.getInstance().showTermsList(activity, title);
    }

    /** The account menu of the signed-in user; the menu's result has no one to go to. */
    public void showMyAccount(Activity activity, String title) {
        NXPAccountMenuDialog.newInstance(activity, new ArrayList<>(), result -> { }).showDialog(activity, "NXPAccountMenuDialog");
    }

    /** The customer center, the game's params as its query. */
    public void showHelpCenter(Activity activity, Map<String, Object> params) {
        NXBoardManager.getInstance().showNexonCustomerCenter(activity, params, null, null);
    }

    /** The game-data migration pages; the listener gets a result when the page closes. */
    public void showDataBackup(Activity activity, String title, NPListener listener) {
        NXBoardManager.getInstance().showPage(activity, "data-migration/backup", title, null, listener);
    }

    public void showDataRestore(Activity activity, String title, NPListener listener) {
        NXBoardManager.getInstance().showPage(activity, "data-migration/restore", title, null, listener);
    }

    /** The today page of a plate group; closing it is the listener's onClose. */
    public void showToday(Activity activity, int group, boolean isFullScreen, NPTodayListener listener) {
        NXBoardManager.getInstance().showPage(activity, "today", null, java.util.Collections.singletonMap("group", group),
                result -> listener.onClose(new NXToyCloseResult(result.errorCode, result.errorText, result.errorDetail)));
    }

    /** Redeems the game's coupon at the coupon server; the listener gets the server's answer. */
    public void redeemCoupon(Activity activity, NPRedeemCouponInfo redeemCouponInfo, NPListener listener) {
        BuildersKt.launch(CoroutineScopeKt.MainScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> NPCouponRedeemCouponKt.redeemCoupon(redeemCouponInfo, activity, listener, continuation));
    }

    /** The coupon server's redemption page for the character; the listener gets its close. */
    public void showCouponRedemptionWeb(Activity activity, NPWebRedeemCouponInfo webRedeemCouponInfo, NPCloseListener listener) {
        BuildersKt.launch(CoroutineScopeKt.MainScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> NPCouponShowCouponRedemptionWebKt.showCouponRedemptionWeb(webRedeemCouponInfo, activity, listener, continuation));
    }

    public void billingDispose() {
        Log.d(TAG, "billingDispose");
        NXPBilling.getInstance().dispose();
    }
}
