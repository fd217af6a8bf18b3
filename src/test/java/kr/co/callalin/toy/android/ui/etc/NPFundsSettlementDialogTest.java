/*
 * Robolectric tests of the funds-settlement dialog, run after GameServerStandIn.start() and signIn
 * for user "7004". setUp builds the dialog with an item name, a price and one policy term, points
 * its result listener at an AtomicReference and shows it. dialogView polls for a dialog fragment
 * by tag. enterBirthday picks a year and month in the date picker, checks the label and accepts
 * the confirmation alert. Depending on the stored birthday and the session, the flow goes on to an
 * adult confirm dialog, to a minor's item-and-terms dialog, or stays open with a toast until it is
 * closed.
 */
package kr.co.callalin.toy.android.ui.etc;

import static com.callalin.core.requestpostman.PostmanTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.npaccount.R;
import com.callalin.server.GameServerStandIn;
import com.callalin.server.PolicyEndpoints;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/** The Japan funds-settlement check: birth year and month picked, stored at the toy server, then the confirmation it asks for. */
@RunWith(RobolectricTestRunner.class)
public class NPFundsSettlementDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The result arrives through a listener, possibly after server work, so awaitResult polls this
     * reference.
     */
    private final AtomicReference<NXToyResult> result = new AtomicReference<>();

    @Before
    public void setUp() {
        GameServerStandIn.start();
        signIn(4, "7004", "token-f");
        // The term's title is what the minor's confirm dialog lists; its id is 12.
        NXToyTerm term = new NXToyTerm();
        term.title = "Payment terms";
        term.termID = 12;
        // newInsatnce is the factory as named; "Gem" and "120 JPY" are the item and price the
        // dialogs show.
        NPFundsSettlementDialog dialog = NPFundsSettlementDialog.newInsatnce(activity, "Gem", "120 JPY");
        dialog.setPolicyTerms(Collections.singletonList(term));
        dialog.setResultListener(result::set);
        dialog.showDialog(activity, NPFundsSettlementDialog.TAG);
    }

    private View dialogView(String tag) throws InterruptedException {
        DialogFragment dialog = null;
        // Up to 500 rounds of 10 ms: each idles the looper and commits pending fragment
        // transactions, and the loop ends once the fragment exists and has created its Dialog.
        for (int i = 0; i < 500 && (dialog == null || dialog.getDialog() == null); i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            activity.getFragmentManager().executePendingTransactions();
            dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        }
        // If the fragment never showed, dialog is still null here and this throws.
        return dialog.getDialog().getWindow().getDecorView();
    }

    /** Picks the birth year and month and confirms them in the alert. */
    private void enterBirthday(View view, int year, int month) throws InterruptedException {
        view.findViewById(R.id.settlementFundBirthDay).performClick();
        // The birthday field opens a separate date picker fragment tagged "NXPDatePickerDialog".
        View picker = dialogView("NXPDatePickerDialog");
        ((NumberPicker) picker.findViewById(R.id.datePickerYear)).setValue(year);
        ((NumberPicker) picker.findViewById(R.id.datePickerMonth)).setValue(month);
        picker.findViewById(R.id.datePickerConfirmButton).performClick();
        // The label joins year, 年, month and 月 with no padding, e.g. 1990 and 5 give "1990年5月".
        assertEquals(year + "年" + month + "月", ((TextView) view.findViewById(R.id.settlementFundBirthDay)).getText().toString());
        // The confirm button starts disabled (asserted before this call in the adult test) and is
        // enabled once a birthday is picked.
        assertTrue(view.findViewById(R.id.settlementFundConfirmButton).isEnabled());
        view.findViewById(R.id.settlementFundConfirmButton).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The positive button of the latest AlertDialog accepts the birthday confirmation, which
        // sends it on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private NXToyResult awaitResult() throws InterruptedException {
        // Same 500 × 10 ms polling as dialogView, ending early once the listener has set a result.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    @Test
    public void adultConfirmsTheSettlementAfterTheBirthdayIsStored() throws InterruptedException {
        View view = dialogView(NPFundsSettlementDialog.TAG);
        assertFalse(view.findViewById(R.id.settlementFundConfirmButton).isEnabled());
        enterBirthday(view, 1990, 5);
        // An adult birthday leads to the "NPSettlementFundConfirmDialog", whose confirm button
        // finishes with success.
        dialogView("NPSettlementFundConfirmDialog").findViewById(R.id.settlementFundConfirmButton).performClick();
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), awaitResult().errorCode);
        // Stored under the user id as year and month run together: 1990 and 5 give "19905".
        assertEquals("19905", PolicyEndpoints.BIRTHDAYS.get("7004"));
    }

    @Test
    public void minorConfirmsTheItemWithItsTerms() throws InterruptedException {
        // A year ten years before the current one takes the minor's path; the month is January.
        enterBirthday(dialogView(NPFundsSettlementDialog.TAG), Calendar.getInstance().get(Calendar.YEAR) - 10, 1);
        View confirm = dialogView("NPFundsSettlementItemConfirmDialog");
        // The item line prefixes the item name with アイテム：.
        assertEquals("アイテム：Gem", ((TextView) confirm.findViewById(R.id.settlementFundItemName)).getText().toString());
        // The terms container's first child shows the title of the single term set in setUp.
        assertEquals("Payment terms", ((TextView) ((android.view.ViewGroup) confirm.findViewById(R.id.settlementFundTerms)).getChildAt(0)).getText().toString());
        confirm.findViewById(R.id.settlementFundConfirmButton).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        NXToyResult confirmed = awaitResult();
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), confirmed.errorCode);
        // A minor's confirmed result carries the GetPolicyList request tag.
        assertEquals(NXToyRequestTag.GetPolicyList.getValue(), confirmed.requestTag);
    }

    @Test
    public void refusedBirthdayKeepsTheDialogAndCloseCancels() throws InterruptedException {
        // With the session's user cleared, storing the birthday fails with the toast checked below
        // and the dialog stays open.
        NXToySessionManager.getInstance().onUpdateUser(null);
        View view = dialogView(NPFundsSettlementDialog.TAG);
        enterBirthday(view, 1990, 5);
        // Polls until a toast has been shown, for at most 500 × 10 ms.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("auth not valid", ShadowToast.getTextOfLatestToast());
        // The refusal leaves the result unset, so the flow has not finished.
        assertNull(result.get());

        view.findViewById(R.id.settlementFundCloseButton).performClick();
        // Closing reports SETTLEMENT_FUND_USER_CANCELED straight away, with no looper idle needed.
        assertEquals(NXToyErrorCode.SETTLEMENT_FUND_USER_CANCELED.getCode(), result.get().errorCode);
        assertEquals(NXToyRequestTag.GetPolicyList.getValue(), result.get().requestTag);
    }
}
