/*
 * Deletes an account in the KRPC and TPA environments and supplies the texts of its confirmation
 * alert. delete checks the login type and whether NXPService allows this deletion, then loads the
 * user's mobile and PC game lists and shows the confirmation alert, using this object as its text
 * source. On confirmation it fetches an encrypted token and opens the provider's
 * membership-removal page. Once that page calls back, it queries the user's status to decide
 * whether deletion happened. The listener receives null on success and an NXPAuthError otherwise.
 */
package kr.co.callalin.npaccount.auth.account;

import android.app.Activity;
import android.content.Context;

import kr.co.callalin.npaccount.auth.AuthErrorCode;
import com.callalin.core.locale.NXLocale;
import com.callalin.core_ktx.localization.NXPStringResourceReader;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySession;
import com.callalin.core_ktx.core.utils.NXPApplicationUtil;
import com.callalin.core_ktx.core.utils.NXPNetworkUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.ui.common.NUIAlertDialog;

import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.nxcom.NPNexonCom;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import kr.co.callalin.npaccount.auth.request.NXPGetEncryptTokenByNexonSNRequest;
import kr.co.callalin.npaccount.auth.request.NXPGetNexonUserStatusRequest;
import kr.co.callalin.npaccount.auth.result.NXPGetEncryptTokenByNexonSNResult;
import kr.co.callalin.npaccount.auth.result.NXPGetJoinServiceListByNpsnResult;
import kr.co.callalin.npaccount.listener.AlertDialogCallback;
import kr.co.callalin.npaccount.services.NXPService;

public class NXPKrpcAccount implements Account, AccountDeletionAlertInfo {

    /**
     * Holds the application context rather than the passed one, so this object never keeps an
     * Activity alive. It is used only to read the app name for the description.
     */
    private final Context applicationContext;

    private final NXPStringResourceReader stringResourceReader;
    private final NXToyAuthManager authManager;
    private final NXToySession session;

    public NXPKrpcAccount(Context context, NXPStringResourceReader stringResourceReader, NXToyAuthManager authManager, NXToySession session) {
        this.applicationContext = context.getApplicationContext();
        this.stringResourceReader = stringResourceReader;
        this.authManager = authManager;
        this.session = session;
    }

    public void delete(Activity activity, AccountDeletionCallback listener) {
        int loginType = session.getType();
        // Sessions without a main provider login type stop here with
        // NotUsedGuestUserOrNotLoggedInUser, before any request is made.
        if(!NXToyLoginType.isMainProviderType(loginType)) {
            String message = stringResourceReader.getString(R.string.npres_not_used_guest_user_or_not_logined_user_message);
            listener.onResult(new NXPAuthError(AuthErrorCode.NotUsedGuestUserOrNotLoggedInUser.value, message, message));
            return;
        }

        // The error is reported from the Confirm button, and also when the alert is cancelled
        // with back or an outside tap.
        if (!NXPService.getInstance().canDeleteKRPCAccount()) {
            String message = stringResourceReader.getString(R.string.npres_not_support_delete_nexon_account_message);
            // A single error object is built here and shared by both dialog paths.
            NXPAuthError notSupported = new NXPAuthError(AuthErrorCode.NexonAccountWithdrawalNotSupported.value, message, message);
            NUIAlertDialog dialog = new NUIAlertDialog(activity);
            dialog.setMessage(message);
            dialog.setPositiveButton(stringResourceReader.getString(R.string.confirm), view -> listener.onResult(notSupported));
            dialog.setOnCancelListener(dialogInterface -> listener.onResult(notSupported));
            dialog.show();
            return;
        }

        // On failure the game-list lookup keeps the server's error code, but its message is
        // replaced by a localized one about failing to load the game list.
        authManager.getServiceListByUser(loginType, response -> {
            NXPGetJoinServiceListByNpsnResult result = (NXPGetJoinServiceListByNpsnResult) response;
            if(result.errorCode != AuthErrorCode.Success.value) {
                String message = stringResourceReader.getString(R.string.npres_withdrawal_failed_load_playing_game_list);
                listener.onResult(new NXPAuthError(result.errorCode, message, message));
                return;
            }

            // Confirming hands the same loginType to deleteAccount for the later status lookup;
            // declining reports UnregisterNexonAccountCancel.
            authManager.showAlertForAccountDeletion(
                    activity, result.result.mobileList,
                    result.result.pcList, this,
                    new AlertDialogCallback() {
                        @Override
                        public void onClickPositiveButton() {
                            deleteAccount(activity, loginType, listener);
                        }

                        @Override
                        public void onClickNegativeButton() {
                            // The cancel message is read with the KO_KR locale code, as are the
                            // game-list header and button texts; the other alert texts use the
                            // reader's default.
                            String message = stringResourceReader.getString(R.string.npres_account_deletion_cancel_message, NXLocale.LOCALE.KO_KR.getLocaleCode());
                            listener.onResult(new NXPAuthError(AuthErrorCode.UnregisterNexonAccountCancel.value, message, message));
                        }
                    });
        });
    }

    /**
     * Runs three steps in order: the token request, then the membership-removal page, then the
     * user-status lookup. A failed token request ends the flow with the server's code, text and
     * detail, and no page is shown.
     */
    private void deleteAccount(Activity activity, int loginType, AccountDeletionCallback listener) {
        NXPGetEncryptTokenByNexonSNRequest request = new NXPGetEncryptTokenByNexonSNRequest();
        NXToyRequestPostman.getInstance().postRequest(request, response -> {
            if(response.errorCode != AuthErrorCode.Success.value) {
                listener.onResult(new NXPAuthError(response.errorCode, response.errorText, response.errorDetail));
                return;
            }

            NXPGetEncryptTokenByNexonSNResult result = (NXPGetEncryptTokenByNexonSNResult) response;
            // The page receives the encrypted token from the reply and the member access code
            // stored in NXToyCommonPreferenceController.
            showAccountDeletionPage(
                    activity, result.result.encrypt,
                    NXToyCommonPreferenceController.getInstance().getNkMemberAccessCode(),
                    () -> {
                        // A user that can still be looked up after the page closes was not deleted
                        NXPGetNexonUserStatusRequest userStatusRequest = new NXPGetNexonUserStatusRequest(loginType);
                        NXToyRequestPostman.getInstance().postRequest(userStatusRequest, resultStatus -> {
                            // Success means the user still exists, so it is reported as
                            // UnregisterNexonAccountFailed; a lookup that got no answer from the
                            // server ends with its own error; any other code is reported as deleted.
                            if(resultStatus.errorCode == AuthErrorCode.Success.value) {
                                String message = stringResourceReader.getString(R.string.npres_request_failed);
                                listener.onResult(new NXPAuthError(AuthErrorCode.UnregisterNexonAccountFailed.value, message, message));
                            } else if (NXPNetworkUtil.isNetworkError(resultStatus.errorCode)
                                    || resultStatus.errorCode == NXToyErrorCode.TOYSERVER_INTERNAL_SERVER_ERROR.getCode()
                                    || resultStatus.errorCode == NXToyErrorCode.PARSE_ERR1.getCode()) {
                                // Network errors, TOYSERVER_INTERNAL_SERVER_ERROR and PARSE_ERR1
                                // keep their own code, text and detail. For example, a PARSE_ERR1
                                // reply reaches the listener as that code, while a reply with any
                                // code outside Success and these three counts as a removed user
                                // and yields null.
                                listener.onResult(new NXPAuthError(resultStatus.errorCode, resultStatus.errorText, resultStatus.errorDetail));
                            } else {
                                listener.onResult(null);
                            }
                        });
                    });
        });
    }

    /**
     * Looks up the provider plugin registered for LoginTypeNXCom. completion runs when
     * unregisterNexonMembership calls back, ignoring its result, so deletion is judged only by the
     * later status lookup. If that provider is missing or of another type, a RuntimeException is
     * thrown and the listener is never called.
     */
    private void showAccountDeletionPage(Activity activity, String encryptToken, String nkMemberAccessCode, Runnable completion) {
        NPAuthPlugin authPlugin = NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeNXCom.getValue());
        if (authPlugin instanceof NPNexonCom) {
            NPNexonCom nexonCom = (NPNexonCom) authPlugin;
            nexonCom.unregisterNexonMembership(activity, encryptToken, nkMemberAccessCode, result -> completion.run());
        } else {
            throw new RuntimeException("Nexon Auth Provider not found.");
        }
    }

    @Override
    public String getTitle() {
        return stringResourceReader.getString(R.string.npres_withdrawal_confirm_title);
    }

    @Override
    public String getDescription() {
        // Formats the header string with the application name, read through the stored application
        // context.
        return String.format(stringResourceReader.getString(R.string.npres_withdrawal_confirm_header_message), NXPApplicationUtil.getApplicationName(applicationContext));
    }

    @Override
    public String getWarningText() {
        return stringResourceReader.getString(R.string.npres_withdrawal_confirm_header_warning_message);
    }

    @Override
    public String getQuestionText() {
        return stringResourceReader.getString(R.string.npres_withdrawal_confirm_footer_message);
    }

    @Override
    public String getHighlightedText() {
        // This phrase is kept separate from the question text, which lets the alert render it on
        // its own.
        return stringResourceReader.getString(R.string.npres_withdrawal_confirm_footer_highlighted_message);
    }

    @Override
    public String getUpdateIntervalText() {
        return stringResourceReader.getString(R.string.npres_withdrawal_confirm_play_list_description);
    }

    @Override
    public String getCurrentPlayingGamesText() {
        // This getter and the two button getters pass the KO_KR locale code to the reader, unlike
        // the title, description, warning, question and interval texts.
        return stringResourceReader.getString(R.string.npres_account_deletion_alert_play_game_list, NXLocale.LOCALE.KO_KR.getLocaleCode());
    }

    @Override
    public String getConfirmButtonText() {
        return stringResourceReader.getString(R.string.confirm, NXLocale.LOCALE.KO_KR.getLocaleCode());
    }

    @Override
    public String getCancelButtonText() {
        return stringResourceReader.getString(R.string.npres_cancel, NXLocale.LOCALE.KO_KR.getLocaleCode());
    }
}
