/*
 * Drives sign-in from a MapleUnityActivity against GameServerStandIn. It covers a form sign-in
 * followed by the account menu, and a VK sign-in whose authorization intent is answered through
 * receiveResult. It also covers OTP and Turnstile pages that hold sign-in open until a web view
 * navigation to a success URL hands over a token, and terms shown during NXPService.enterToy.
 * ServiceEndpoints, AccountEndpoints and PlatformAuthEndpoints hold static tables that each test
 * fills before acting. Results arrive asynchronously through AtomicReference callbacks read with
 * await.
 */
package kr.co.callalin.npaccount.auth;

import static com.callalin.core.requestpostman.PostmanTestSupport.await;
import static kr.co.callalin.npaccount.auth.AccountTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.maplem.module.MapleUnityActivity;
import com.callalin.npaccount.R;
import com.callalin.platform.ui.web.NUIWebDialog;
import com.callalin.server.AccountEndpoints;
import com.callalin.server.GameServerStandIn;
import com.callalin.server.PlatformAuthEndpoints;
import com.callalin.server.ServiceEndpoints;
import com.vk.sdk.VKSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXPToyInitialInfoResult;
import kr.co.callalin.npaccount.services.NXPService;

/** Sign-in from the game activity against the stand-in server: the account menu, VK, the Nexon OTP step, Turnstile and the terms at enterToy. */
@RunWith(RobolectricTestRunner.class)
public class GameActivitySignInTest {
    /**
     * The numeric login type, used both to start VK sign-in and to check the stored session's
     * type.
     */
    private static final int VK = NXToyLoginType.LoginTypeVKontakte.getValue();
    private final Activity activity = Robolectric.buildActivity(MapleUnityActivity.class).setup().get();
    /**
     * Holds the sign-in callback's result; it stays null while an OTP page is still pending.
     */
    private final AtomicReference<NXToyResult> result = new AtomicReference<>();

    @Before
    public void setUp() {
        GameServerStandIn.start();
        // Clearing the stored user makes every test start signed out, whatever earlier tests in
        // the same process did.
        NXToySessionManager.getInstance().onUpdateUser(null);
    }

    @After
    public void tearDown() {
        // TERMS is static and only some tests fill it, so emptying it keeps later enterToy calls
        // in other tests free of leftover terms.
        ServiceEndpoints.TERMS.clear();
    }

    private void enterToy(Map<String, Object> service) throws InterruptedException {
        // Replacing rather than merging makes the given map the whole service answer, so
        // {"useNexonOTP":1} carries no flag left over from an earlier test.
        ServiceEndpoints.SERVICE.clear();
        ServiceEndpoints.SERVICE.putAll(service);
        AtomicReference<NXPToyInitialInfoResult> entered = new AtomicReference<>();
        NXPService.getInstance().enterToy(activity, entered::set);
        // Blocks until enterToy's callback fires, so its result is in place before the test signs
        // in.
        await(entered);
    }

    /** Signs in with VK; the VK app answers the game activity with a token of the user. */
    private void signInWithVk(String userId) {
        // Sign-in begins by asking the VK app to authorize through startActivityForResult, which
        // the shadow records instead of launching.
        NXToyAuthManager.getInstance().loginWithType(activity, VK, result::set);
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VKSdk.ACTION_AUTHORIZE, asked.intent.getAction());
        // receiveResult delivers the token and user id to the activity as the VK app's reply
        // would; vkSignInKeepsTheVkUsersSession shows the user id ending up as the session's
        // external auth id.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "vk-token").putExtra("user_id", userId));
    }

    /** Waits for the web dialog of the tag to show. */
    private NUIWebDialog awaitPage(String tag) throws InterruptedException {
        NUIWebDialog page = null;
        // Polls every 10 ms for up to 500 tries, about five seconds, because the page shows only
        // after asynchronous server work; the method returns null if the page never shows.
        for (int i = 0; i < 500 && page == null; i++) {
            Thread.sleep(10);
            page = (NUIWebDialog) shown(activity, tag);
        }
        return page;
    }

    /** Shows the account menu as the plate's "account" recipe does; gives its view. */
    private View showAccountMenu() {
        NPAccount.getInstance(activity).showMyAccount(activity, "");
        // shown idles the main looper and runs pending fragment transactions first, so the dialog
        // is attached before its decor view is searched.
        return ((DialogFragment) shown(activity, "NXPAccountMenuDialog")).getDialog().getWindow().getDecorView();
    }

    @Test
    public void accountMenuShowsTheArenaUsersNameInBold() throws InterruptedException {
        AccountEndpoints.ARENA_PASSWORDS.put("sora@example.com", "pw-19");
        assertEquals(0, AccountTestSupport.arenaSignIn(activity, "sora@example.com", "pw-19").errorCode);

        View menu = showAccountMenu();
        Spanned description = (Spanned) ((TextView) menu.findViewById(R.id.account_menu_desc)).getText();
        // The description marks the user's name with a bold StyleSpan; the test takes the first
        // span and checks that the text it covers is exactly the signed-in email.
        StyleSpan[] bold = description.getSpans(0, description.length(), StyleSpan.class);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertEquals("sora@example.com", description.subSequence(description.getSpanStart(bold[0]), description.getSpanEnd(bold[0])).toString());
    }

    @Test
    public void accountMenuClosesAndSignsTheUserOut() throws InterruptedException {
        enterToy(Map.of("useGbArena", 1));
        AccountEndpoints.ARENA_PASSWORDS.put("menu.oh@example.com", "pw-26");
        assertEquals(0, AccountTestSupport.arenaSignIn(activity, "menu.oh@example.com", "pw-26").errorCode);
        showAccountMenu().findViewById(R.id.closeBtn).performClick();
        // After closeBtn the tag lookup finds no fragment, so the menu was removed, not just
        // hidden.
        assertNull(shown(activity, "NXPAccountMenuDialog"));

        showAccountMenu().findViewById(R.id.account_menu_sign_out_btn).performClick();
        // Sign-out finishes asynchronously, so this waits up to about five seconds for the menu to
        // go away.
        for (int i = 0; i < 500 && shown(activity, "NXPAccountMenuDialog") != null; i++) {
            Thread.sleep(10);
        }
        assertNull(shown(activity, "NXPAccountMenuDialog"));
        assertEquals(NXToyLoginType.LoginTypeNotLogined.getValue(), NXToySessionManager.getInstance().getSession().getType());
    }

    @Test
    public void vkSignInKeepsTheVkUsersSession() throws InterruptedException {
        signInWithVk("vk-23");
        assertEquals(0, await(result).errorCode);
        NXToySession session = NXToySessionManager.getInstance().getSession();
        assertEquals(VK, session.getType());
        assertEquals("vk-23", session.getExternalAuthId());
        // userOf finds the server's user by the session's user id and token, which shows the
        // session belongs to an account the server created.
        assertNotNull(AccountEndpoints.userOf(session.getUserId(), session.getNptoken()));
    }

    @Test
    public void anOtpMembersSignInWaitsForTheNexonOtpPageAndSendsItsSecurityToken() throws InterruptedException {
        // Marks this VK user id as an OTP member whose SN is 7019, the value getNexonSn must
        // report once the step passes.
        PlatformAuthEndpoints.OTP_MEMBERS.put("vk-otp", 7019L);
        enterToy(Map.of("useNexonOTP", 1));
        signInWithVk("vk-otp");
        NUIWebDialog page = awaitPage("NUIWebDialog");
        // Nothing has been reported yet, because sign-in is waiting on the OTP page.
        assertNull(result.get());
        // Registering "page-19" on the server before the navigation makes the token in the success
        // URL one the server knows.
        PlatformAuthEndpoints.OTP_PAGE_TOKENS.add("page-19");
        // Navigating to the success URL is how the page passes its token to the client, which then
        // resumes sign-in.
        page.getWebViewClient().shouldOverrideUrlLoading(page.getWebView(), AccountTestSupport.navigation("nexonotp://success?token=page-19"));
        assertEquals(0, await(result).errorCode);
        assertEquals(VK, NXToySessionManager.getInstance().getSession().getType());
        // the server answers the member's Nexon SN for the security token of the passed step
        assertEquals(7019L, NXToySessionManager.getInstance().getSession().getNexonSn());
    }

    @Test
    public void aUserAskedForTurnstileSignsInAfterThePageGivesAToken() throws InterruptedException {
        // Listing the user in TURNSTILE_USERS makes sign-in stop at a dialog tagged NUITurnstile
        // instead of finishing.
        PlatformAuthEndpoints.TURNSTILE_USERS.add("vk-ts");
        enterToy(Map.of("useNexonOTP", 1));
        signInWithVk("vk-ts");
        NUIWebDialog page = awaitPage("NUITurnstile");
        // The success URL hands the page's token to the client, which lets sign-in finish with
        // error code 0.
        page.getWebViewClient().shouldOverrideUrlLoading(page.getWebView(), AccountTestSupport.navigation("turnstile://success?token=ts-26"));
        assertEquals(0, await(result).errorCode);
    }

    /** Starts NXPService.enterToy; gives the terms dialog's view that its terms step shows. */
    private View enterToyUntilTheTermsShow(AtomicReference<NXPToyInitialInfoResult> entered) throws InterruptedException {
        NXPService.getInstance().enterToy(activity, entered::set);
        return AccountTestSupport.awaitShownView(activity, "NXPTermsDialog");
    }

    @Test
    public void aNightPushTermAgreedAtEnterToyIsToldAndKeptAndACancelSignsOut() throws InterruptedException {
        // Two terms are served; the second also gets a type list containing nightToast, which the
        // checks below tie to a toast and a stored preference.
        ServiceEndpoints.TERMS.add(AccountEndpoints.term(21, "Terms of Service", 0));
        Map<String, Object> nightPushes = new LinkedHashMap<>(AccountEndpoints.term(22, "Night-time pushes", 1));
        nightPushes.put("type", List.of("nightToast"));
        ServiceEndpoints.TERMS.add(nightPushes);
        AccountEndpoints.ARENA_PASSWORDS.put("night.kim@example.com", "pw-31");
        assertEquals(0, AccountTestSupport.arenaSignIn(activity, "night.kim@example.com", "pw-31").errorCode);

        AtomicReference<NXPToyInitialInfoResult> entered = new AtomicReference<>();
        // termsRightBtn agrees to the shown terms, which lets enterToy complete with error code 0.
        enterToyUntilTheTermsShow(entered).findViewById(R.id.termsRightBtn).performClick();
        assertEquals(0, await(entered).errorCode);
        // Idling runs the posted toast before its text is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The toast ends with the agreement date in yyyy.MM.dd form, so it is matched by pattern
        // rather than by a fixed string.
        assertTrue(ShadowToast.getTextOfLatestToast().matches(
                "the company: you agreed to receive night-time notifications \\(\\d{4}\\.\\d{2}\\.\\d{2}\\)\\."));
        assertTrue(activity.getSharedPreferences("NXPPolicy", Context.MODE_PRIVATE).getBoolean("nightToast", false));

        // another user closes the terms and confirms the cancel: signed out, the game told the user is not valid
        AccountEndpoints.ARENA_PASSWORDS.put("night.lee@example.com", "pw-31");
        assertEquals(0, AccountTestSupport.arenaSignIn(activity, "night.lee@example.com", "pw-31").errorCode);
        // Clearing the first result makes await wait for this second enterToy instead of returning
        // at once.
        entered.set(null);
        enterToyUntilTheTermsShow(entered).findViewById(R.id.closeBtn).performClick();
        // Closing the terms asks for confirmation, and the positive button confirms the cancel.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The confirmed cancel ends enterToy with error code 5001 and leaves the session signed
        // out.
        assertEquals(5001, await(entered).errorCode);
        assertEquals(NXToyLoginType.LoginTypeNotLogined.getValue(), NXToySessionManager.getInstance().getSession().getType());
    }
}
