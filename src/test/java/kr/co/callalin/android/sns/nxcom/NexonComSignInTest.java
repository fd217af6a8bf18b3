/*
 * Covers NXCOM sign-in through NXPNXComSignInDialog and the serial-number lookup of
 * NPGetNexonSNDialog, with accounts and passwords held in AccountEndpoints. Tests start a login or
 * lookup, get the dialog's view through shownView, fill it with submit and wait with idleUntil,
 * which idles the main looper between short sleeps. Sign-up paths open NXPWebDialog and finish by
 * feeding it a scheme URL. SerialNumber turns both lookup outcomes into one NXToyNexonSNResult so
 * a test can await either. The simple sign-up test changes the served service configuration and
 * restores it in a finally block.
 */
package kr.co.callalin.android.sns.nxcom;

import static com.callalin.core.requestpostman.PostmanTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.callalin.server.AccountEndpoints;
import com.callalin.server.GameServerStandIn;
import com.callalin.server.ServiceEndpoints;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.android.sns.nxcom.ui.NPGetNexonSNDialog;
import kr.co.callalin.android.sns.nxcom.ui.NXPNXComSignInDialog;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;
import kr.co.callalin.npaccount.auth.AccountTestSupportAccess;
import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;
import kr.co.callalin.npaccount.services.NXPService;

/** Nexon.com sign-in through its id/password dialog, and the Nexon SN lookup, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NexonComSignInTest {
    private static final int NXCOM = NXToyLoginType.LoginTypeNXCom.getValue();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void setUp() {
        GameServerStandIn.start();
        NXToySessionManager.getInstance().onUpdateUser(null);
        // Registers nx-user with password pw-9; a submit with any other password must be refused.
        AccountEndpoints.NEXON_PASSWORDS.put("nx-user", "pw-9");
    }

    /**
     * Idles the main looper and flushes fragment transactions first, so a dialog that was just
     * shown can be found. If no fragment has the tag, getView is called on null and throws
     * NullPointerException.
     */
    private View shownView(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        activity.getFragmentManager().executePendingTransactions();
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getView();
    }

    private static void submit(View form, String id, String password) {
        ((NXInputEditView) form.findViewById(R.id.etIdInput)).setText(id);
        ((NXInputEditView) form.findViewById(R.id.etPasswordInput)).setText(password);
        // The login button must be enabled once both fields hold text.
        assertTrue(form.findViewById(R.id.nploginLoginBtn).isEnabled());
        form.findViewById(R.id.nploginLoginBtn).performClick();
    }

    /**
     * Runs at most 500 passes of 10 ms and returns quietly on timeout, so the caller's next
     * assertion is what fails.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void signInDialogRefusesAWrongPasswordThenStoresTheSession() throws InterruptedException {
        AtomicReference<NXToyResult> result = new AtomicReference<>();
        NXToyAuthManager.getInstance().loginWithType(activity, NXCOM, result::set);
        View form = shownView(NXPNXComSignInDialog.TAG);
        // When reached through a plain login, the form shows its sign-up area; when reached
        // through the serial-number lookup, that area is hidden.
        assertEquals(View.VISIBLE, form.findViewById(R.id.signupLayout).getVisibility());

        submit(form, "nx-user", "wrong");
        // The password input's second child is its error text.
        TextView error = (TextView) ((NXInputEditView) form.findViewById(R.id.etPasswordInput)).getChildAt(1);
        idleUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("wrong id or password", error.getText().toString());
        // A refused password leaves the login callback unset.
        assertNull(result.get());

        submit(form, "nx-user", "pw-9");
        assertEquals(0, await(result).errorCode);
        assertEquals(NXCOM, NXToySessionManager.getInstance().getSession().getType());
        // The session's user id must be the guid the server stored under a key made of the NXCOM
        // value, a colon and the id.
        assertEquals(AccountEndpoints.USERS.get(NXCOM + ":nx-user").guid, NXToySessionManager.getInstance().getSession().getUserId());
    }

    @Test
    public void signUpPageHandsTheNewIdToTheForm() {
        NXToyAuthManager.getInstance().loginWithType(activity, NXCOM, result -> { });
        View form = shownView(NXPNXComSignInDialog.TAG);
        form.findViewById(R.id.nploginJoinBtn).performClick();
        shownView("NXPWebDialog");
        NXPWebDialog page = (NXPWebDialog) activity.getFragmentManager().findFragmentByTag("NXPWebDialog");
        assertTrue(shadowOf(page.getWebView()).getLastLoadedUrl().endsWith("/Page/membership/signup"));
        // The client must claim the nxcom signup success URL, and the id it carries, nx-new, must
        // land in the form's id field.
        assertTrue(AccountTestSupportAccess.navigate(page, "nxcom://signup/success?id=nx-new"));
        assertEquals("nx-new", ((NXInputEditView) form.findViewById(R.id.etIdInput)).getText());
    }

    @Test
    public void simpleSignUpSignsTheNewAccountIn() throws InterruptedException {
        ServiceEndpoints.SERVICE.clear();
        // Simple sign-up is switched on through INSIGN and takes effect once enterToy reloads the
        // service.
        ServiceEndpoints.INSIGN.put("useKrpcSimpleSignup", 1);
        try {
            enterToy();
            AccountEndpoints.NEXON_PASSWORDS.put("nx-fresh", "pw-new");
            AtomicReference<NXToyResult> result = new AtomicReference<>();
            NXToyAuthManager.getInstance().loginWithType(activity, NXCOM, result::set);
            shownView(NXPNXComSignInDialog.TAG).findViewById(R.id.nploginJoinBtn).performClick();
            shownView("NXPWebDialog");
            NXPWebDialog page = (NXPWebDialog) activity.getFragmentManager().findFragmentByTag("NXPWebDialog");
            // The insign success URL must sign in the nx-fresh account registered above, ending
            // the pending login with code 0.
            assertTrue(AccountTestSupportAccess.navigate(page, "insign://signin/success?id=bngtZnJlc2g&pw=cHctbmV3"));
            assertEquals(0, await(result).errorCode);
            assertEquals(AccountEndpoints.USERS.get(NXCOM + ":nx-fresh").guid, NXToySessionManager.getInstance().getSession().getUserId());
        } finally {
            ServiceEndpoints.INSIGN.clear();
            enterToy();
        }
    }

    private void enterToy() throws InterruptedException {
        AtomicReference<NXToyResult> entered = new AtomicReference<>();
        NXPService.getInstance().enterToy(activity, entered::set);
        await(entered);
        NXToySessionManager.getInstance().onUpdateUser(null);
    }

    /**
     * Both outcomes land in result, with a failure wrapped as an NXToyNexonSNResult holding its
     * code and message, so one await covers both. info keeps the provider info given on success.
     */
    private static class SerialNumber implements NPGetNexonSNDialog.NXPGetNexonSNListener {
        final AtomicReference<NXToyNexonSNResult> result = new AtomicReference<>();
        NXPProviderAuthenticationInfo info;

        @Override
        public void onSuccess(NXToyNexonSNResult nexonSNResult, NXPProviderAuthenticationInfo providerAuthenticationInfo) {
            info = providerAuthenticationInfo;
            result.set(nexonSNResult);
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            result.set(new NXToyNexonSNResult(errorCode, errorMessage));
        }
    }

    /**
     * Opens the lookup dialog with no preset data and the not-logged-in type, then clicks the
     * option whose view tag is the decimal string of loginType.
     */
    private SerialNumber lookUp(boolean isWebTPA, int loginType) {
        SerialNumber listener = new SerialNumber();
        NPGetNexonSNDialog dialog = NPGetNexonSNDialog.newInstance(activity, null, null, isWebTPA, NXToyLoginType.LoginTypeNotLogined.getValue());
        dialog.setResultListener(listener);
        dialog.showDialog(activity, NPGetNexonSNDialog.TAG);
        shownView(NPGetNexonSNDialog.TAG).findViewWithTag(String.valueOf(loginType)).performClick();
        return listener;
    }

    @Test
    public void nexonSNOfAnInactiveNexonComAccountFollowsItsReactivation() throws InterruptedException {
        AccountEndpoints.NEXON_PASSWORDS.put("nx-old", "pw-1");
        AccountEndpoints.INACTIVE.add(NXCOM + ":nx-old");
        SerialNumber listener = lookUp(false, NXCOM);
        View form = shownView(NXPNXComSignInDialog.TAG);
        assertEquals(View.GONE, form.findViewById(R.id.signupLayout).getVisibility());
        // The latest alert from before the submit is kept so the wait below can tell when a new
        // one has appeared.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        submit(form, "nx-old", "pw-1");

        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        // Accepting the new alert's positive button continues the reactivation, and the lookup
        // result is awaited after it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        NXToyNexonSNResult result = await(listener.result);
        assertEquals(0, result.errorCode);
        // The serial number is the account's guid read as a long, and nexonSNString is its decimal
        // form.
        long serialNumber = Long.parseLong(AccountEndpoints.USERS.get(NXCOM + ":nx-old").guid);
        assertEquals(serialNumber, result.result.nexonSN);
        assertEquals(String.valueOf(serialNumber), result.result.nexonSNString);
        assertEquals("nx-old", listener.info.getId());
        // The account must leave INACTIVE once the lookup succeeds.
        assertTrue(!AccountEndpoints.INACTIVE.contains(NXCOM + ":nx-old"));
    }

    @Test
    public void nexonSNOfAProviderMembershipComesFromItsOwnSignIn() throws InterruptedException {
        int facebook = NXToyLoginType.LoginTypeFaceBook.getValue();
        // With isWebTPA true, the lookup for Facebook finishes without any form being submitted.
        SerialNumber listener = lookUp(true, facebook);
        NXToyNexonSNResult result = await(listener.result);
        assertEquals(0, result.errorCode);
        AccountEndpoints.User member = AccountEndpoints.USERS.get(facebook + ":" + result.result.memberId);
        assertEquals(Long.parseLong(member.guid), result.result.nexonSN);
        // The serial number must match the guid of the member the result names, and no provider
        // info comes with it.
        assertNull(listener.info);
    }
}
