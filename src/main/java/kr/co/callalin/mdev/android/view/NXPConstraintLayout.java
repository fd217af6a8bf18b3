package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/** A ConstraintLayout whose subclass looks up its children in initView, once they are inflated. */
public abstract class NXPConstraintLayout extends ConstraintLayout {
    public NXPConstraintLayout(Context context) {
        super(context);
    }

    public NXPConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPConstraintLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    protected abstract void initView();
}
