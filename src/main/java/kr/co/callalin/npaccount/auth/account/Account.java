/*
 * Declares how the signed-in account is deleted, with the outcome reported through a single
 * callback carrying an NXPAuthError.
 */
package kr.co.callalin.npaccount.auth.account;

import android.app.Activity;

import com.callalin.platform.auth.model.NXPAuthError;

public interface Account {

    void delete(Activity activity, AccountDeletionCallback listener);

    interface AccountDeletionCallback {
        /**
         * The implementations here pass null on success and an error otherwise.
         */
        void onResult(NXPAuthError result);
    }
}
