/*
 * Gives alert content views one set of setters for title, header, message, footer, scrolling,
 * message height and two buttons, plus a fixed setup point. When a layout whose root is a subclass
 * finishes inflating, onFinishInflate calls initView, where the subclass can look up its children.
 * Callers then fill the alert through these setters without knowing the subclass's layout.
 */
package kr.co.callalin.toy.android.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * An alert's content view, inflated from a layout whose root is the subclass: initView binds the
 * children once inflation is done.
 */
public abstract class NXPAlertViewBase extends LinearLayout {
    public NXPAlertViewBase(Context context) {
        super(context);
    }

    public NXPAlertViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPAlertViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initView runs after super.onFinishInflate, once the inflater has added every child from
        // the layout; a subclass built with new instead of inflated never reaches this call, so
        // its initView never runs.
        initView();
    }

    protected abstract void initView();

    public abstract void setTitle(String title);

    public abstract void setHeader(String headerText);

    public abstract void setMessage(String msg);

    public abstract void setFooter(String footer);

    public abstract void setScrollable(boolean isScrollable);

    public abstract void setMessageMaxHeight(int maxHeightOfMessageView);

    public abstract void setNegativeButtonText(String txt);

    public abstract void setNegativeButtonClickListener(OnClickListener btnListener);

    public abstract void setPositiveButtonText(String txt);

    public abstract void setPositiveButtonClickListener(OnClickListener btnListener);
}
