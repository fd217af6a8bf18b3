/*
 * Shows a dialog listing menu items described by JSON, sends each clicked item to an account,
 * board, plate, push, web or browser screen chosen by the item's code, and reports outcomes to an
 * optional listener. newInstance stores the raw JSON strings in the arguments, and createView
 * parses them into plateInfo and params, builds the view and logs an open event. onItemClick logs
 * the click and then dispatches to one handle method. Handlers pass the listener a code string and
 * a result, and some of them close the dialog. Every log line shares contentSessionId, which is
 * set by the open event and reused by later click and close events.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.google.gson.reflect.TypeToken;
import com.callalin.core_ktx.localization.NXPStringResourceReader;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core_ktx.core.utils.NXPUIUtil;
import com.callalin.npaccount.R;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.AuthErrorCode;
import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyBasePlate;
import kr.co.callalin.npaccount.auth.result.model.NXToyPlateInfo;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.listener.NPTodayListener;
import kr.co.callalin.npaccount.plate.NXToyPlateManager;
import kr.co.callalin.npaccount.plate.result.NXToyPlateActionPerformedResult;
import kr.co.callalin.npaccount.push.NXPPush;
import kr.co.callalin.npaccount.push.NXPPushMenuOption;
import kr.co.callalin.npaccount.stats.NXLog;
import kr.co.callalin.npaccount.urlcallsettings.NXPUrlCallSettingsManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.baseplate.view.NXPBaseplateView;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

import org.json.JSONObject;

/**
 * Registers itself as the view's item click listener in createView, so onItemClick receives every
 * item tap.
 */
public class NXPBasePlateDialog extends NPDialogBase implements NXPBaseplateView.BaseplateItemClickListener {

    /**
     * The code argument names the handler that produced the result, such as "meta_js" or
     * "push_sms", or the group number for the today screen, and is an empty string when the dialog
     * is closed.
     */
    public interface NXPPlateViewActionListener {
        void onResult(String code, NXToyResult result);
    }

    public static final String TAG = "NXPBasePlateDialog";
    /**
     * Argument keys under which newInstance stores the raw JSON; createView reads them back with
     * these same keys.
     */
    private final static String KEY_PLATE_INFO = "plateInfo";
    private final static String KEY_PARAM_DATA = "params";
    /**
     * Log type name passed to NXLog for every open, close and click entry.
     */
    private final static String NXLOG_BASEPLATE = "TOY_BasePlateLog";
    /**
     * Replaced on every createView call, including the rebuild after a configuration change.
     */
    NXPBaseplateView plateView;
    private NPAccount account;
    private NXToyBasePlate plateInfo;
    /**
     * Arbitrary key/value data parsed from the JSON parameter string and handed unchanged to the
     * help center screens.
     */
    private Map<String, Object> params;
    private NXPPlateViewActionListener plateListener;
    /**
     * Set only when an open event is logged, then reused by click and close events until the next
     * open.
     */
    private String contentSessionId;

    /**
     * The log's action text comes from convertLogActonTypeToString, not from these int values.
     */
    public enum LogActionType {
        BASEPLATEOPENED(0), BASEPLATECLOSED(1), RECIPE(2);

        private int value;

        LogActionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Parsing is deferred to createView. The theme is stored under "android:theme" so that
     * createView can compare it with the full-screen style.
     */
    public static NXPBasePlateDialog newInstance(Activity activity, String plateInfo, String jsonParam) {
        NXPBasePlateDialog dialog = new NXPBasePlateDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putString(KEY_PLATE_INFO, plateInfo);
        args.putString(KEY_PARAM_DATA, jsonParam);

        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View createView() {
        // The view is inflated with the application context rather than the activity, and the root
        // is not attached.
        plateView = (NXPBaseplateView) View.inflate(applicationContext, R.layout.nxp_baseplate_view, null);
        account = NPAccount.getInstance(getActivity());

        String plateInfoJsonStr = getArguments().getString(KEY_PLATE_INFO);
        plateInfo = NXJsonUtil.fromObject(plateInfoJsonStr, NXToyBasePlate.class);

        String paramStr = getArguments().getString(KEY_PARAM_DATA);
        // A TypeToken subclass keeps the generic type at runtime, so the parse yields a
        // Map<String, Object> rather than a raw map.
        Type type = new TypeToken<Map<String, Object>>(){}.getType();
        params = NXJsonUtil.fromObject(paramStr, type);

        // When the plate JSON does not parse, the view keeps its defaults, but listeners, logging
        // and theming still run.
        if (plateInfo != null) {
            plateView.setTitle(plateInfo.title);
            plateView.setBaseplateInfo(plateInfo);

            // The threshold comes from resources, so it can differ by configuration. For example,
            // with a count of 5, three items turn scrolling off, while five or more leave it as
            // the view set it.
            int scrollableCount = getResources().getInteger(R.integer.baseplate_view_scroll_enable_count);
            ToyLog.d("Create baseplate view. scrollableCount:" + scrollableCount);

            // Scrolling is only needed when there are enough items
            if (plateInfo.items == null || plateInfo.items.size() < scrollableCount) {
                plateView.setScrollEnabled(false);
            }
        }

        // This must run before any click or close is logged, because it creates the content
        // session id that those events reuse.
        sendBaseplateNXLog(LogActionType.BASEPLATEOPENED, null);

        plateView.setItemClickListener(this);
        // The close button goes through onBackPressed, so it produces the same close log and
        // listener result as the back key.
        plateView.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onBackPressed();
            }
        });

        Window window = getDialog().getWindow();
        // Only the full-screen theme hides the system bars; the check compares the stored theme
        // resource id with that style.
        if (window != null && getArguments().getInt("android:theme", 0) == R.style.ToyDialogThemeFullScreen)
            NXPUIUtil.INSTANCE.hideSystemUI(window);

        return plateView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Dialog dialog = getDialog();
        if (dialog != null) {
            // createView is run again in full, so the arguments are reparsed, a new open event is
            // logged and a new content session id replaces the old one.
            View view = createView();
            dialog.setContentView(view);
        }
    }

    @Override
    public void onItemClick(NXToyPlateInfo plateItem) {
        // The click is logged first, with the current session id, whatever the code turns out to
        // be.
        sendBaseplateNXLog(LogActionType.RECIPE, plateItem);

        String recipeCode = plateItem.code;
        Activity activity = this.getActivity();

        // Codes are matched without regard to case, in this fixed order, and the first match
        // handles the click and returns. For example, "FAQ" goes to showFAQ. A code that matches
        // nothing is only logged.
        if (recipeCode.equalsIgnoreCase("notice")) {

            account.showNotice(activity);
            return;
        }

        if (recipeCode.equalsIgnoreCase("faq")) {
            account.showFAQ(activity);
            return;
        }

        if (recipeCode.equalsIgnoreCase("probability")) {
            account.showItemProbability(activity);
            return;
        }

        if (recipeCode.equalsIgnoreCase("terms")) {
            account.showTermsList(activity, plateItem.title);
            return;
        }

        if (recipeCode.equalsIgnoreCase("account")) {
            account.showMyAccount(activity, plateItem.title);
            return;
        }

        if (recipeCode.equalsIgnoreCase("gameinfo")) {
            handleGameInfo(plateItem);
            return;
        }

        if (recipeCode.equalsIgnoreCase("cc")) {
            account.showHelpCenter(activity, params);
            return;
        }

        if (recipeCode.equalsIgnoreCase("cc_ncs")) {
            handleNexonCustomerCenter(plateItem);
            return;
        }

        if (recipeCode.equalsIgnoreCase("url")) {
            handleURL(plateItem);
            return;
        }

        if (recipeCode.equalsIgnoreCase("url_extern")) {
            handleURLExtern(plateItem);
            return;
        }

        if (recipeCode.equalsIgnoreCase("meta_js")) {
            handleMeta(plateItem);
            return;
        }

        if (recipeCode.equalsIgnoreCase("game_data_migration_backup")) {
            handleDataBackup(plateItem);
            return;
        }

        if (recipeCode.equalsIgnoreCase("game_data_migration_restore")) {
            handleDataRestore(plateItem);
            return;
        }

        if (recipeCode.equalsIgnoreCase("push_sms")) {
            handlePushSetting(plateItem);
            return;
        }

        if (recipeCode.equalsIgnoreCase("today")) {
            handleToday(activity);
            return;
        }

        if (recipeCode.equalsIgnoreCase("community")) {
            handleCommunity(plateItem);
            return;
        }

        if (recipeCode.equalsIgnoreCase("account_withdrawal")) {
            handleKRPCAccountDeletion(plateItem.title);
            return;
        }

        if (recipeCode.equalsIgnoreCase("account_withdrawal_global")) {
            handleGlobalAccountDeletion(plateItem);
            return;
        }

        if (recipeCode.equalsIgnoreCase("kakao_account")) {
            handleKakaoAccount(plateItem);
            return;
        }

        if (recipeCode.equalsIgnoreCase("url_bypass_auth")) {
            handleBypassUrl(plateItem);
            return;
        }

        if (recipeCode.equalsIgnoreCase("batch_notice")) {
            handleBatchNotice(plateItem);
            return;
        }

        if (recipeCode.equalsIgnoreCase("additional_user_agreement")) {
            handleUserConsent(plateItem);
        }
    }

    private void handleToday(Activity activity) {
        // The group is read from plateInfo when the today screen opens and is captured for the
        // click callback.
        int groupCode = plateInfo.group;
        account.showToday(activity, groupCode, false, new NPTodayListener() {
            @Override
            public void onClick(String action) {
                // A click on the today screen reports success, with the clicked action as the
                // result and the group number as the code. The dialog then closes through
                // onBackPressed, which sends a second, empty-code close result.
                NXToyPlateActionPerformedResult result = new NXToyPlateActionPerformedResult(NXToyErrorCode.SUCCESS.getCode(), "", "");
                result.requestTag = NXToyRequestTag.PlateButtonClick.getValue();
                result.result = action;

                if (plateListener != null) {
                    plateListener.onResult(String.valueOf(groupCode), result);
                }

                onBackPressed();
            }

            @Override
            public void onClose(NXToyCloseResult nxToyCloseResult) {
            }
        });
    }

    /**
     * May be null; every callback site checks for null before reporting.
     */
    public void setPlateListener(NXPPlateViewActionListener plateListener) {
        this.plateListener = plateListener;
    }

    // Nexon Help Center
    private void handleNexonCustomerCenter(NXToyPlateInfo plateItem) {
        String title = plateItem.title;
        Activity activity = this.getActivity();

        // The parsed params and the item title go to the board manager; no result callback is
        // supplied.
        NXBoardManager.getInstance().showNexonCustomerCenter(activity, params, title, null);
    }

    // URL
    private void handleURL(NXToyPlateInfo plateItem) {
        Activity activity = this.getActivity();
        // The URL comes from the item's meta map; see makeWebUrlFromMeta for how the query is
        // appended.
        String url = makeWebUrlFromMeta(plateItem.meta);
        NXPWebInfo webInfo = new NXPWebInfo(url);
        webInfo.setTitle(plateItem.title);

        ToyLog.dd("internal url:" + url);
        account.showWeb(activity, webInfo, null);
    }

    // URL Extern
    private void handleURLExtern(NXToyPlateInfo plateItem) {
        String url = makeWebUrlFromMeta(plateItem.meta);
        Intent goLoginBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The new-task flag lets the browser open in its own task, separate from the app's
        // activities.
        goLoginBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getActivity().startActivity(goLoginBrowser);
        } catch (Exception e) {
            // Any exception from starting the activity, such as no app handling the URL, is only
            // logged, and the dialog stays open.
            ToyLog.d("exception :" + e);
        }
    }

    //JS
    private void handleMeta(NXToyPlateInfo plateItem) {
        // The result carries error code 0 with the meta map serialized as a JSON string, or an
        // empty string when meta is null.
        NXToyPlateActionPerformedResult result = new NXToyPlateActionPerformedResult(0, "", "");
        result.requestTag = NXToyRequestTag.PlateButtonClick.getValue();
        if (plateItem.meta != null) {
            ToyLog.d("meta " + plateItem.meta.toString());
            JSONObject o = new JSONObject(plateItem.meta);
            result.result = o.toString();
        } else {
            result.result = "";
        }

        if (plateListener != null) {
            plateListener.onResult("meta_js", result);
        }

        // dismiss skips onBackPressed, so no close event is logged and no empty-code close result
        // is sent.
        dismiss();
    }

    //Backup
    private void handleDataBackup(NXToyPlateInfo plateItem) {
        // The dialog stays open after a backup whatever the outcome; only the listener is told.
        account.showDataBackup(this.getActivity(), plateItem.title, result -> {
            if (plateListener != null) {
                plateListener.onResult("game_data_migration_backup", result);
            }
        });
    }

    //Restore
    private void handleDataRestore(NXToyPlateInfo plateItem) {
        account.showDataRestore(this.getActivity(), plateItem.title, result -> {
            if (plateListener != null) {
                plateListener.onResult("game_data_migration_restore", result);
            }

            // The listener hears about every restore attempt, but the dialog closes only when the
            // restore reports error code 0.
            if (result.errorCode == 0) {
                dismiss();
            }
        });
    }

    //Push_Sms
    private void handlePushSetting(NXToyPlateInfo plateItem) {
        NXPPushMenuOption nxpPushMenuOption = new NXPPushMenuOption();

        String push_label = "";
        // Each label falls back to an empty string when its key is absent from the item's meta
        // map.
        if (!plateItem.meta.isEmpty() && plateItem.meta.containsKey("push_label")) {
            push_label = plateItem.meta.get("push_label").toString();
        }

        String sms_label = "";
        if (!plateItem.meta.isEmpty() && plateItem.meta.containsKey("phone_label")) {
            sms_label = plateItem.meta.get("phone_label").toString();
        }

        String night_label = "";
        if (!plateItem.meta.isEmpty() && plateItem.meta.containsKey("night_push_label")) {
            night_label = plateItem.meta.get("night_push_label").toString();
        }

        String email_label = "";
        if (!plateItem.meta.isEmpty() && plateItem.meta.containsKey("email_label")) {
            email_label = plateItem.meta.get("email_label").toString();
        }

        nxpPushMenuOption.setTitle(plateItem.title);
        nxpPushMenuOption.setPushLabelName(push_label);
        nxpPushMenuOption.setSmsLabelName(sms_label);
        nxpPushMenuOption.setNightPushLabelName(night_label);
        nxpPushMenuOption.setEmailLabelName(email_label);

        // Exact alarms are turned off only when the key is present and its string form is not "1".
        // For example, "0" gives false, while "1" or a missing key gives true.
        if (plateItem.meta.containsKey("use_exact_alarm") && !"1".equals(plateItem.meta.get("use_exact_alarm").toString())) {
            nxpPushMenuOption.setUseExactAlarm(false);
        } else {
            nxpPushMenuOption.setUseExactAlarm(true);
        }

        NXPPush.showPushSettingDialog(getActivity(), nxpPushMenuOption, result -> {
            if (plateListener != null) {
                plateListener.onResult("push_sms", result);
            }
        });
    }

    //Community
    private void handleCommunity(NXToyPlateInfo plateInfo) {
        // Without a listener this item does nothing and the dialog stays open.
        if (plateListener != null) {
            NXToyPlateActionPerformedResult result = new NXToyPlateActionPerformedResult(NXToyErrorCode.SUCCESS.getCode(), "", "");
            // Tagged as a plate close rather than a button click. The result field is set only
            // when meta is present.
            result.requestTag = NXToyRequestTag.PlateClosed.getValue();
            if (plateInfo.meta != null) {
                JSONObject o = new JSONObject(plateInfo.meta);
                result.result = o.toString();
            }

            plateListener.onResult("community", result);
            dismiss();
        }
    }

    // KRPCAD
    private void handleKRPCAccountDeletion(String title) {
        // The listener gets the unregister result and the dialog closes, whether the result is a
        // success or a failure.
        NXToyPlateManager.getInstance().showNexonUnregister(getActivity(), title, result -> {
            if (plateListener != null) {
                plateListener.onResult("account_withdrawal", result);
            }

            dismiss();
        });
    }

    // Global AD
    private void handleGlobalAccountDeletion(NXToyPlateInfo plateItem) {
        // Item taps are blocked while the deletion request is in progress, so a second request
        // cannot start before the first returns.
        plateView.setInteractionEnabled(false);

        NXToyAuthManager.getInstance().deleteAccount(getActivity(), nxToyResult -> {
            if (nxToyResult.errorCode == AuthErrorCode.Success.value) {
                if (plateListener != null) {
                    plateListener.onResult("account_withdrawal_global", nxToyResult);
                }

                dismiss();
            } else {
                // On any failure, taps are enabled again before deciding whether to show an error.
                plateView.setInteractionEnabled(true);

                // When the user just closed the deletion page, nothing is shown and the dialog
                // stays open.
                if (nxToyResult.errorCode == AuthErrorCode.ArenaCSPageClosed.value) {
                    return;
                }

                // Other failures show the result's errorText in an alert, and the listener is not
                // told.
                String errorMessage = nxToyResult.errorText;
                showAlertDialog(getActivity(), errorMessage);
            }
        });
    }

    private void showAlertDialog(Activity activity, String message) {
        NXPStringResourceReader instance = NXToyLocaleManager.getInstance(activity);

        // The positive button has no listener, so tapping it only closes the alert; its label is
        // read through the locale manager.
        new NXPAlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(instance.getString(R.string.confirm), null)
                .show();
    }

    // KakaoAccount
    private void handleKakaoAccount(NXToyPlateInfo plateItem) {
        NXToyPlateManager.getInstance().showKakaoAccountSettings(getActivity());
    }

    // GameInfo
    private void handleGameInfo(NXToyPlateInfo plateItem) {
        NXToyPlateManager.getInstance().showGameInfo(getActivity(), plateItem);
    }

    // ByPassURL
    private void handleBypassUrl(NXToyPlateInfo plateItem) {
        String url = makeWebUrlFromMeta(plateItem.meta);
        // The URL is built the same way as for in-app web items, but it opens in a custom tab with
        // no result callback.
        NXPUrlCallSettingsManager.getInstance().showCustomTab(getActivity(), url, null);
    }

    //BatchNotice
    private void handleBatchNotice(NXToyPlateInfo plateInfo) {
        // The notice address comes from the board manager for its "list" view, not from the item's
        // meta.
        Uri batchNoticeUrl = NXBoardManager.getInstance().getBatchNoticeUri("list", null);
        NXPWebInfo webInfo = new NXPWebInfo(batchNoticeUrl.toString());
        webInfo.setTitle(plateInfo.title);
        ToyLog.dd("batchNoticeUrl :" + batchNoticeUrl);
        account.showWeb(this.getActivity(), webInfo, null);
    }

    // Consent
    private void handleUserConsent(NXToyPlateInfo plateInfo) {
        NXBoardManager.getInstance().showUserConsentList(getActivity(), plateInfo);
    }

    /**
     * Returns an empty string when meta is null or empty, has no "url" key, or its url fails
     * NXStringUtil.isNull. A query is appended only when present and non-null, and a "?" is
     * inserted only if neither side already has one. For example, "page" with "x=1" gives
     * "page?x=1", while "page?" with "x=1", or "page" with "?x=1", also gives "page?x=1".
     */
    private String makeWebUrlFromMeta(Map<?, ?> meta) {
        StringBuilder strBuf = new StringBuilder();
        if (meta == null || meta.isEmpty()) {
            return "";
        }

        if (!meta.containsKey("url")) {
            return "";
        }

        String url = meta.get("url").toString();
        if (NXStringUtil.isNull(url)) {
            return "";
        }

        strBuf.append(url);

        if (!meta.containsKey("query")) {
            return strBuf.toString();
        }

        String query = meta.get("query").toString();
        if (NXStringUtil.isNull(query)) {
            return strBuf.toString();
        }

        if (!url.endsWith("?") && !query.startsWith("?")) {
            strBuf.append("?");
        }

        strBuf.append(query);
        return strBuf.toString();
    }

    @Override
    public void onBackPressed() {
        // The close is logged and reported before super.onBackPressed, so both happen while the
        // dialog is still attached.
        sendBaseplateNXLog(LogActionType.BASEPLATECLOSED, null);
        if (plateListener != null) {
            NXToyResult result = new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), "", "");
            result.requestTag = NXToyRequestTag.PlateClosed.getValue();
            // The empty code, together with the PlateClosed tag, tells the listener that the
            // dialog itself closed rather than an item.
            plateListener.onResult("", result);
        }

        super.onBackPressed();
    }

    /**
     * Maps each action to the lowercase word written in the log's "action" field.
     */
    private String convertLogActonTypeToString(LogActionType ltype) {
        String result = null;

        switch (ltype) {
            case BASEPLATEOPENED:
                result = "baseplateopened";
                break;
            case BASEPLATECLOSED:
                result = "baseplateclosed";
                break;
            case RECIPE:
                result = "recipe";
                break;
        }

        return result;
    }

    private void sendBaseplateNXLog(LogActionType ltype, NXToyPlateInfo clickedPlateInfo) {
        // The entry is sent as HashMap.toString, so its format is "{key=value, ...}" in no fixed
        // key order.
        HashMap<String, String> logParam = new HashMap<>();
        logParam.put("contentsessionid", getContentSessionId(ltype));
        // plateInfo may be null when the plate info did not parse, as createView tolerates.
        if (plateInfo != null) {
            logParam.put("group", Integer.toString(plateInfo.group));
            logParam.put("title", plateInfo.title);
        }
        // Only click events carry the item's code and title, under "recipe" and "recipename".
        if (clickedPlateInfo != null) {
            logParam.put("recipe", clickedPlateInfo.code);
            logParam.put("recipename", clickedPlateInfo.title);
        }
        logParam.put("action", convertLogActonTypeToString(ltype));
        NXLog.getInstance().enqueueLog(NXLOG_BASEPLATE, logParam.toString());
    }

    // A new content session id is generated each time the baseplate opens
    private String getContentSessionId(LogActionType ltype) {
        // Non-open events reuse the last id; before any open has been logged this is null.
        if (ltype != LogActionType.BASEPLATEOPENED) {
            return contentSessionId;
        }

        String returnVal = "";
        String userID = NXToySessionManager.getInstance().getSession().getUserId();
        String nowTimestamp = Long.toString(System.currentTimeMillis());

        if (!NXStringUtil.isNullOrEmpty(userID)) {
            // For example, a user id "u1" at 1234 ms hashes "u11234", and with no user id only
            // "1234" is hashed.
            returnVal = userID + nowTimestamp;
        } else {
            returnVal = nowTimestamp;
        }

        // The SHA-512 digest is stored, so later click and close events reuse it until the next
        // open.
        contentSessionId = NXCrypto.sha512(returnVal.getBytes());

        return contentSessionId;
    }
}
