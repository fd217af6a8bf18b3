/*
 * Fills the home tab from a community result, showing each item as a text row: place1 banners go
 * into the flipper, place2 banners into the sub layout and place3 threads into the thread list.
 * setCommunityInfo rebuilds all three lists on each call and clears earlier rows first. The click
 * handlers read the listener fields only when clicked, so listeners set after the rows exist still
 * get the clicks. resume and pause start and stop the flipper's rolling.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.callalin.core_ktx.core.networking.rpcs.community.model.NXPCommunityThread;
import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.npaccount.board.result.NXToyGetCommunityResult;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityHome;
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityThread;

/**
 * The community's home tab for the home types other than TYPE4 (layout nxp_community_home_view): the
 * first place's banners rolling while the home is resumed, the second place's banners and the third
 * place's threads; a click goes to the banner or thread listener.
 */
public class NXPCommunityHomeView extends NXPCommunityHomeViewBase {
    private NXPCommunityBannerListener bannerListener;
    private NXPCommunityThreadListener threadListener;

    public NXPCommunityHomeView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * Nothing to look up at inflation; each child is found by id when data arrives.
     */
    @Override
    protected void initView() {
    }

    @Override
    public void setCommunityInfo(NXToyGetCommunityResult communityInfo) {
        // A null result or home leaves the rows from the last call in place.
        if (communityInfo == null || communityInfo.communityHome == null) return;
        NXToyCommunityHome home = communityInfo.communityHome;
        addBanners(findViewById(R.id.mainBannerFlipper), home.place1);
        addBanners(findViewById(R.id.subBannerLayout), home.place2);
        ViewGroup threads = findViewById(R.id.threadLayout);
        threads.removeAllViews();
        // The thread list was already cleared, so a home without place3 threads shows an empty
        // list while the banners above stay filled.
        if (home.place3 == null || home.place3.threads == null) return;
        for (NXPCommunityThread thread : home.place3.threads) {
            TextView row = row(thread.getTitle());
            row.setOnClickListener(v -> {
                if (threadListener == null) return;
                // The click turns the thread into the toy model the listener takes, copying only
                // id, type and title.
                NXToyCommunityThread toyThread = new NXToyCommunityThread();
                toyThread.threadId = thread.getThreadId();
                toyThread.threadType = thread.getThreadType();
                toyThread.title = thread.getTitle();
                threadListener.onClickThread(toyThread);
            });
            threads.addView(row);
        }
    }

    private void addBanners(ViewGroup layout, NXToyCommunityHome.NXToyCommunityHomePlace place) {
        // Cleared before the null checks, so a missing place empties its list rather than keeping
        // old banners.
        layout.removeAllViews();
        List<NXToyCommunityBanner> banners = place == null ? null : place.banners;
        if (banners == null) return;
        for (NXToyCommunityBanner banner : banners) {
            TextView item = row(banner.title);
            item.setOnClickListener(v -> {
                if (bannerListener != null) bannerListener.onClickBanner(banner);
            });
            layout.addView(item);
        }
    }

    private TextView row(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        // A minimum height of 40 dp converted to pixels: at density 2.0 this is 80 px.
        view.setMinHeight((int) (40 * getResources().getDisplayMetrics().density));
        return view;
    }

    @Override
    public void setBannerListener(NXPCommunityBannerListener listener) {
        bannerListener = listener;
    }

    @Override
    public void setThreadListener(NXPCommunityThreadListener listener) {
        threadListener = listener;
    }

    public void resume() {
        ((ViewFlipper) findViewById(R.id.mainBannerFlipper)).startFlipping();
    }

    public void pause() {
        ((ViewFlipper) findViewById(R.id.mainBannerFlipper)).stopFlipping();
    }
}
