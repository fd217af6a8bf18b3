package kr.co.callalin.toy.android.ui.auth.history;

/** Why the login history is shown: AGREE, from a sign-in screen's history button. */
public enum NXPLoginHistoryAlertType {
    AGREE
}
