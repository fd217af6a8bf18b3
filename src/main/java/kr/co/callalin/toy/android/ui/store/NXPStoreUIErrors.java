/*
 * Each constant carries a fixed numeric code that getErrorCode returns; UserCancel is 20105.
 */
package kr.co.callalin.toy.android.ui.store;

/** Errors of the store's dialogs. */
public enum NXPStoreUIErrors {
    UserCancel(20105);

    private final int errorCode;

    NXPStoreUIErrors(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
