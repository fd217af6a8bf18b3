/*
 * Gives the SDK's dialog fragments shared lifecycle wiring. onCreate builds a loading dialog and
 * applies the theme passed in the arguments with no title. onCreateDialog makes a Dialog that
 * sends the back key to this fragment's overridable onBackPressed, and onActivityCreated then
 * calls the activityCreated hook. When the dialog reaches onDismiss, it closes the loading dialog
 * and then notifies the dismiss delegate. A main-looper Handler lets subclasses post work to the
 * UI thread.
 */
package kr.co.callalin.toy.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;

/**
 * The SDK's dialogs: a DialogFragment whose view comes from createView (either form), whose back
 * key goes to onBackPressed, and whose theme is the "android:theme" argument.
 */
public abstract class NPDialogBase extends DialogFragment {
    /**
     * Argument key read in onCreate; factories such as NXPLoginHistoryDialog.newInstance put the
     * theme under the same literal string, so the two must stay equal.
     */
    private static final String KEY_THEME = "android:theme";

    /**
     * Set in onCreate from the activity's application context, so it is null before onCreate runs.
     */
    protected Context applicationContext;
    /**
     * Created in onCreate; the progress methods below check it for null, so calling them earlier
     * does nothing.
     */
    protected Dialog progressDialog;

    /**
     * Bound to the main looper when the fragment is constructed, so runOnUiThread always queues
     * the runnable on the UI thread, after the current message, even when called from that thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private NPDialogDismissDelegate dismissDelegate;

    public interface NPDialogDismissDelegate {
        void dismiss();
    }

    /**
     * The theme factories store under the theme argument: the device-default dialog theme without
     * an action bar.
     */
    public static int getToyDefaultTheme(Activity activity) {
        return android.R.style.Theme_DeviceDefault_Dialog_NoActionBar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applicationContext = getActivity().getApplicationContext();
        progressDialog = new NPLoadingDialog(getActivity());

        Bundle arguments = getArguments();
        // With no arguments or no theme key the theme is 0, which setStyle takes as "pick the
        // default theme for the style".
        int theme = arguments == null ? 0 : arguments.getInt(KEY_THEME);
        setStyle(STYLE_NO_TITLE, theme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getTheme() returns the theme that setStyle set in onCreate, so onCreate must run first.
        // The anonymous subclass replaces the Dialog's own back handling with the fragment's
        // onBackPressed.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                NPDialogBase.this.onBackPressed();
            }
        };
        // Touches outside the window do not close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Delegates to the two-argument form, which by default falls back to the no-argument form.
        // A subclass overrides whichever form it needs, and a null result means the dialog has no
        // content view.
        return createView(inflater, container);
    }

    /**
     * The dialog's view; by default the no-argument form.
     */
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return createView();
    }

    public View createView() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityCreated();
    }

    /**
     * Runs once the view is in the dialog.
     */
    protected void activityCreated() {
    }

    /**
     * The back key; by default it closes the dialog.
     */
    public void onBackPressed() {
        dismiss();
    }

    public void showDialog(Activity activity, String tag) {
        show(activity.getFragmentManager(), tag);
    }

    /**
     * Told when the dialog closes, however it closes.
     */
    public void setDismissDelegate(NPDialogDismissDelegate dismissDelegate) {
        this.dismissDelegate = dismissDelegate;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super.onDismiss runs first. The loading dialog is then closed so it cannot stay on
        // screen after this dialog, and only then is the delegate told.
        super.onDismiss(dialog);
        dismissProgressDialog();
        if (dismissDelegate != null) {
            dismissDelegate.dismiss();
        }
    }

    public void showProgressDialog() {
        // Skipped when the activity is gone, finishing or destroyed, so no window is shown for an
        // activity that is going away.
        if (progressDialog != null && !isNotRunningActivity()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public boolean isShowingProgressDialog() {
        return progressDialog != null && progressDialog.isShowing();
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public void runOnUiThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * True when the fragment has no activity, or when its activity is finishing or destroyed.
     */
    public boolean isNotRunningActivity() {
        Activity activity = getActivity();
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
