package kr.co.callalin.toy.android.ui.auth;

import static com.callalin.core.requestpostman.PostmanTestSupport.await;
import static com.callalin.core.requestpostman.PostmanTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXPSignInResultType;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;
import com.callalin.server.AccountEndpoints;
import com.callalin.server.GameServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.toy.android.ui.auth.accountmenu.NXPAccountMenuDialog;

/** The login selector and the account menu's states, signing in through Arena against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    /**
     * The int value of the Arena login type, used both for the button tags and for session types.
     */
    private static final int ARENA = NXToyLoginType.LoginTypeNXArena.getValue();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AtomicReference<NXToyResult> result = new AtomicReference<>();

    @Before
    public void setUp() {
        GameServerStandIn.start();
        // Passing a null user resets the session manager, so a test does not start with an earlier
        // test's user.
        NXToySessionManager.getInstance().onUpdateUser(null);
        // Off by default; only the sign-out test turns it on before signing in with Arena.
        NXToyCommonPreferenceController.getInstance().setUseGbArena(false);
        AccountEndpoints.ARENA_PASSWORDS.put("menu@example.com", "pw-1");
    }

    private DialogFragment shown(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        activity.getFragmentManager().executePendingTransactions();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** Clicks the login type's button of the list, laid out as on a screen. */
    private static void clickLoginButton(View root, int loginType) {
        RecyclerView list = root.findViewById(R.id.midContainer);
        // RecyclerView only creates its child views after measure and layout; without these calls
        // getChildCount is 0 and the lookup throws. The 800x1600 exact size is enough room for the
        // test lists.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1600);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each item view is tagged with its login type as an Integer; the
            // Integer.valueOf(...).equals form compares by value and tolerates a null or
            // non-Integer tag.
            if (Integer.valueOf(loginType).equals(list.getChildAt(i).getTag())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        // Reached only when no laid-out item has the requested type.
        throw new AssertionError("no button for " + loginType);
    }

    private void arenaForm(String password) {
        View form = shown("NXPArenaLoginDialog").getView();
        ((NXInputEditView) form.findViewById(R.id.nexon_arena_login_id_input_edit_view)).setText("menu@example.com");
        ((NXInputEditView) form.findViewById(R.id.nexon_arena_login_password_input_edit_view)).setText(password);
        form.findViewById(R.id.nexon_arena_login_button).performClick();
    }

    private static AlertDialog awaitAlert(AlertDialog before) throws InterruptedException {
        AtomicReference<AlertDialog> alert = new AtomicReference<>();
        // Polls up to 500 times at 10 ms (about 5 s), idling the looper each time; only a showing
        // alert other than before counts. Passing the earlier alert keeps an alert already on
        // screen from being taken as the new one.
        for (int i = 0; i < 500 && alert.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            if (latest != null && latest != before && latest.isShowing()) {
                alert.set(latest);
            }
        }
        return await(alert);
    }

    @Test
    public void loginSelectorSignsInWithTheChosenProviderAndShowsErrors() throws InterruptedException {
        // Two login types are listed, but only the Arena button is clicked.
        NXPLoginSelectDialog dialog = NXPLoginSelectDialog.newInstance(activity, List.of(ARENA, NXToyLoginType.LoginTypeBeanfun.getValue()));
        dialog.setResultListener(result::set);
        dialog.showDialog(activity, NXPLoginSelectDialog.TAG);
        View selector = shown(NXPLoginSelectDialog.TAG).getView();

        clickLoginButton(selector, ARENA);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        arenaForm("bad");
        AlertDialog error = awaitAlert(before);
        // A wrong password shows the server message with code 2002; after it is dismissed the
        // selector is still VISIBLE, so the user can retry.
        assertEquals("wrong e-mail or password(2002)", shadowOf(error).getMessage().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(View.VISIBLE, selector.getVisibility());

        clickLoginButton(selector, ARENA);
        arenaForm("pw-1");
        // The second try with pw-1 reports errorCode 0 and leaves an Arena session.
        assertEquals(0, await(result).errorCode);
        assertEquals(ARENA, NXToySessionManager.getInstance().getSession().getType());
    }

    @Test
    public void loginSelectorBackIsACancel() {
        // A mutable ArrayList is passed here rather than the List.of result.
        NXPLoginSelectDialog dialog = NXPLoginSelectDialog.newInstance(activity, new ArrayList<>(List.of(ARENA)));
        dialog.setResultListener(result::set);
        dialog.showDialog(activity, NXPLoginSelectDialog.TAG);
        shown(NXPLoginSelectDialog.TAG);
        dialog.onBackPressed();
        // Back reports LOGIN_USER_CANCELED with the Login tag at once, so result.get() is read
        // without await.
        assertEquals(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), result.get().errorCode);
        assertEquals(NXToyRequestTag.Login.getValue(), result.get().requestTag);
    }

    private View showAccountMenu() {
        NXPAccountMenuDialog.newInstance(activity, new ArrayList<>(List.of(ARENA)), result::set).showDialog(activity, NXPAccountMenuDialog.TAG);
        // The menu's views are looked up from the dialog window's decor view.
        return shown(NXPAccountMenuDialog.TAG).getDialog().getWindow().getDecorView();
    }

    @Test
    public void accountMenuChangesTheAccount() throws InterruptedException {
        AccountEndpoints.User user = AccountEndpoints.addUser(NXToyLoginType.LoginTypeBeanfun.getValue(), "bf-menu");
        signIn(NXToyLoginType.LoginTypeBeanfun.getValue(), user.guid, user.token);
        View menu = showAccountMenu();
        Button change = menu.findViewById(R.id.account_menu_etc_link_account_btn);
        // For the Beanfun user, the menu offers "Change account" and hides sign-out.
        assertEquals("Change account", change.getText().toString());
        assertEquals(View.GONE, menu.findViewById(R.id.account_menu_sign_out_btn).getVisibility());
        change.performClick();

        // After the click the same tag now holds the change state, which contains the login type
        // list.
        View changeView = shown(NXPAccountMenuDialog.TAG).getDialog().getWindow().getDecorView();
        clickLoginButton(changeView, ARENA);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        arenaForm("pw-1");
        AlertDialog changed = awaitAlert(before);
        // Changing the account shows "Signed in."; after its button is pressed, the result is 0
        // and the session is Arena with sign-in result type Changed.
        assertEquals("Signed in.", shadowOf(changed).getMessage().toString());
        changed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(0, await(result).errorCode);
        NXToySession session = NXToySessionManager.getInstance().getSession();
        assertEquals(ARENA, session.getType());
        assertEquals(NXPSignInResultType.Changed, session.getSignInResultType());
    }

    @Test
    public void accountMenuComesBackWhenTheActivityIsRecreated() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        NXPAccountMenuDialog.newInstance(controller.get(), new ArrayList<>(List.of(ARENA)), result::set).showDialog(controller.get(), NXPAccountMenuDialog.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().getFragmentManager().executePendingTransactions();
        // After recreate, the fragment manager brings back an NXPAccountMenuDialog under the same
        // tag, with its change-account button in place.
        DialogFragment menu = (DialogFragment) controller.get().getFragmentManager().findFragmentByTag(NXPAccountMenuDialog.TAG);
        assertTrue(menu instanceof NXPAccountMenuDialog);
        assertNotNull(menu.getDialog().getWindow().getDecorView().findViewById(R.id.account_menu_etc_link_account_btn));
    }

    @Test
    public void accountMenuSignsOutInArenaAndCloses() throws InterruptedException {
        // With UseGbArena on and an Arena session, sign-out succeeds, leaves the session as not
        // logged in, and clears the user's token in AccountEndpoints.
        NXToyCommonPreferenceController.getInstance().setUseGbArena(true);
        AccountEndpoints.User user = AccountEndpoints.addUser(ARENA, "menu@example.com");
        signIn(ARENA, user.guid, user.token);
        View menu = showAccountMenu();
        menu.findViewById(R.id.account_menu_sign_out_btn).performClick();
        assertEquals(0, await(result).errorCode);
        assertEquals(NXToyLoginType.LoginTypeNotLogined.getValue(), NXToySessionManager.getInstance().getSession().getType());
        assertEquals(null, user.token);
    }

    @Test
    public void playNowMenuLeadsToTheChangeStateAndCloseCancels() {
        signIn(NXToyLoginType.LoginTypePlayNow.getValue(), "100777", "t");
        View menu = showAccountMenu();
        // A PlayNow session shows the Play Now description, and its change-account button leads to
        // the link-account state.
        assertTrue(((android.widget.TextView) menu.findViewById(R.id.account_menu_play_now_description)).getText().toString().contains("Play Now"));
        menu.findViewById(R.id.account_menu_playnow_change_account).performClick();
        View changeView = shown(NXPAccountMenuDialog.TAG).getDialog().getWindow().getDecorView();
        assertNotNull(changeView.findViewById(R.id.account_menu_link_account_desc));

        // Closing that state reports USER_CANCEL under the ShowAccountMenu tag.
        changeView.findViewById(R.id.closeBtn).performClick();
        assertEquals(NXToyErrorCode.USER_CANCEL.getCode(), result.get().errorCode);
        assertEquals(NXToyRequestTag.ShowAccountMenu.getValue(), result.get().requestTag);
    }
}
