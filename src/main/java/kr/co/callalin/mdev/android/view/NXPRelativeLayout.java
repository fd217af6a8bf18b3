/*
 * Base for RelativeLayout views filled from XML. The subclass's initView runs from
 * onFinishInflate, once the children exist, so its findViewById calls succeed.
 */
package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.RelativeLayout;

/** A RelativeLayout whose subclass looks up its children in initView, once they are inflated. */
public abstract class NXPRelativeLayout extends RelativeLayout {
    public NXPRelativeLayout(Context context) {
        super(context);
    }

    public NXPRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after super, when inflation is complete.
        initView();
    }

    protected abstract void initView();
}
