/*
 * Holds the icon and title views of one base-plate item and sets their contents. initView finds
 * both views by id, and both setters use those fields, so they work only after initView has run on
 * a view that contains those ids.
 */
package kr.co.callalin.toy.android.ui.baseplate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

/**
 * One recipe button of the base plate (nxp_baseplate_view_item): its icon above its title.
 */
public class NXPBasePlateItem extends NXPLinearLayout {
    /**
     * Null until initView assigns it.
     */
    private ImageView iconView;
    private TextView titleView;

    public NXPBasePlateItem(Context context) {
        super(context);
    }

    public NXPBasePlateItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        iconView = findViewById(R.id.icon);
        titleView = findViewById(R.id.title);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setIconResource(int resId) {
        iconView.setImageResource(resId);
    }
}
