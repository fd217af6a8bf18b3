package kr.co.callalin.toy.android.ui.board.view;

import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;

/** Told of a click on a banner of the community home. */
public interface NXPCommunityBannerListener {
    void onClickBanner(NXToyCommunityBanner banner);
}
