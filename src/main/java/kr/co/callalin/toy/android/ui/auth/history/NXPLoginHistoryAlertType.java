package kr.co.callalin.toy.android.ui.auth.history;

/**
 * Why the login history (or one of its alerts) is shown: AGREE, from a sign-in screen's history button; TURNON,
 * TURNOFF and DELETE ask before the history's exposure changes or it is deleted; QUESTION explains the exposure;
 * LIST shows the history.
 */
public enum NXPLoginHistoryAlertType {
    AGREE, TURNON, TURNOFF, DELETE, QUESTION, LIST
}
