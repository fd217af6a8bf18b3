package kr.co.callalin.npaccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.callalin.core.requestpostman.constants.NXToyLoginType;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.npaccount.billing.NXPBilling;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.eventkeys.NXPEventKeys;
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
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        NXRuntimePermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** Opens the page in the SDK's web dialog (NXBoardManager.showWeb). */
    public void showWeb(Activity activity, NXPWebInfo webInfo, NPListener listener) {
        NXBoardManager.getInstance().showWeb(activity, webInfo, listener);
    }

    public void billingDispose() {
        Log.d(TAG, "billingDispose");
        NXPBilling.getInstance().dispose();
    }
}
