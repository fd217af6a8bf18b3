package kr.co.callalin.mdev.android.view.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that swallows repeated clicks: a click that follows the last accepted one within
 * the interval is dropped, so a double tap runs the action once.
 */
public abstract class NXClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 500;

    private long lastClickTime = -MIN_CLICK_INTERVAL;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSwallowClick(v);
    }

    protected abstract void onSwallowClick(View v);
}
