package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import kr.co.callalin.npaccount.board.result.NXToyGetCommunityResult;

/** The community's home tab, inflated from a layout: it sets itself up in initView once its children exist. */
public abstract class NXPCommunityHomeViewBase extends FrameLayout {
    public NXPCommunityHomeViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    protected abstract void initView();

    public abstract void setCommunityInfo(NXToyGetCommunityResult communityInfo);

    public abstract void setBannerListener(NXPCommunityBannerListener listener);

    public abstract void setThreadListener(NXPCommunityThreadListener listener);
}
