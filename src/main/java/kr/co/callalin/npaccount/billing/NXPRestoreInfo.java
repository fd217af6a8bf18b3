/*
 * Holds no state; createRestoreInfo builds the store layer's RestoreInfo for the given user
 * number.
 */
package kr.co.callalin.npaccount.billing;

import com.callalin.platform.store.billing.RestoreInfo;

public class NXPRestoreInfo {
    public NXPRestoreInfo() {
    }

    public RestoreInfo createRestoreInfo(String userNo) {
        return new RestoreInfo(userNo);
    }
}
