/*
 * Supplies the texts of the account deletion confirmation alert, which
 * NXToyAuthManager.showAlertForAccountDeletion receives together with the played-game lists.
 */
package kr.co.callalin.npaccount.auth.account;

public interface AccountDeletionAlertInfo {

    String getTitle();
    String getDescription();
    String getWarningText();
    String getQuestionText();
    String getHighlightedText();
    String getUpdateIntervalText();
    String getCurrentPlayingGamesText();
    String getConfirmButtonText();
    String getCancelButtonText();
}
