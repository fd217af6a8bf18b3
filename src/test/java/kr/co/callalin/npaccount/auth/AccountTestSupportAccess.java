package kr.co.callalin.npaccount.auth;

import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

/** AccountTestSupport's web navigation for tests of other packages. */
public final class AccountTestSupportAccess {
    private AccountTestSupportAccess() {
    }

    public static boolean navigate(NXPWebDialog dialog, String url) {
        return AccountTestSupport.navigate(dialog, url);
    }
}
