/*
 * Hosts a dialog in its own activity: showDialog gives the dialog a dismiss delegate that finishes
 * this activity, then shows it under a tag unless a fragment with that tag already exists.
 * Activity results and permission results are passed on to NPAccount.getInstance(this).
 */
package kr.co.callalin.toy.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kr.co.callalin.npaccount.NPAccount;

public class NPDialogActivity extends Activity {
    public void showDialog(@NonNull NPDialogBase dialog, @Nullable String tag) {
        // A null tag falls back to the dialog's class name, so two untagged dialogs of the same
        // class share one tag.
        if (tag == null) tag = dialog.getClass().getName();
        android.app.Fragment fragment = getFragmentManager().findFragmentByTag(tag);

        // A fragment already found under this tag means the dialog is showing, so repeated calls
        // add nothing.
        if (fragment == null) {
            dialog.setDismissDelegate(new NPDialogBase.NPDialogDismissDelegate() {
                @Override
                public void dismiss() {
                    NPDialogActivity.this.finishActivity();
                }
            });

            dialog.showDialog(this, tag);
        }
    }

    public void closeDialog() {
        finishActivity();
    }

    private void finishActivity() {
        if (!isActivityFinishing()) {
            finish();
            // Passing zero for both animations suppresses the exit transition.
            overridePendingTransition(0, 0);
        }
    }

    @SuppressLint("NewApi")
    private boolean isActivityFinishing() {
        // isDestroyed exists only from API 17, so older devices check isFinishing alone.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? isFinishing() || isDestroyed() : isFinishing();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        NPAccount.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        NPAccount.getInstance(this).onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}// end of class
