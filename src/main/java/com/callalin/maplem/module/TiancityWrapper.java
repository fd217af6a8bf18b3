/*
 * Bridges a native game SDK, reached through the GameApi singleton and TSIDataSDK, to a Unity
 * game. onCreate must run first, because it registers the listeners that turn SDK result codes
 * into UnitySendMessage calls on the "Main" object. Those calls send short strings or small JSON
 * texts. The remaining methods either pass the host activity's lifecycle callbacks through
 * unchanged or build LHRole and LHPayInfo objects from values Unity sends. The user from the last
 * login callback is kept and reused for role data and user updates.
 */
package com.callalin.maplem.module;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.data.api.TSIDataSDK;
import com.lhcit.game.api.GameApi;
import com.lhcit.game.api.common.LHChannelInfo;
import com.lhcit.game.api.common.LHPayInfo;
import com.lhcit.game.api.common.LHResult;
import com.lhcit.game.api.common.LHRole;
import com.lhcit.game.api.common.LHRoleDataType;
import com.lhcit.game.api.common.LHUser;
import com.lhcit.game.api.connector.IExitCallback;
import com.lhcit.game.api.connector.IExitSdk;
import com.lhcit.game.api.connector.IHandleCallback;
import com.lhcit.game.api.connector.IInitCallback;
import com.lhcit.game.api.connector.ITeenRequest;
import com.lhcit.game.api.connector.IUserListener;
import com.lhcit.game.api.util.LHCheckSupport;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class TiancityWrapper {
    /**
     * Set by any onLogin that carries a user, whatever its code, and never cleared on logout.
     */
    private LHUser m_TianCity_User = null;

    /**
     * A null result sends nothing to Unity. Only code 0 counts as success; any other code reports
     * "fail".
     */
    private IInitCallback tianCityInitCallback = new IInitCallback() {
        @Override
        public void onFinished(LHResult vResult) {
            if (vResult != null) {
                if (vResult.getCode() == 0)
                {
                    Log.d("Unity","TianCity Init Success");
                    UnityPlayer.UnitySendMessage("Main", "TianCityInitCallback", "success");
                }
                else
                {
                    Log.d("Unity","TianCity Init Fail");
                    UnityPlayer.UnitySendMessage("Main", "TianCityInitCallback", "fail");
                }
            }
        }
    };

    /**
     * Unity receives one JSON text for each recognised login code; codes other than 2, 3 and 4
     * send nothing.
     */
    private IUserListener tianCityUserListener = new IUserListener() {
        @Override
        public void onLogin(int iCode, LHUser userInfo, Object vParam) {
            // These defaults reach Unity when code 2 arrives without a user, giving token, uid,
            // ch_id and app_id all equal to "NONE".
            String token = "NONE";
            String uid = "NONE";
            String channelprefixId = "NONE";
            String appId = "NONE";

            if (userInfo != null)
            {
                Log.d("Unity","TianCity onLogin");

                m_TianCity_User = userInfo;

                token = userInfo.getCityKey();
                uid = userInfo.getUid();
                // Channel id and app id each fall back to "NONE" on their own when the SDK returns
                // null for them.
                LHChannelInfo channelInfo = GameApi.getChannelInfo(UnityPlayer.currentActivity);

                if (channelInfo.getChannelId() != null)
                {
                    channelprefixId = channelInfo.getChannelId();
                }

                if (channelInfo.getTsiAppId() != null)
                {
                    appId = channelInfo.getTsiAppId();
                }
            }

            // 2: login success
            if(iCode == 2)
            {
                // Example: a user with uid "u1" and channel id "c9" but a null app id yields
                // success with uid "u1", ch_id "c9" and app_id "NONE".
                JSONObject obj = new JSONObject();
                try
                {
                    obj.put("success","success");
                    obj.put("token",token);
                    obj.put("uid",uid);
                    obj.put("ch_id",channelprefixId);
                    obj.put("app_id",appId);

                    UnityPlayer.UnitySendMessage("Main", "TianCityOnLogin", obj.toString());
                }catch (JSONException e){
                    // On a JSON error Unity still gets a reply, the literal "JsonException", so
                    // the Unity side is always told the call ended.
                    UnityPlayer.UnitySendMessage("Main", "TianCityOnLogin", "JsonException");
                }
            }
            // 4: login cancelled
            else if (iCode == 4)
            {
                // Cancel and failure send empty strings rather than the "NONE" defaults, even when
                // a user was supplied.
                JSONObject obj = new JSONObject();
                try
                {
                    obj.put("success","cancel");
                    obj.put("token","");
                    obj.put("uid","");
                    obj.put("ch_id","");
                    obj.put("app_id","");
                    UnityPlayer.UnitySendMessage("Main", "TianCityOnLogin",obj.toString());
                }catch (JSONException e){
                    UnityPlayer.UnitySendMessage("Main", "TianCityOnLogin", "JsonException");

                }
            }
            // 3: login failed
            else if (iCode == 3)
            {
                JSONObject obj = new JSONObject();
                try
                {
                    obj.put("success","fail");
                    obj.put("token","");
                    obj.put("uid","");
                    obj.put("ch_id","");
                    obj.put("app_id","");
                    UnityPlayer.UnitySendMessage("Main", "TianCityOnLogin",obj.toString());
                }catch (JSONException e){
                    UnityPlayer.UnitySendMessage("Main", "TianCityOnLogin", "JsonException");
                }
            }
        }

        @Override
        public void onLogout(int iCode, String vMsg, Object vParam) {
            // "TianCityOnLogut" is passed as written and must match the receiving Unity method's
            // name exactly. Codes other than 11, 12 and 13 send nothing.
            Log.d("Unity","TianCity onLogout");

            // 11: success, 13: cancel, 12: fail
            if(iCode == 11)
            {
                UnityPlayer.UnitySendMessage("Main","TianCityOnLogut","success");
            }
            else if (iCode == 13)
            {
                UnityPlayer.UnitySendMessage("Main","TianCityOnLogut","cancel");
            }
            else if (iCode == 12)
            {
                UnityPlayer.UnitySendMessage("Main","TianCityOnLogut","fail");
            }
        }
    };

    private IExitCallback tianCityExitCallback = new IExitCallback() {
        @Override
        public void onNoExiterProvide(IExitSdk iExitSdk) {
            // Only the case name is forwarded; the IExitSdk argument is not passed on to Unity.
            UnityPlayer.UnitySendMessage("Main","TianCityExitCallback","onNoExiterProvide");
        }

        @Override
        public void onExit(boolean b) {
            // Only a true flag is forwarded; false sends nothing.
            if (true == b)
            {
                UnityPlayer.UnitySendMessage("Main","TianCityExitCallback","onExit");
            }
        }
    };

    private ITeenRequest tianCityTeenRequest = new ITeenRequest() {
        @Override
        public void showRestTime(int iRestTime, String strTimeMsg) {
            // Rest time and its message reach Unity as a JSON object with keys "code" and "msg".
            JSONObject obj = new JSONObject();
            try
            {
                obj.put("code",iRestTime);
                obj.put("msg",strTimeMsg);
                UnityPlayer.UnitySendMessage("Main", "TianCityTeenReqeustShowRestTime", obj.toString());
            }catch (JSONException e){
                UnityPlayer.UnitySendMessage("Main", "TianCityTeenReqeustShowRestTime", "JsonException");
            }
        }

        @Override
        public void kickOff() {
            UnityPlayer.UnitySendMessage("Main","TianCityTeenReqeustKickOff","kickOff");
        }

        @Override
        public void curfew() {
            UnityPlayer.UnitySendMessage("Main","TianCityTeenReqeustCurfew","curfew");
        }
    };

    public void onCreate(Activity vActivity)
    {
        // Registers the init callback with the SDK, then the user listener, then the teen-request
        // listener. Login results reach Unity only once setUserListener has run.
        GameApi.getInstance().onCreate(vActivity, tianCityInitCallback,"");
        GameApi.getInstance().setUserListener(vActivity,tianCityUserListener);
        TSIDataSDK.getInstance(vActivity).setCallbackListener(tianCityTeenRequest);

    }
    /**
     * This and the following lifecycle methods forward the host activity's matching callback to
     * GameApi unchanged. The host must call each one from its own callback of the same kind.
     */
    public void onStart(Activity vActivity)
    {
        GameApi.getInstance().onStart(vActivity);
    }

    public void onStop(Activity vActivity)
    {
        GameApi.getInstance().onStop(vActivity);
    }

    public void onNewIntent(Activity vActivity, Intent intent)
    {
        GameApi.getInstance().onNewIntent(vActivity, intent);
    }

    public void onPause(Activity vActivity)
    {
        GameApi.getInstance().onPause(vActivity);
    }

    public void onResume(Activity vActivity)
    {
        GameApi.getInstance().onResume(vActivity);
    }

    /**
     * Named onDestory here, but it forwards to GameApi's onDestroy.
     */
    public void onDestory(Activity vActivity)
    {
        GameApi.getInstance().onDestroy(vActivity);
    }

    public void onRestart(Activity vActivity)
    {
        GameApi.getInstance().onRestart(vActivity);
    }

    public void onBackPressed(Activity vActivity)
    {
        GameApi.getInstance().onBackPressed(vActivity);
    }

    public void onConfigurationChanged(Activity vActivity, Configuration vConfig)
    {
        GameApi.getInstance().onConfigurationChanged(vActivity,vConfig);
    }

    public void onRequestPermissionsResult(Activity vActivity, int vReqCode, String[] vPerMission, int[] vResult)
    {
        GameApi.getInstance().onRequestPermissionsResult(vActivity, vReqCode, vPerMission, vResult);
    }

    public void onActivityResult(Activity vActivity, int vReqCode, int vResCode, Intent vData)
    {
        GameApi.getInstance().onActivityResult(vActivity, vReqCode, vResCode, vData);
    }

    /**
     * The outcome arrives later through tianCityUserListener, not as a return value.
     */
    public void TianCityLogin(Activity vActivity, Object vParam)
    {
        GameApi.getInstance().login(vActivity, vParam);
    }

    public void TiancityLogout(Activity vActivity, Object vParam)
    {
        GameApi.getInstance().logout(vActivity,vParam);

    }

    public void TianCitySubmitRoleData(Activity vActivity, int vType,String vID, String vName, int vLevel, String vZoneID ,String vZoneName, long TimeStamp)
    {
        // The role id comes from the stored login uid when there is one. vID is used only before
        // any login or when that uid is null.
        LHRole role = new LHRole();

        if (m_TianCity_User != null && m_TianCity_User.getUid() != null)
        {
            role.setRoledId(m_TianCity_User.getUid());
        }
        else
        {
            role.setRoledId(vID);
        }

        role.setRoleName(vName);
        // The level is sent as text, so 35 becomes "35".
        role.setRoleLevel(Integer.toString(vLevel));
        role.setZoneId(vZoneID);
        role.setZoneName(vZoneName);

        // 0: role created, 1: role logged in, otherwise: level up
        if (vType == 0)
        {
            // TimeStamp is the creation time for type 0 and the level-change time for any type
            // other than 0 and 1; type 1 ignores it. For example, vType 7 is treated as a level
            // up.
            role.setDataType(LHRoleDataType.createRole);
            role.setRoleCTime(TimeStamp);
        }
        else if(vType == 1)
        {
            role.setDataType(LHRoleDataType.loginRole);
        }
        else
        {
            role.setDataType(LHRoleDataType.upgradeRole);
            role.setRoleLevelMTime(TimeStamp);
        }

        GameApi.getInstance().submitRoleData(vActivity,role);
    }

    public boolean TianCityIsSupportUserCenter()
    {
        // Answers from the SDK's support check, independent of any state kept in this class.
        return LHCheckSupport.getCheckSupport().isSupportUserCenter();
    }

    public void TiancityEnterUsercenter(Activity vActivity)
    {
        GameApi.getInstance().enterUserCenter(vActivity);
    }

    public void TianCityOnExit(Activity vActivity)
    {
        GameApi.getInstance().onExit(vActivity,tianCityExitCallback);
    }

    public void TianCityUpdateUserInfo(Activity vActivity, String vNewUserID)
    {
        // Does nothing before a login has stored a user, or when vNewUserID is null.
        if(m_TianCity_User != null && vNewUserID != null )
        {
            // user is the stored object itself, so the new uid also changes m_TianCity_User and
            // later role submissions use it.
            LHUser user = m_TianCity_User;
            user.setUid(vNewUserID);
            GameApi.getInstance().updateUserInfo(vActivity,user);
        }
    }

    public void TianCityPay(Activity vActivity, String  vAppName, String  vCusInfo, String  vOrderSerial, String  vPayNotifyUrl,
                            String  vPitemid, String  vPoid, String  vProductCount, String  vProductDes, String  vProductName,
                            String  vProductPrice, String  vProductId, String  vServerId, boolean vIsFixed, String  vPayCustomInfo)
    {
        // Every field is passed on as given, with no checks here; counts and prices stay strings.
        LHPayInfo info = new LHPayInfo();

        info.setAppName(vAppName);
        info.setCusinfo(vCusInfo);
        info.setOrderSerial(vOrderSerial);
        info.setPayNotifyUrl(vPayNotifyUrl);
        info.setPitemid(vPitemid);
        info.setPoid(vPoid);
        info.setProductCount(vProductCount);
        info.setProductDes(vProductDes);
        info.setProductName(vProductName);
        info.setProductPrice(vProductPrice);
        info.setProductId(vProductId);
        info.setServerId(vServerId);
        info.setFixed(vIsFixed);
        info.setPayCustomInfo(vPayCustomInfo);
        // A new callback is attached to each payment. Codes other than the three listed below send
        // nothing to Unity.
        info.setPayCallback(new IHandleCallback() {
            @Override
            public void onFinished(LHResult vResult) {
                // 19: cancel, 17: complete, 18: fail
                if (vResult.getCode() == 19)
                {
                    Log.d("Unity","TianCity Pay Cancel");

                    UnityPlayer.UnitySendMessage("Main","TianCityPayCallback","cancel");
                }
                else if (vResult.getCode() == 17)
                {
                    Log.d("Unity","TianCity Pay Complete");

                    UnityPlayer.UnitySendMessage("Main","TianCityPayCallback","complete");
                }
                else if (vResult.getCode() == 18)
                {
                    Log.d("Unity","TianCity Pay Fail");

                    UnityPlayer.UnitySendMessage("Main","TianCityPayCallback","fail");
                }
            }
        });

        // Unity learns the outcome only through the callback set above.
        GameApi.getInstance().onPay(vActivity,info);
    }
}
