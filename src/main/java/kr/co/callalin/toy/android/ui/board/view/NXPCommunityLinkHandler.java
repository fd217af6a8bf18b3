package kr.co.callalin.toy.android.ui.board.view;

import android.app.Activity;
import android.net.Uri;

import java.util.HashMap;

import kr.co.callalin.toy.android.ui.board.NXPCommunityDialog;
import kr.co.callalin.toy.listener.NPListener;

/** Opens the community's links: a browser, a community page with its query, custom tabs, the fail page, a tab. */
public interface NXPCommunityLinkHandler {
    void openBrowser(Uri uri);

    void handlePage(String path, HashMap<String, Object> queryMap);

    void showCustomTabs(Activity activity, String url, NPListener leaveListener);

    void showFailPage(HashMap<String, Object> queryMap);

    void changeTab(NXPCommunityDialog.NXPCommunityTab communityTab);
}
