package kr.co.callalin.toy.android.ui.board.view;

/** A tab's content view of the community that lays itself out for the screen orientation. */
public interface NXPCommunityContentView {
    void setScreenOrientation(int orientation);
}
