package kr.co.callalin.toy.android.ui.board.view;

import android.app.Activity;

/** Told that the user confirmed moving to the community of another region. */
public interface NXPCommunityRegionChangeListener {
    void onRegionChange(Activity activity, long communityId);
}
