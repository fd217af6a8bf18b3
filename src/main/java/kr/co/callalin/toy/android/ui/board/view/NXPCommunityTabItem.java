package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.callalin.npaccount.R;

/** A tab of the community (layout nxp_community_tab_item): its icon, and a badge with a count above 0. */
public class NXPCommunityTabItem extends FrameLayout {
    public NXPCommunityTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconResource(int resId) {
        ((ImageView) findViewById(R.id.tabIcon)).setImageResource(resId);
    }

    /** Counts above 99 show as "99+". */
    public void setCount(int count) {
        TextView badge = findViewById(R.id.tabCount);
        badge.setText(count > 99 ? "99+" : String.valueOf(count));
        badge.setVisibility(count > 0 ? VISIBLE : GONE);
    }
}
