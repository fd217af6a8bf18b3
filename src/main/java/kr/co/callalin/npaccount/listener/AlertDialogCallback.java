package kr.co.callalin.npaccount.listener;

/** The buttons of a two-button alert. */
public interface AlertDialogCallback {
    void onClickPositiveButton();

    void onClickNegativeButton();
}
