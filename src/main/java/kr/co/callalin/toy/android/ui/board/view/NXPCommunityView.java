package kr.co.callalin.toy.android.ui.board.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import java.util.HashMap;
import java.util.List;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.toy.android.ui.board.NXPCommunityDialog.NXPCommunityTab;
import kr.co.callalin.toy.android.ui.common.view.NXPTabBar;

/**
 * The community screen (layouts nxp_community_view, nxp_community_land_view): the adapter's tabs, the
 * selected tab's content, a close button, the batch notice (a button opens it over the home tab), and the
 * maintenance notice in place of all tabs while the community is in maintenance.
 */
public class NXPCommunityView extends LinearLayout {
    public interface NXPCommunityViewAdapter {
        List<NXPCommunityTab> getTabList();

        View getTabView(NXPCommunityTab communityTab);

        View getContentView(NXPCommunityTab communityTab);

        int getTabIndex(NXPCommunityTab communityTab);
    }

    private NXPCommunityViewAdapter adapter;
    private NXPTabBar.OnTabSelectedListener onTabSelectedListener;

    public NXPCommunityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private NXPTabBar tabBar() {
        return findViewById(R.id.communityTabBar);
    }

    private ViewGroup contents() {
        return findViewById(R.id.communityContent);
    }

    private NXPBatchNoticeView batchNoticeView() {
        return findViewById(R.id.communityBatchNotice);
    }

    private View batchNoticeButton() {
        return findViewById(R.id.batchNoticeBtn);
    }

    /** With info (its "date" and "content"), the maintenance notice shows over the tabs; without, it hides. */
    public void setMaintenanceView(HashMap<String, String> maintenanceInfo, int orientation) {
        View maintenanceView = findViewById(R.id.maintenanceView);
        if (maintenanceInfo == null) {
            maintenanceView.setVisibility(GONE);
            return;
        }
        ((TextView) findViewById(R.id.maintenanceDate)).setText(maintenanceInfo.get("date"));
        ((TextView) findViewById(R.id.maintenanceContent)).setText(maintenanceInfo.get("content"));
        maintenanceView.setVisibility(VISIBLE);
    }

    /** The button shows when a notice exists and the home tab (or none yet) is selected; the notice shows when activated. */
    public void setBatchNotice(boolean isExist, boolean isActivate, NXPCommunityTab selectedTab) {
        boolean onHome = selectedTab == null || selectedTab == NXPCommunityTab.HOME;
        setBatchNoticeVisible(isExist && isActivate ? VISIBLE : GONE);
        setBatchNoticeButtonVisible(isExist && onHome && !isActivate ? VISIBLE : GONE);
        batchNoticeButton().setOnClickListener(v -> {
            setBatchNoticeVisible(VISIBLE);
            setBatchNoticeButtonVisible(GONE);
        });
    }

    public void loadBatchNoticeUrl(String communityId) {
        batchNoticeView().loadUrl(NXBoardManager.getInstance().getBatchNoticeUri("community", communityId));
    }

    /** The notice's close button hides it; other pages it links to open in the SDK's web view. */
    public void setBatchNoticeViewClient(Activity activity, String communityId) {
        NXPBatchNoticeView view = batchNoticeView();
        String noticeUrl = NXBoardManager.getInstance().getBatchNoticeUri("community", communityId).toString();
        view.setOnCloseListener(v -> {
            setBatchNoticeVisible(GONE);
            setBatchNoticeButtonVisible(VISIBLE);
        });
        view.setHandler((webView, url) -> {
            if (activity == null || url.equals(noticeUrl)) {
                return false;
            }
            NPAccount.getInstance(activity).showWeb(activity, new NXPWebInfo(url), null);
            return true;
        });
    }

    public boolean isBatchNoticeActivate() {
        return batchNoticeView().getVisibility() == VISIBLE;
    }

    public void setBatchNoticeButtonVisible(int visibility) {
        batchNoticeButton().setVisibility(visibility);
    }

    public void setBatchNoticeVisible(int visibility) {
        batchNoticeView().setVisibility(visibility);
    }

    public void setOnClickCloseListener(Runnable listener) {
        findViewById(R.id.communityCloseBtn).setOnClickListener(v -> listener.run());
    }

    /**
     * Builds a tab for each of the adapter's tabs, and has the adapter make each tab's content, so a page link
     * can open its page before its tab was selected; null leaves the tab bar empty.
     */
    public void setAdapter(NXPCommunityViewAdapter adapter) {
        this.adapter = adapter;
        NXPTabBar tabBar = tabBar();
        tabBar.removeAllTabs();
        if (adapter == null) {
            tabBar.setOnTabSelectedListener(null);
            return;
        }
        for (NXPCommunityTab tab : adapter.getTabList()) {
            tabBar.addTab(adapter.getTabView(tab), tab);
            adapter.getContentView(tab);
        }
        tabBar.setOnTabSelectedListener(new NXPTabBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(NXPTabBar.Tab tab, NXPCommunityTab communityTab, boolean fromUser) {
                showContent(communityTab);
                if (onTabSelectedListener != null) {
                    onTabSelectedListener.onTabSelected(tab, communityTab, fromUser);
                }
            }

            @Override
            public void onTabReselected(NXPTabBar.Tab tab, NXPCommunityTab communityTab, boolean fromUser) {
                if (onTabSelectedListener != null) {
                    onTabSelectedListener.onTabReselected(tab, communityTab, fromUser);
                }
            }

            @Override
            public void onTabUnselected(NXPTabBar.Tab tab, NXPCommunityTab communityTab, boolean fromUser) {
                if (onTabSelectedListener != null) {
                    onTabSelectedListener.onTabUnselected(tab, communityTab, fromUser);
                }
            }
        });
    }

    /** The tab's content view shows (added on first use); the others hide. */
    private void showContent(NXPCommunityTab communityTab) {
        View content = adapter == null ? null : adapter.getContentView(communityTab);
        ViewGroup contents = contents();
        if (content != null && content.getParent() != contents) {
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            contents.addView(content);
        }
        for (int i = 0; i < contents.getChildCount(); i++) {
            View child = contents.getChildAt(i);
            child.setVisibility(child == content ? VISIBLE : GONE);
        }
    }

    public void removeAllContentViews() {
        contents().removeAllViews();
    }

    public void setOnTabSelectedListener(NXPTabBar.OnTabSelectedListener listener) {
        onTabSelectedListener = listener;
    }

    public NXPCommunityTab getSelectedTab() {
        return tabBar().getSelectedTab();
    }

    public void setSelectedTab(NXPCommunityTab communityTab) {
        tabBar().setSelectedTab(communityTab);
    }

    public NXPTabBar.Tab getTab(NXPCommunityTab communityTab) {
        return tabBar().getTab(communityTab);
    }
}
