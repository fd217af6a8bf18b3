/*
 * Gives a list row one checked-change listener on its switch, installed in onFinishInflate, which
 * forwards changes with the row's position. setChecked raises the binding flag around its own
 * change of the switch, so state set from code stays silent. setPosition supplies the position
 * that travels with each reported change, and setEnabled keeps the row and its switch enabled
 * together.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

/**
 * A list row with a title and a switch (layouts nxp_simple_list_view_switch(compat)_item). Only the user's
 * changes of the switch reach the listener, with the row's position.
 */
public class NXPSimpleListSwitchItem extends LinearLayout {

    public interface CheckedChangedListener {
        void onCheckedChanged(CompoundButton v, boolean isChecked, int position);
    }

    private CheckedChangedListener listener;
    /**
     * Stays -1 until setPosition is called, so a change reported before then carries -1.
     */
    private int position = -1;
    private boolean binding;

    public NXPSimpleListSwitchItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        switchButton().setOnCheckedChangeListener((button, isChecked) -> {
            // binding is true only inside setChecked; with no listener set, the change is simply
            // dropped.
            if (!binding && listener != null) {
                listener.onCheckedChanged(button, isChecked, position);
            }
        });
    }

    private CompoundButton switchButton() {
        return findViewById(R.id.listItemSwitch);
    }

    public void setOnCheckedChangeListener(CheckedChangedListener listener) {
        this.listener = listener;
    }

    public void setText(String text) {
        ((TextView) findViewById(R.id.listItemText)).setText(text);
    }

    public void setChecked(boolean checked) {
        // Set before and cleared after because CompoundButton.setChecked calls its checked-change
        // listener synchronously when the state actually changes.
        binding = true;
        switchButton().setChecked(checked);
        binding = false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // View.setEnabled does not pass the state down to child views, so the switch is set
        // separately.
        switchButton().setEnabled(enabled);
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
