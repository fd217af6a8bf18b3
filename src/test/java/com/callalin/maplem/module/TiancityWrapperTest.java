/*
 * Runs the wrapper through one session against the SDK classes it calls, reading each answer from
 * the UnityPlayer messages list through last. Order matters: login yields the uid that role
 * submission then uses, until TianCityUpdateUserInfo replaces it. The teen-mode callbacks are
 * invoked on the listener held by the SDK instance, and their answers reach Unity as JSON or plain
 * strings.
 */
package com.callalin.maplem.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.data.api.TSIDataSDK;
import com.lhcit.game.api.GameApi;
import com.lhcit.game.api.common.LHRoleDataType;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The TianCity channel bridge that Unity creates: its SDK's answers reach Unity as messages. */
@RunWith(RobolectricTestRunner.class)
public class TiancityWrapperTest {
    /**
     * Scans newest first. The substring skips "Main.", the method name and one space, six
     * characters beyond the name in total, and the method returns null when no message matches.
     */
    private static String last(String method) {
        for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--)
            if (UnityPlayer.messages.get(i).startsWith("Main." + method + " "))
                return UnityPlayer.messages.get(i).substring(method.length() + 6);
        return null;
    }

    @Test
    public void initLoginRolesPayExitTeenAndLogout() throws Exception {
        MapleUnityActivity activity = Robolectric.buildActivity(MapleUnityActivity.class).setup().get();
        TiancityWrapper tiancity = new TiancityWrapper();
        tiancity.onCreate(activity);
        assertEquals("success", last("TianCityInitCallback"));

        // The login answer is JSON; its uid is kept to compare with the role id submitted next.
        tiancity.TianCityLogin(activity, null);
        JSONObject login = new JSONObject(last("TianCityOnLogin"));
        assertEquals("success", login.getString("success"));
        assertEquals("NONE", login.getString("ch_id"));
        String uid = login.getString("uid");

        // Type 0 maps to createRole and the level is sent as a string; the role id is the login
        // uid, not the "role-1" argument.
        tiancity.TianCitySubmitRoleData(activity, 0, "role-1", "Hero", 30, "z1", "Zone", 1000L);
        assertEquals(uid, GameApi.getInstance().lastRole.roleId);
        assertEquals("30", GameApi.getInstance().lastRole.roleLevel);
        assertEquals(LHRoleDataType.createRole, GameApi.getInstance().lastRole.dataType);
        tiancity.TianCityUpdateUserInfo(activity, "uid-2");
        // After the uid update, a type 2 submission carries uid-2, and the last argument becomes
        // roleLevelMTime.
        tiancity.TianCitySubmitRoleData(activity, 2, "role-1", "Hero", 31, "z1", "Zone", 2000L);
        assertEquals("uid-2", GameApi.getInstance().lastRole.roleId);
        assertEquals(2000L, GameApi.getInstance().lastRole.roleLevelMTime);

        tiancity.TianCityPay(activity, "MapleM", "", "order-1", "", "", "", "1", "", "Gems", "0.99", "gem1", "s1", true, "");
        assertEquals("fail", last("TianCityPayCallback"));
        tiancity.TianCityOnExit(activity);
        assertEquals("onNoExiterProvide", last("TianCityExitCallback"));
        assertFalse(tiancity.TianCityIsSupportUserCenter());

        // The rest-time callback reaches Unity as JSON holding the code and message it was given.
        TSIDataSDK.getInstance(activity).callbackListener.showRestTime(30, "rest soon");
        assertEquals("{\"code\":30,\"msg\":\"rest soon\"}", last("TianCityTeenReqeustShowRestTime"));
        TSIDataSDK.getInstance(activity).callbackListener.curfew();
        assertEquals("curfew", last("TianCityTeenReqeustCurfew"));

        tiancity.TiancityLogout(activity, null);
        assertEquals("success", last("TianCityOnLogut"));
        // More than six messages were sent across the whole session.
        assertTrue(UnityPlayer.messages.size() > 6);
    }
}
