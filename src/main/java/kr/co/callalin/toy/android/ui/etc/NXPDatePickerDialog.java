/*
 * Wraps NXPDatePickerView in a dialog and stands between it and the caller's listener. The view's
 * confirm is forwarded with the year and month, and then the dialog is dismissed. The view's
 * cancel is routed through onBackPressed, so the cancel button and the back key share one path
 * that reports onCancel and dismisses.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callalin.npaccount.R;

import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.etc.view.NXPDatePickerView;

/**
 * Asks for a year and month; the listener hears the pick (confirm) or the cancel (cancel button or
 * back), and the dialog closes.
 */
public class NXPDatePickerDialog extends NPDialogBase {
    /**
     * May stay null; every forward checks it, so without a listener the dialog still closes.
     */
    private NXPDatePickerView.NXPDatePcikerListener datePickerListener;

    public static NXPDatePickerDialog newInstance(Activity activity) {
        NXPDatePickerDialog dialog = new NXPDatePickerDialog();
        Bundle arguments = new Bundle();
        arguments.putInt("android:theme", getToyDefaultTheme(activity));
        dialog.setArguments(arguments);
        return dialog;
    }

    public void setDatePickerListener(NXPDatePickerView.NXPDatePcikerListener datePickerListener) {
        this.datePickerListener = datePickerListener;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        NXPDatePickerView view = (NXPDatePickerView) inflater.inflate(R.layout.nxp_date_picker_view, container, false);
        // An inner listener is installed instead of handing datePickerListener to the view
        // directly, so that each button also closes the dialog.
        view.setDatePickerListener(new NXPDatePickerView.NXPDatePcikerListener() {
            @Override
            public void onConfirm(int year, int month) {
                if (datePickerListener != null) {
                    datePickerListener.onConfirm(year, month);
                }
                dismiss();
            }

            @Override
            public void onCancel() {
                onBackPressed();
            }
        });
        return view;
    }

    @Override
    public void onBackPressed() {
        if (datePickerListener != null) {
            datePickerListener.onCancel();
        }
        // dismiss is called directly rather than super.onBackPressed, so back closes the dialog
        // right after reporting cancel.
        dismiss();
    }
}
