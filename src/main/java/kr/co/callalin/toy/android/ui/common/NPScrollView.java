/*
 * Lets a ScrollView's touch handling be switched off while the app runs.
 */
package kr.co.callalin.toy.android.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView whose scrolling can be turned off: it then takes no touch.
 */
public class NPScrollView extends ScrollView {
    /**
     * Starts on, so the view acts as a plain ScrollView until it is disabled.
     */
    private boolean scrollEnabled = true;

    public NPScrollView(Context context) {
        super(context);
    }

    public NPScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When off, it never intercepts, so children still get their touches.
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false here leaves the event unconsumed, so it causes no scrolling.
        return scrollEnabled && super.onTouchEvent(ev);
    }
}
