/*
 * Fills and sizes the scroll view with id play_now_code_alert_scroll_view inside the inflated
 * frame. setScrollViewContents swaps in one child, and updateLayoutParams fixes the scroll view's
 * width in pixels as a share of the display width for the given orientation. The width does not
 * follow a rotation by itself, so it must be called again with the new orientation.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.callalin.npaccount.R;

/**
 * The PlayNow code alert's frame: its contents scroll, and it takes a narrower share of the screen
 * in landscape.
 */
public class NXPPlayNowCodeAlertView extends FrameLayout {
    public NXPPlayNowCodeAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewContents(View contents) {
        ScrollView scrollView = findViewById(R.id.play_now_code_alert_scroll_view);
        // A ScrollView holds a single direct child, so the old contents are removed before the new
        // ones are added.
        scrollView.removeAllViews();
        scrollView.addView(contents);
    }

    public void updateLayoutParams(int orientation) {
        View scrollView = findViewById(R.id.play_now_code_alert_scroll_view);
        // On a display 1080 pixels wide, landscape gives a width of 648 pixels and any other
        // orientation gives 972; the cast below truncates any fraction.
        float share = orientation == Configuration.ORIENTATION_LANDSCAPE ? 0.6f : 0.9f;
        ViewGroup.LayoutParams params = scrollView.getLayoutParams();
        params.width = (int) (getResources().getDisplayMetrics().widthPixels * share);
        scrollView.setLayoutParams(params);
    }
}
