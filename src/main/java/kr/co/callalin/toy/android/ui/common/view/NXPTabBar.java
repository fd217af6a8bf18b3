/*
 * Keeps the tabs, each pairing a view with a community tab value, in the order they were added,
 * and tracks the selected one. A tap on a tab's view and setSelectedTab both go through select,
 * which updates the views' selected state and tells the single listener about reselect, unselect
 * and select. removeAllTabs clears the list, the selection and the child views together, so no
 * stale tab can still be found.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.toy.android.ui.board.NXPCommunityDialog.NXPCommunityTab;

/**
 * The community's row (or column) of tabs: one tab selected at a time, its view marked selected; a tap
 * selects a tab (fromUser true), as setSelectedTab does from code (fromUser false).
 */
public class NXPTabBar extends LinearLayout {
    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab, NXPCommunityTab communityTab, boolean fromUser);

        void onTabReselected(Tab tab, NXPCommunityTab communityTab, boolean fromUser);

        void onTabUnselected(Tab tab, NXPCommunityTab communityTab, boolean fromUser);
    }

    public static class Tab {
        private final View view;
        private final NXPCommunityTab communityTab;

        Tab(View view, NXPCommunityTab communityTab) {
            this.view = view;
            this.communityTab = communityTab;
        }

        public View getView() {
            return view;
        }
    }

    /**
     * Kept in step with the child views: addTab appends to both and removeAllTabs empties both.
     */
    private final List<Tab> tabs = new ArrayList<>();
    private Tab selectedTab;
    private OnTabSelectedListener listener;

    public NXPTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public void removeAllTabs() {
        tabs.clear();
        // Cleared without any callback, so the listener hears no onTabUnselected for the tab that
        // was selected.
        selectedTab = null;
        removeAllViews();
    }

    public void addTab(View view, NXPCommunityTab communityTab) {
        Tab tab = new Tab(view, communityTab);
        tabs.add(tab);
        // The lambda captures this Tab, so a tap selects it regardless of how many tabs are added
        // later.
        view.setOnClickListener(v -> select(tab, true));
        addView(view);
    }

    public Tab getTab(NXPCommunityTab communityTab) {
        for (Tab tab : tabs) {
            // Compared by identity. If two tabs share a value, the first added is returned, and
            // the other can be selected only by a tap.
            if (tab.communityTab == communityTab) {
                return tab;
            }
        }
        return null;
    }

    public NXPCommunityTab getSelectedTab() {
        return selectedTab == null ? null : selectedTab.communityTab;
    }

    public void setSelectedTab(NXPCommunityTab communityTab) {
        Tab tab = getTab(communityTab);
        // An unknown value, or any value after removeAllTabs, is ignored and triggers no callback.
        if (tab != null) {
            select(tab, false);
        }
    }

    private void select(Tab tab, boolean fromUser) {
        Tab previous = selectedTab;
        // Selecting the current tab again reports only onTabReselected and leaves every view's
        // selected state as it is.
        if (previous == tab) {
            if (listener != null) {
                listener.onTabReselected(tab, tab.communityTab, fromUser);
            }
            return;
        }
        // Switching from tab A to tab B first deselects A's view and fires onTabUnselected(A),
        // then selects B's view and fires onTabSelected(B). selectedTab already points to B during
        // both callbacks.
        selectedTab = tab;
        if (previous != null) {
            previous.view.setSelected(false);
            if (listener != null) {
                listener.onTabUnselected(previous, previous.communityTab, fromUser);
            }
        }
        tab.view.setSelected(true);
        if (listener != null) {
            listener.onTabSelected(tab, tab.communityTab, fromUser);
        }
    }
}
