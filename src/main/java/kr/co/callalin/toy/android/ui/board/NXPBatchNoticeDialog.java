/*
 * Full-screen dialog that shows the batch notice page in an NXPBatchNoticeView. onActivityCreated
 * loads the URI from NXBoardManager, sizes the view for the current orientation and installs a URL
 * handler. That handler leaves the notice URL itself to the view and opens any other URL through
 * NPAccount.showWeb. The view's close action dismisses the dialog, and dismissAllowingStateLoss
 * then reports a close result carrying screenName to the registered listener.
 */
package kr.co.callalin.toy.android.ui.board;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.board.view.NXPBatchNoticeView;

public class NXPBatchNoticeDialog extends NPDialogBase {
    public static final String TAG = "NXPBatchNoticeDialog";

    public static final String screenName = "batch_notice";

    private NXPBatchNoticeView batchNoticeView;

    private NPCloseListener closeListener;

    public static NXPBatchNoticeDialog newInstance(){
        NXPBatchNoticeDialog dialog = new NXPBatchNoticeDialog();

        Bundle args = new Bundle();
        // The full-screen theme is passed in the arguments bundle under the "android:theme" key.
        args.putInt("android:theme", R.style.ToyDialogThemeFullScreen);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public View createView() {
        batchNoticeView = (NXPBatchNoticeView)LayoutInflater.from(applicationContext).inflate(R.layout.nxp_batch_notice, null);
        return batchNoticeView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Requested with both arguments null; the same Uri is the page that gets loaded and the
        // value the handler compares against.
        final Uri nxLog = NXBoardManager.getInstance().getBatchNoticeUri(null, null);
        batchNoticeView.loadUrl(nxLog);
        updateLayoutParams(getResources().getConfiguration().orientation);

        batchNoticeView.setOnCloseListener(view -> dismissAllowingStateLoss());

        // Returns false for a null view, for the notice URL itself or when the dialog has no
        // activity; any other URL is opened through NPAccount.showWeb and returns true.
        batchNoticeView.setHandler((view, url) -> {

            if(view == null) {
                return false;
            }

            // An exact string comparison, so a URL that differs only in case or by a trailing
            // slash counts as another page.
            if(url.equals(nxLog.toString())) {
                return false;
            }

            if(getActivity() == null) {
                return false;
            }

            NXPWebInfo webInfo = new NXPWebInfo(url);
            NPAccount.getInstance(getActivity()).showWeb(getActivity(), webInfo, null);

            return true;
        });

    }

    /**
     * Must be set before dismissal for the close result to be delivered.
     */
    public void setOnCloseListener(NPCloseListener listener) {
        this.closeListener = listener;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int newOrientation = newConfig.orientation;
        // Applies the new orientation to the view's layout on each configuration change.
        updateLayoutParams(newOrientation);
    }

    private void updateLayoutParams(int orientation) {
        batchNoticeView.updateLayoutParams(orientation);
    }

    @Override
    public void dismissAllowingStateLoss() {
        // The close result is sent only through this method, which is also the one the view's
        // close action calls.
        super.dismissAllowingStateLoss();

        if(closeListener != null) {
            final NXToyCloseResult closeResult = new NXToyCloseResult();
            closeResult.screenName = screenName;
            closeListener.onClose(closeResult);
        }
    }
}
