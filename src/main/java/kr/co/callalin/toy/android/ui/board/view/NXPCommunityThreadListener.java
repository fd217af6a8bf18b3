package kr.co.callalin.toy.android.ui.board.view;

import kr.co.callalin.npaccount.board.result.model.NXToyCommunityThread;

/** Told of a click on a thread of the community home. */
public interface NXPCommunityThreadListener {
    void onClickThread(NXToyCommunityThread thread);
}
