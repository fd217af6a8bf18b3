/*
 * Sets both pickers' ranges once inflation is done and reads their values only when confirm is
 * tapped. setDatePickerListener binds the confirm and cancel buttons to the given listener, so it
 * can be called only after inflation. A later call replaces the buttons' click listeners, so only
 * the last listener set is called.
 */
package kr.co.callalin.toy.android.ui.etc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.callalin.npaccount.R;

import java.util.Calendar;

/**
 * A year and month picker (layout nxp_date_picker_view): years from 1900 to this year, months 1 to 12;
 * confirm hands the picked pair to the listener, cancel tells it nothing was picked.
 */
public class NXPDatePickerView extends LinearLayout {
    public interface NXPDatePcikerListener {
        void onConfirm(int year, int month);

        void onCancel();
    }

    public NXPDatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The current year is read once from the device clock at inflation; a view kept open into
        // a new year keeps the old maximum.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        NumberPicker year = findViewById(R.id.datePickerYear);
        year.setMinValue(1900);
        year.setMaxValue(thisYear);
        // The year starts at the current year. The month picker keeps NumberPicker's starting
        // value, which setMinValue(1) raises to 1.
        year.setValue(thisYear);
        NumberPicker month = findViewById(R.id.datePickerMonth);
        month.setMinValue(1);
        month.setMaxValue(12);
    }

    public void setDatePickerListener(NXPDatePcikerListener listener) {
        // The values are read at click time, so the pair reflects the pickers as they stand when
        // confirm is tapped. A null listener throws NullPointerException only when a button is
        // tapped.
        findViewById(R.id.datePickerConfirmButton).setOnClickListener(v -> listener.onConfirm(
                ((NumberPicker) findViewById(R.id.datePickerYear)).getValue(),
                ((NumberPicker) findViewById(R.id.datePickerMonth)).getValue()));
        findViewById(R.id.datePickerCancelButton).setOnClickListener(v -> listener.onCancel());
    }
}
