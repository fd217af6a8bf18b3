/*
 * Runs NXPKakaoSocialManager jobs against KakaoSdk and GameServerStandIn's KakaoEndpoints. Each
 * test starts from empty links, meta info, guilds, friends, agreements and invites, with account
 * 5151 signed in. linked signs in to Kakao and records the server link under KAKAO:userId. click
 * waits for a new popup and presses a button. until, and the imported await, wait for asynchronous
 * results. Each test then compares the manager's results with what the endpoints and SDK recorded.
 */
package kr.co.callalin.npaccount.sns;

import static com.callalin.core.requestpostman.PostmanTestSupport.await;
import static com.callalin.core.requestpostman.PostmanTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.ui.auth.provider.NXPProviderManager;
import com.callalin.server.GameServerStandIn;
import com.callalin.server.KakaoEndpoints;
import com.kakao.sdk.KakaoSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import kr.co.callalin.npaccount.sns.result.NXPCreateKakaoGuildChatResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoConnectionResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoConnectionStatusResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoFriendsResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoMessageSettingsResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoUserInfoResult;

/** The Kakao social jobs through the Kakao SDK stand-in and the game-server stand-in; popups are clicked as a user would. */
@RunWith(RobolectricTestRunner.class)
public class NXPKakaoSocialManagerTest {
    /**
     * Prefix of every LINKS key, written as KAKAO + ":" + the Kakao user id.
     */
    private static final int KAKAO = 8;
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final NXPKakaoSocialManager manager = NXPKakaoSocialManager.getInstance();
    /**
     * The popup clicked last. click ignores it so each call waits for a different dialog instead
     * of pressing the same one again.
     */
    private Dialog lastDialog;

    @Before
    public void setUp() {
        GameServerStandIn.start();
        KakaoEndpoints.LINKS.clear();
        KakaoEndpoints.META_INFO.clear();
        KakaoEndpoints.GUILDS.clear();
        // Logging out of the SDK keeps a Kakao session from carrying over between tests.
        KakaoSdk.logout();
        KakaoSdk.FRIENDS.clear();
        KakaoSdk.GUILD_CHAT_AGREED.clear();
        KakaoSdk.INVITES.clear();
        signIn(4, "5151", "token-u");
    }

    /** Signs in to Kakao and links the Kakao user to the account npsn on the server. */
    private KakaoSdk.User linked(long npsn) {
        KakaoSdk.User user = KakaoSdk.login();
        // The link records the account npsn and the Kakao uuid, so the server maps this Kakao user
        // to that account.
        KakaoEndpoints.LINKS.put(KAKAO + ":" + user.id, new KakaoEndpoints.Link(npsn, user.uuid));
        return user;
    }

    /** Waits for the next popup and clicks its button. */
    private void click(int which) {
        AlertDialog dialog = null;
        // Up to 500 rounds of 10 ms, idling the main looper so a popup posted there gets shown.
        for (int i = 0; i < 500; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            // Only a showing dialog other than the last one clicked counts. The cast expects
            // popups to be AlertDialogs.
            if (latest != lastDialog && latest != null && latest.isShowing()) {
                dialog = (AlertDialog) latest;
                break;
            }
            sleep();
        }
        assertNotNull("no popup shown", dialog);
        lastDialog = dialog;
        // The click's handlers run when the looper is idled right after.
        dialog.getButton(which).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void until(BooleanSupplier condition) {
        // Same polling budget as click. The final assertTrue fails if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // An interruption becomes an AssertionError, so the helpers and lambdas that call this
            // need no throws clause.
            throw new AssertionError(e);
        }
    }

    @Test
    public void startLogsOutAKakaoUserLinkedToAnotherAccount() {
        // The Kakao user is linked to 9999, not to the signed-in 5151. Starting Kakao initializes
        // the SDK and is then expected to log that user out, so me() becomes null.
        linked(9999);
        manager.startKakao(activity);
        assertTrue(KakaoSdk.isInitialized());
        until(() -> KakaoSdk.me() == null);
    }

    @Test
    public void connectValidatesAsksLinksAndSetsTheMetaInfo() throws InterruptedException {
        AtomicReference<NXToyResult> meta = new AtomicReference<>();
        AtomicReference<NXPKakaoConnectionResult> result = new AtomicReference<>();
        // A single positive click answers the popup. The connection result carries npsn 5151 and
        // the Kakao user's id and uuid, and the meta value 99 is stored for account 5151 under
        // level.
        manager.connect(activity, "level", "99", Map.of("friend", "Y"), meta::set, result::set);
        click(DialogInterface.BUTTON_POSITIVE);
        NXPKakaoConnectionResult connection = await(result);
        assertEquals(0, connection.errorCode);
        assertEquals(5151, connection.result.npsn);
        assertEquals(KakaoSdk.me().id, connection.result.playerId);
        assertEquals(KakaoSdk.me().uuid, connection.result.memberKey);
        assertEquals(5151, KakaoEndpoints.LINKS.get(KAKAO + ":" + KakaoSdk.me().id).npsn);
        assertEquals(0, await(meta).errorCode);
        assertEquals("99", KakaoEndpoints.META_INFO.get("5151").get("level").get("value"));
    }

    @Test
    public void connectMovesALinkOfAnotherAccountAfterTheReconnectPopup() throws InterruptedException {
        // The user is linked to 7001 and signed out of Kakao. This connect needs two positive
        // clicks, ending with the link moved to 5151.
        KakaoSdk.User user = linked(7001);
        KakaoSdk.logout();
        AtomicReference<NXPKakaoConnectionResult> result = new AtomicReference<>();
        manager.connect(activity, result::set);
        click(DialogInterface.BUTTON_POSITIVE);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, await(result).errorCode);
        assertEquals(5151, KakaoEndpoints.LINKS.get(KAKAO + ":" + user.id).npsn);
    }

    @Test
    public void disconnectUnlinksAfterThePopup() throws InterruptedException {
        linked(5151);
        AtomicReference<NXToyResult> result = new AtomicReference<>();
        // After the confirming click, the server link is gone and the SDK has no signed-in user.
        manager.disconnect(activity, result::set);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, await(result).errorCode);
        assertTrue(KakaoEndpoints.LINKS.isEmpty());
        assertNull(KakaoSdk.me());
    }

    @Test
    public void connectionStatusFollowsTheServerLink() throws InterruptedException {
        linked(5151);
        AtomicReference<NXPKakaoConnectionStatusResult> linked = new AtomicReference<>();
        manager.getConnectionStatus(activity, linked::set);
        assertTrue(await(linked).result.isConnected);
        // With the link removed, the status call still succeeds with 0 but reports not connected.
        KakaoEndpoints.LINKS.clear();
        AtomicReference<NXPKakaoConnectionStatusResult> unlinked = new AtomicReference<>();
        manager.getConnectionStatus(activity, unlinked::set);
        assertEquals(0, await(unlinked).errorCode);
        assertFalse(unlinked.get().result.isConnected);
    }

    @Test
    public void userInfoJoinsTheKakaoUserAndTheAccount() throws InterruptedException {
        KakaoSdk.User user = linked(5151);
        AtomicReference<NXPKakaoUserInfoResult> result = new AtomicReference<>();
        manager.getUserInfo(activity, result::set);
        assertEquals(0, await(result).errorCode);
        assertEquals(5151, result.get().result.npsn);
        assertEquals(user.nickname, result.get().result.nickname);
        assertEquals(user.uuid, result.get().result.memberKey);
    }

    @Test
    public void userInfoWithoutAKakaoSignInFails() throws InterruptedException {
        AtomicReference<NXPKakaoUserInfoResult> result = new AtomicReference<>();
        manager.getUserInfo(activity, result::set);
        // setUp logged Kakao out, so getUserInfo fails with KAKAO_NOT_CONNECTED and its fixed
        // error text.
        assertEquals(NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode(), await(result).errorCode);
        assertEquals("Could not get the user information. Please sign in again.", result.get().errorText);
    }

    @Test
    public void friendsAreTheLinkedOnesWithTheirMetaInfo() throws InterruptedException {
        linked(5151);
        // Of the two friends, only 4100 has a server link (to 7001). totalCount is therefore 1,
        // and that friend's meta value 42 comes from META_INFO for 7001.
        KakaoSdk.User player = new KakaoSdk.User("4100", "uuid-4100", "player");
        KakaoSdk.FRIENDS.add(player);
        KakaoSdk.FRIENDS.add(new KakaoSdk.User("4200", "uuid-4200", "not playing"));
        KakaoEndpoints.LINKS.put(KAKAO + ":4100", new KakaoEndpoints.Link(7001, "uuid-4100"));
        KakaoEndpoints.META_INFO.put("7001", Map.of("level", Map.of("key", "level", "value", "42")));
        AtomicReference<NXPKakaoFriendsResult> result = new AtomicReference<>();
        manager.getFriends(activity, result::set);
        assertEquals(0, await(result).errorCode);
        assertEquals(1, result.get().result.totalCount);
        assertEquals(7001, result.get().result.friends.get(0).npsn);
        assertEquals("player", result.get().result.friends.get(0).nickname);
        assertEquals("42", result.get().result.friends.get(0).metaList.get(0).value);
    }

    @Test
    public void messageSettingsTellWhetherMessagesAreAllowed() throws InterruptedException {
        // The flag on the SDK user is what the settings result reports back.
        linked(5151).allowedMessage = false;
        AtomicReference<NXPKakaoMessageSettingsResult> result = new AtomicReference<>();
        manager.showKakaoMessageSettings(activity, result::set);
        assertEquals(0, await(result).errorCode);
        assertFalse(result.get().result.isAllowedMessage);
    }

    @Test
    public void inviteGoesToThePickedFriend() throws InterruptedException {
        linked(5151);
        // With a single friend, the invite is recorded under that friend's uuid with the template
        // id.
        KakaoSdk.FRIENDS.add(new KakaoSdk.User("4100", "uuid-4100", "friend"));
        AtomicReference<NXToyResult> result = new AtomicReference<>();
        manager.sendInviteMessage(activity, "template-1", Map.of("name", "me"), result::set);
        assertEquals(0, await(result).errorCode);
        assertEquals("template-1", KakaoSdk.INVITES.get("uuid-4100"));
    }

    @Test
    public void guildChatIsCreatedAfterBothAgreementsAndJoined() throws InterruptedException {
        KakaoSdk.User user = linked(5151);
        AtomicReference<NXPCreateKakaoGuildChatResult> created = new AtomicReference<>();
        manager.createGuildChat(activity, "Guild", "g1", "about", "me", "img", "link", "hi", created::set);
        // One positive click is needed here. The next test records both agreements first and
        // creates the chat without any popup.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, await(created).errorCode);
        assertEquals(user.id, KakaoEndpoints.GUILDS.get("g1").owner);
        assertTrue(KakaoSdk.GUILD_CHAT_AGREED.contains(user.id));

        // The guild moves to key g2 and its members are emptied, so joining adds the user under
        // their uuid with the name guest.
        KakaoEndpoints.GUILDS.put("g2", KakaoEndpoints.GUILDS.remove("g1"));
        KakaoEndpoints.GUILDS.get("g2").members.clear();
        AtomicReference<NXToyResult> joined = new AtomicReference<>();
        manager.joinGuildChat(activity, "Guild", "g2", "about", "guest", joined::set);
        assertEquals(0, await(joined).errorCode);
        assertEquals("guest", KakaoEndpoints.GUILDS.get("g2").members.get(user.uuid).get("name"));
    }

    @Test
    public void guildChatMembersPostAndTheOwnerRemovesAndDeletes() throws InterruptedException {
        KakaoSdk.User user = linked(5151);
        KakaoSdk.GUILD_CHAT_AGREED.add(user.id);
        // Both agreements are set beforehand, so createGuildChat answers without a popup.
        NXPProviderManager.getInstance().getKakaoProvider().setNicknameUsageAgreed("5151", user.id);
        AtomicReference<NXPCreateKakaoGuildChatResult> created = new AtomicReference<>();
        manager.createGuildChat(activity, "Guild", "g1", "about", "me", "img", "link", "hi", created::set);
        assertEquals(0, await(created).errorCode);
        KakaoEndpoints.Guild guild = KakaoEndpoints.GUILDS.get("g1");
        // A second member is added so removal and leaving can each be checked on their own.
        guild.members.put("uuid-4100", Map.of("name", "friend"));

        assertEquals(0, call(l -> manager.updateGuildChatProfile(activity, "g1", "renamed", "img2", "desc", l)));
        assertEquals("renamed", guild.members.get(user.uuid).get("name"));
        assertEquals(0, call(l -> manager.sendGuildChatFeedMessage(activity, "g1", "title", "img", "link", l)));
        assertEquals(0, call(l -> manager.sendGuildChatTemplateMessage(activity, "g1", "template-1", Map.of("k", "v"), "h", l)));
        // The feed and template sends each add one message.
        assertEquals(2, guild.messages.size());
        assertEquals(0, call(l -> manager.removeGuildChatUser(activity, "g1", "uuid-4100", "bye", l)));
        assertFalse(guild.members.containsKey("uuid-4100"));
        // The owner leaving empties the member list, yet the later delete still succeeds.
        assertEquals(0, call(l -> manager.leaveGuildChat(activity, "g1", user.uuid, l)));
        assertTrue(guild.members.isEmpty());
        assertEquals(0, call(l -> manager.deleteGuildChat(activity, "g1", user.uuid, l)));
        assertNull(KakaoEndpoints.GUILDS.get("g1"));
        // Deleting a guild that no longer exists returns GUILD_REFUSED.
        assertEquals(KakaoEndpoints.GUILD_REFUSED, call(l -> manager.deleteGuildChat(activity, "g1", user.uuid, l)));
    }

    /**
     * Runs a job with a listener that stores its result, then returns the error code once await
     * sees it.
     */
    private static int call(java.util.function.Consumer<kr.co.callalin.toy.listener.NPListener> job) throws InterruptedException {
        AtomicReference<NXToyResult> result = new AtomicReference<>();
        job.accept(result::set);
        return await(result).errorCode;
    }
}
