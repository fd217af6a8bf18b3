/*
 * Tests NXPTermsManager against the server started in setUp: listing terms, agreeing to them in
 * the dialog shown by goTermsAgree, and agreeing in the dialog shown by
 * showTermsAgreementFromPolicyDialog. Each test first fetches the terms with termsList. It then
 * clicks inside the NXPTermsView found by shownTermsView and blocks on the callback result with
 * await. Finally it reads AccountEndpoints.AGREED under the guid of the user made in setUp, so
 * setUp's sign-in must come before every request.
 */
package kr.co.callalin.npaccount.terms;

import static com.callalin.core.requestpostman.PostmanTestSupport.await;
import static com.callalin.core.requestpostman.PostmanTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.npaccount.R;
import com.callalin.server.AccountEndpoints;
import com.callalin.server.GameServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.auth.result.NXToyTermResult;
import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;
import kr.co.callalin.toy.android.ui.auth.view.NXPTermsView;

/** Terms listed by the server, agreed in the terms dialog, and the ad-consent dialog. */
@RunWith(RobolectricTestRunner.class)
public class NXPTermsManagerTest {
    /**
     * Built through setup() so the activity is resumed and can host the dialog fragments that the
     * manager adds by tag.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The manager comes from getInstance(), so it is the same object in every test, and any state
     * it keeps carries over between tests.
     */
    private final NXPTermsManager termsManager = NXPTermsManager.getInstance();
    private AccountEndpoints.User user;

    @Before
    public void setUp() {
        GameServerStandIn.start();
        // The nanoTime suffix gives each test a new user name; the assertNull on AGREED in the
        // ad-consent test needs a user with no earlier agreements.
        user = AccountEndpoints.addUser(2, "terms-user-" + System.nanoTime());
        signIn(2, user.guid, user.token);
    }

    /**
     * getTermsList reports through a callback, so the result lands in an AtomicReference and await
     * waits for it; the cast to NXToyTermsListResult then exposes result.terms.
     */
    private List<NXToyTerm> termsList() throws InterruptedException {
        AtomicReference<NXToyResult> result = new AtomicReference<>();
        termsManager.getTermsList(result::set);
        return ((NXToyTermsListResult) await(result)).result.terms;
    }

    private NXPTermsView shownTermsView(String tag) {
        // Idling the main looper runs the posted dialog show, and executePendingTransactions
        // commits the fragment; without both, findFragmentByTag would not find the dialog yet.
        shadowOf(Looper.getMainLooper()).idle();
        activity.getFragmentManager().executePendingTransactions();
        return (NXPTermsView) activity.getFragmentManager().findFragmentByTag(tag).getView();
    }

    @Test
    public void termsAreListedAndAgreedAll() throws InterruptedException {
        List<NXToyTerm> terms = termsList();
        // The server lists two terms, and neither is checked before the dialog.
        assertEquals(2, terms.size());
        assertFalse(termsManager.didCheckAllTerms(terms));

        AtomicReference<NXToyResult> result = new AtomicReference<>();
        AtomicReference<String> npToken = new AtomicReference<>();
        termsManager.goTermsAgree(activity, terms, false, null, result::set, npToken::set);
        NXPTermsView view = shownTermsView("NXPTermsDialog");
        // The left (start) button stays disabled while a required term is unchecked; the right
        // button agrees to every term at once.
        assertFalse(view.findViewById(R.id.termsLeftBtn).isEnabled());
        view.findViewById(R.id.termsRightBtn).performClick();

        NXToyTermResult termResult = (NXToyTermResult) await(result);
        assertEquals(NXToyRequestTag.SaveTermsOfAgree.getValue(), termResult.requestTag);
        assertTrue(termsManager.didCheckAllTerms(termResult.result.terms));
        // AGREED maps term id to a value: after agree-all, both terms 1 and 2 hold 1.
        assertEquals(Map.of(1, 1, 2, 1), AccountEndpoints.AGREED.get(user.guid));
        assertNotEquals(null, npToken.get());
    }

    @Test
    public void requiredTermKeepsTheStartButtonOffUntilChecked() throws InterruptedException {
        List<NXToyTerm> terms = termsList();
        AtomicReference<NXToyResult> result = new AtomicReference<>();
        termsManager.goTermsAgree(activity, terms, false, null, result::set, null);
        NXPTermsView view = shownTermsView("NXPTermsDialog");
        // The item map is keyed by term id; checking term 1 alone enables the start button, and
        // term 2 is then saved with value 2 instead of 1.
        view.getTermsItemListToMap().get(1).getCheckBox().performClick();
        assertTrue(view.findViewById(R.id.termsLeftBtn).isEnabled());
        view.findViewById(R.id.termsLeftBtn).performClick();

        assertEquals(0, await(result).errorCode);
        assertEquals(Map.of(1, 1, 2, 2), AccountEndpoints.AGREED.get(user.guid));
    }

    @Test
    public void adConsentNeedsEveryPolicyTermAndKeepsTheSession() throws InterruptedException {
        List<NXToyTerm> terms = termsList();
        // The policy list holds only the second listed term, which the test later checks through
        // item id 2.
        List<NXToyTerm> policy = List.of(terms.get(1));
        AtomicReference<NXToyResult> result = new AtomicReference<>();
        termsManager.showTermsAgreementFromPolicyDialog(activity, policy, terms, result::set);
        NXPTermsView view = shownTermsView("NXPAdInformationConsignmentDialog");

        // Pressing agree before the policy term is checked only shows a toast and saves nothing to
        // AGREED.
        view.findViewById(R.id.termsRightBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please agree to the required terms.", ShadowToast.getTextOfLatestToast());
        assertNull(AccountEndpoints.AGREED.get(user.guid));

        view.getTermsItemListToMap().get(2).getCheckBox().performClick();
        view.findViewById(R.id.termsRightBtn).performClick();
        assertEquals(0, await(result).errorCode);
        assertEquals(Integer.valueOf(1), AccountEndpoints.AGREED.get(user.guid).get(2));
        // After consent, the session keeps the same user id but carries an np token that differs
        // from the one given to signIn.
        assertEquals(user.guid, NXToySessionManager.getInstance().getSession().getUserId());
        assertNotEquals(user.token, NXToySessionManager.getInstance().getSession().getNptoken());
    }
}
