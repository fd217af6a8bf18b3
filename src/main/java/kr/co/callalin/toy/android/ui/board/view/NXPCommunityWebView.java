/*
 * Ties an NXPWebView's page loading to the community dialog's progress indicator. The listener set
 * in the constructor shows progress when a page starts loading and hides it when the page finishes
 * or fails, so an error also takes the indicator down.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.app.Activity;

import com.callalin.platform.ui.model.NUIError;
import com.callalin.platform.ui.web.interfaces.NUIWebViewListener;

import kr.co.callalin.npaccount.board.result.NXToyGetCommunityResult;
import kr.co.callalin.toy.android.ui.board.NXPCommunityDialog;
import kr.co.callalin.toy.android.ui.web.NXPWebView;

/** A web tab of the community (board, profile, alarm): the dialog's progress shows while a page loads. */
public class NXPCommunityWebView extends NXPWebView {
    public NXPCommunityWebView(Activity activity, NXToyGetCommunityResult communityInfo, NXPCommunityDialog dialog) {
        super(activity);
        getWebViewClient().setWebViewListener(new NUIWebViewListener() {
            @Override
            public void onStartedLoading(String url) {
                dialog.showProgressDialog();
            }

            @Override
            public void onFinishedLoading(String url) {
                dialog.dismissProgressDialog();
            }

            @Override
            public void onReceivedError(String url, NUIError result) {
                dialog.dismissProgressDialog();
            }
        });
    }
}
