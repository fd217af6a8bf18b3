/*
 * Deletes an account in the ARENA environment and supplies the texts of its confirmation alert.
 * delete first rejects sessions whose login type is not a main provider. It then loads the user's
 * mobile and PC game lists and shows the confirmation alert, using this object as its text source.
 * On confirmation it posts the deletion request. A CanNotDeleteGlobalAccount reply leads instead
 * to an alert that offers the customer support web page. The listener receives null on success and
 * an NXPAuthError otherwise.
 */
package kr.co.callalin.npaccount.auth.account;

import android.app.Activity;

import kr.co.callalin.npaccount.auth.AuthErrorCode;
import com.callalin.core_ktx.localization.NXPStringResourceReader;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySession;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.ui.common.NUIAlertDialog;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import kr.co.callalin.npaccount.auth.request.NXPDeleteAccountRequest;
import kr.co.callalin.npaccount.auth.result.NXPGetJoinServiceListByNpsnResult;
import kr.co.callalin.npaccount.auth.result.NXPToyDeleteAccountResult;
import kr.co.callalin.npaccount.listener.AlertDialogCallback;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

public class NXPArenaAccount implements Account, AccountDeletionAlertInfo {

    private final NXPStringResourceReader stringResourceReader;
    private final NXToyAuthManager authManager;
    private final NXToySession session;


    /**
     * The localeManager argument becomes the reader for all messages and alert texts below.
     */
    public NXPArenaAccount(NXPStringResourceReader localeManager, NXToyAuthManager authManager, NXToySession session) {
        this.stringResourceReader = localeManager;
        this.authManager = authManager;
        this.session = session;
    }

    public void delete(Activity activity, AccountDeletionCallback listener) {
        int loginType = session.getType();
        // Guest and not-logged-in sessions stop here with NotUsedGuestUserOrNotLoggedInUser,
        // before any server call is made.
        if(!NXToyLoginType.isMainProviderType(loginType)) {
            String message = stringResourceReader.getString(R.string.npres_not_used_guest_user_or_not_logined_user_message);
            listener.onResult(new NXPAuthError(AuthErrorCode.NotUsedGuestUserOrNotLoggedInUser.value, message, message));
            return;
        }

        // The game-list lookup uses the same login type. On failure its error code is passed on
        // unchanged, but the message is replaced by a localized one about failing to load the game
        // list.
        authManager.getServiceListByUser(loginType, response -> {
            NXPGetJoinServiceListByNpsnResult result = (NXPGetJoinServiceListByNpsnResult) response;
            if(result.errorCode != AuthErrorCode.Success.value) {
                String message = stringResourceReader.getString(R.string.npres_withdrawal_failed_load_playing_game_list);
                listener.onResult(new NXPAuthError(result.errorCode, message, message));
                return;
            }

            // The alert shows both lists and takes its texts from this object's
            // AccountDeletionAlertInfo getters. Confirming moves on to the deletion request;
            // declining reports the cancel error.
            authManager.showAlertForAccountDeletion(
                    activity, result.result.mobileList, result.result.pcList, this,
                    new AlertDialogCallback() {
                        @Override
                        public void onClickPositiveButton() {
                            requestAccountDeletion(activity, listener);
                        }

                        @Override
                        public void onClickNegativeButton() {
                            listener.onResult(createCancelError());
                        }
                    });
        });
    }

    /**
     * Builds the UnregisterNexonAccountCancel error shared by three paths: the alert's negative
     * button, the support alert's cancel button, and that alert's back or outside-tap dismissal.
     * It is rebuilt on each call.
     */
    private NXPAuthError createCancelError() {
        String message = stringResourceReader.getString(R.string.npres_account_deletion_cancel_message);
        return new NXPAuthError(AuthErrorCode.UnregisterNexonAccountCancel.value, message, message);
    }

    /**
     * Only Success and CanNotDeleteGlobalAccount get special handling; any other code is forwarded
     * with the server's own text and detail.
     */
    private void requestAccountDeletion(Activity activity, Account.AccountDeletionCallback listener) {
        NXToyRequestPostman.getInstance().postRequest(new NXPDeleteAccountRequest(), response -> {
            if (response.errorCode == AuthErrorCode.Success.value) {
                listener.onResult(null);
                return;
            }

            if (response.errorCode != AuthErrorCode.CanNotDeleteGlobalAccount.value) {
                listener.onResult(new NXPAuthError(response.errorCode, response.errorText, response.errorDetail));
                return;
            }

            NXPToyDeleteAccountResult result = (NXPToyDeleteAccountResult) response;
            NUIAlertDialog dialog = new NUIAlertDialog(activity);
            dialog.setMessage(stringResourceReader.getString(R.string.npres_global_account_deletion_cs_alert_message));
            dialog.setPositiveButton(stringResourceReader.getString(R.string.npres_continue), view -> {
                String url = NXStringUtil.getOrDefault(result.result.csUrl, "https://support.example");
                showArenaCSPage(activity, (!url.startsWith("https://") && !url.startsWith("http://")) ? "https://" + url : url, listener);
            });
            dialog.setNegativeButton(stringResourceReader.getString(R.string.npres_cancel), view -> listener.onResult(createCancelError()));
            // Dismissing with back or an outside tap counts as a cancel, the same as the negative
            // button.
            dialog.setOnCancelListener(di -> listener.onResult(createCancelError()));
            dialog.show();
        });
    }

    /**
     * Opens the support page in a web dialog. Closing it reports ArenaCSPageClosed rather than
     * success, whatever was done on the page.
     */
    private void showArenaCSPage(Activity activity, String url, Account.AccountDeletionCallback listener) {
        NXPWebInfo info = new NXPWebInfo(url);
        info.setTitle(stringResourceReader.getString(R.string.npres_customer_center));
        NXPWebDialog dialog = NXPWebDialog.newInstance(activity, info, true);
        dialog.setCloseListener(r ->
                listener.onResult(new NXPAuthError(AuthErrorCode.ArenaCSPageClosed.value, "Arena CS page closed", "Arena CS page closed"))
        );
        dialog.showDialog(activity, "NXPWebDialog");
    }

    @Override
    public String getTitle() {
        return stringResourceReader.getString(R.string.npres_global_account_deletion_word);
    }

    @Override
    public String getDescription() {
        return stringResourceReader.getString(R.string.npres_global_account_deletion_alert_description);
    }

    @Override
    public String getWarningText() {
        // No warning text exists for this environment, so an empty string is returned.
        return "";
    }

    @Override
    public String getQuestionText() {
        return stringResourceReader.getString(R.string.npres_global_account_deletion_alert_question_message);
    }

    @Override
    public String getHighlightedText() {
        // Uses the same resource as the title.
        return stringResourceReader.getString(R.string.npres_global_account_deletion_word);
    }

    @Override
    public String getUpdateIntervalText() {
        // No update interval text exists for this environment, so an empty string is returned.
        return "";
    }

    @Override
    public String getCurrentPlayingGamesText() {
        return stringResourceReader.getString(R.string.npres_account_deletion_alert_play_game_list);
    }

    @Override
    public String getConfirmButtonText() {
        return stringResourceReader.getString(R.string.confirm);
    }

    @Override
    public String getCancelButtonText() {
        return stringResourceReader.getString(R.string.npres_cancel);
    }
}
