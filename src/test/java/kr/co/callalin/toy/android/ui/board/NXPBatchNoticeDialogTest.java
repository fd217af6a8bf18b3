/*
 * Robolectric test that shows the batch notice dialog in a bare Activity and checks that its
 * WebView loaded the URI built by NXBoardManager. It then clicks the close button and checks that
 * the close listener got "batch_notice" as the screen name and that the fragment is leaving the
 * Activity.
 */
package kr.co.callalin.toy.android.ui.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.callalin.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.board.NXBoardManager;

@RunWith(RobolectricTestRunner.class)
public class NXPBatchNoticeDialogTest {
    @Test
    public void showsTheBatchNoticePageAndReportsItsClose() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> closed = new ArrayList<>();
        NXPBatchNoticeDialog dialog = NXPBatchNoticeDialog.newInstance();
        dialog.setOnCloseListener(result -> closed.add(result.screenName));
        dialog.showDialog(activity, NXPBatchNoticeDialog.TAG);
        // Idling the main looper runs the queued fragment transaction, so getDialog() below is
        // non-null.
        shadowOf(Looper.getMainLooper()).idle();

        View root = dialog.getDialog().getWindow().getDecorView();
        WebView web = root.findViewById(R.id.batchNoticeWebView);
        // The expected URL comes from the same builder the dialog uses, here with both arguments
        // null.
        assertEquals(NXBoardManager.getInstance().getBatchNoticeUri(null, null).toString(), shadowOf(web).getLastLoadedUrl());

        root.findViewById(R.id.closeBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("batch_notice"), closed);
        // Dismissal may still be in progress or already done after idling, so either state passes.
        assertTrue(dialog.isRemoving() || !dialog.isAdded());
    }
}
