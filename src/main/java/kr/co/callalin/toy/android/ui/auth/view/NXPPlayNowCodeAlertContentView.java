/*
 * Fills an inflated alert layout by id. Each text setter writes one TextView or Button, and each
 * listener setter wraps a Runnable in a click listener that ignores the clicked view.
 * updateLayoutParams switches the buttons' container between a row and a column. The caller passes
 * the orientation, so the method has to be called again after a rotation for the buttons to
 * follow.
 */
package kr.co.callalin.toy.android.ui.auth.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

/**
 * The PlayNow code alert's contents: three lines of text, a button that shows the code, and the
 * alert's two buttons (side by side in landscape, stacked in portrait).
 */
public class NXPPlayNowCodeAlertContentView extends LinearLayout {
    public NXPPlayNowCodeAlertContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowPlayNowCodeButtonClickListener(Runnable listener) {
        // The Runnable is captured as given; a null one fails only when the button is clicked.
        findViewById(R.id.play_now_code_show_btn).setOnClickListener(v -> listener.run());
    }

    public void setPositiveButtonClickListener(Runnable listener) {
        findViewById(R.id.play_now_code_positive_btn).setOnClickListener(v -> listener.run());
    }

    public void setNegativeButtonClickListener(Runnable listener) {
        findViewById(R.id.play_now_code_negative_btn).setOnClickListener(v -> listener.run());
    }

    public void setPositiveButtonText(String text) {
        ((Button) findViewById(R.id.play_now_code_positive_btn)).setText(text);
    }

    public void setNegativeButtonText(String text) {
        ((Button) findViewById(R.id.play_now_code_negative_btn)).setText(text);
    }

    public void setLine1Text(String text) {
        ((TextView) findViewById(R.id.play_now_code_line1)).setText(text);
    }

    public void setLine2Text(String text) {
        ((TextView) findViewById(R.id.play_now_code_line2)).setText(text);
    }

    public void setLine3Text(String text) {
        ((TextView) findViewById(R.id.play_now_code_line3)).setText(text);
    }

    public void updateLayoutParams(int orientation) {
        LinearLayout buttons = findViewById(R.id.play_now_code_buttons);
        // Only landscape gives a horizontal row; portrait and any other orientation value stack
        // the buttons.
        buttons.setOrientation(orientation == Configuration.ORIENTATION_LANDSCAPE ? HORIZONTAL : VERTICAL);
    }
}
