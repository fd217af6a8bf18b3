/*
 * Base for ConstraintLayout views whose children come from XML. onFinishInflate runs the
 * subclass's initView after the children are added, so findViewById lookups there find them.
 */
package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/** A ConstraintLayout that looks up its child views in initView, once it is inflated. */
public abstract class NXPConstraintLayout extends ConstraintLayout {
    public NXPConstraintLayout(Context context) {
        super(context);
    }

    public NXPConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Called after super so the inflated children are already attached.
        initView();
    }

    protected abstract void initView();
}
