package kr.co.callalin.npaccount.auth.result.internal.model;

/**
 * The service's livestream setting from enterToy: useIM 1 turns the livestream (IM) client on.
 */
public class NXPLivestreamUsage {
    private int useIM;

    public int getUseIM() {
        return useIM;
    }
}
