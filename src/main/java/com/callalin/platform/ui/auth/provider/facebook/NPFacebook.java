/*
 * Wraps the Facebook Android SDK as an authentication plugin. It covers sign-in, profile and
 * friend queries over the Graph API, extra permission requests, data-access reauthorization, link
 * and photo sharing, game requests, app-event logging and deferred app links. Each dialog or login
 * flow first registers an NPActivityResultManager forwarder under a fixed request code, which
 * passes the activity result into the one shared callbackManager. It then registers an SDK
 * callback on that manager and only then launches the flow. Login success goes through
 * UserInfoQueryDecorator, which runs getUserInfo and merges the email and business token into the
 * login bundle. Connection state is read from the SDK's current access token, and friend paging
 * keeps its cursor in one instance field.
 */
package com.callalin.platform.ui.auth.provider.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.internal.BundleJSONConverter;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core_ktx.core.utils.NXPApplicationUtil;
import com.callalin.core_ktx.core.utils.NXPByteUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.auth.NXPOAuth;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener;
import com.callalin.platform.ui.util.NUILocaleManager;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.NPAuthUser;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as an NPAuthPlugin, with NPAuthListener results made of a code, a message and a
 * Bundle, and as NXPSignIn/NXPOAuth. Depending on the method, success is reported as 0 or as
 * NXToyErrorCode.SUCCESS. Failures use NXToyErrorCode values or literal codes such as 90201.
 */
public class NPFacebook extends NPAuthPlugin implements NXPSignIn, NXPOAuth {

    /**
     * Manifest meta-data key. login reads its integer value as the resource id of a string array
     * of extra read permissions, and a value of 0 adds nothing.
     */
    private static final String FACEBOOK_META_DATA = "FacebookAdditionalReadPermissions";
    /**
     * Request code under which the login, permission and reauthorization flows register their
     * activity-result forwarder. The invite, share and image-share codes below keep those dialogs'
     * results on separate codes.
     */
    private static final int REQ_FACEBOOK_LOGIN = 64206;
    private static final int REQ_FACEBOOK_INVITE = 65206;
    private static final int REQ_FACEBOOK_SHARE = 65208;
    private static final int REQ_FACEBOOK_SHARE_IMAGE = 65209;
    /**
     * Returned by getServiceName, and put under KEY_SNS_NAME by the listener form of
     * getAccessToken.
     */
    public static final String SERVICE_NAME = "facebook";

    private AppEventsLogger logger;
    /**
     * Replaced on every share or shareImage call, so only the dialog created last is held.
     */
    private ShareDialog shareDialog;
    /**
     * Created once in the constructor and shared by every flow. Each activity-result forwarder
     * passes its data in here, and the SDK callbacks registered against it receive the outcome.
     */
    private final CallbackManager callbackManager;
    /**
     * Paging cursor for getFriends: the text after after= in the last response's next link. It is
     * null when there is no further page or when paging restarts.
     */
    private String friendsNextPageOffset;

    public NPFacebook(Context context) {
        super(context);
        logger = AppEventsLogger.newLogger(context);
        callbackManager = CallbackManager.Factory.create();
        // Writes the SDK version, application id and client token read from FacebookSdk to the
        // integration-test log under ActivateFacebook.
        String message = "facebookSdkVersion:" + FacebookSdk.getSdkVersion()
                + ", facebookAppId:" + FacebookSdk.getApplicationId()
                + ", facebookClientToken:" + FacebookSdk.getClientToken();
        ToyLog.it(NXToyIntegrationTestCode.ActivateFacebook, message);
    }

    /**
     * Sets SDK debug mode from isDebug and adds the APP_EVENTS logging behaviour on each call.
     */
    public void setIsDebugEnabled(boolean isDebug){
        FacebookSdk.setIsDebugEnabled(isDebug);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
    }

    /**
     * Requests extra permissions for a user who is already connected: type 0 asks for read
     * permissions, any other value for publish permissions. Without a current access token a
     * non-null listener gets FACEBOOK_NOT_CONNECT and no flow starts. Success reports 0 with a
     * null bundle, and cancel and error report the two permission-register codes.
     */
    public void addPermission(final Activity activity, List<String> permissions, int type, final NPAuthListener listener){

        ToyLog.d("Facebook add permission. type:" + type + "  perms:" + permissions);

        if(!isConnected()) {
            if(listener != null) {
                listener.onResult(NXToyErrorCode.FACEBOOK_NOT_CONNECT.getCode(), "not connected", null);
            }
            return;
        }

        // Registered before the login starts, so the activity result that returns under
        // REQ_FACEBOOK_LOGIN reaches callbackManager and from there the callback registered below.
        NPActivityResultManager.getInstance().registerActivityResultCallback(REQ_FACEBOOK_LOGIN, new NPActivityResultManager.ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

                switch (requestCode) {

                    case REQ_FACEBOOK_LOGIN: {
                        ToyLog.d("OnActivityResult " + resultCode);
                        callbackManager.onActivityResult(requestCode, resultCode, data);
                    }
                    break;
                }
            }
        });

        LoginManager loginManager = LoginManager.getInstance();
        loginManager.registerCallback(
                callbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult result) {
                        ToyLog.d("fbAddPermission onSuccess. listener:" + listener);
                        if(listener != null) {
                            listener.onResult(0, "", null);
                        }
                    }

                    @Override
                    public void onCancel() {

                        ToyLog.d("fbAddPermission onCancel. listener:" + listener);
                        if(listener != null) {
                            listener.onResult(NXToyErrorCode.FACEBOOK_PERM_REGISTER_CANCEL.getCode(), "user cancel", null);
                        }
                    }

                    @Override
                    public void onError(FacebookException e) {

                        ToyLog.d("fbAddPermission onError. listener:" + listener);
                        if(listener != null) {
                            listener.onResult(NXToyErrorCode.FACEBOOK_PERM_REGISTER_ERROR.getCode(), e.toString(), null);
                        }
                    }
                }
        );

        // Example: type 0 with the list user_friends opens a read-permission login, while type 1
        // with the same list requests it as a publish permission.
        if(type == 0)
            loginManager.logInWithReadPermissions(activity, permissions);
        else
            loginManager.logInWithPublishPermissions(activity, permissions);
    }

    //Inapp logging
    public void logPurchase(Double price, String currency, String json) {
        // Logs a purchase of price in the given ISO currency code, and json, when present, becomes
        // the event parameters through jsonToBundle. Any exception is printed and swallowed, so
        // the caller never sees it. Examples are an unknown currency code rejected by
        // Currency.getInstance, or a null price failing when it is unboxed.
        try {
            if(json == null) {
                logger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance(currency));
            }
            else {
                // jsonToBundle returns null for malformed json, and that null is passed on as the
                // parameters.
                logger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance(currency), this.jsonToBundle(json));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //App Event logging
    public void logEvent(String name) {
        // Every logEvent overload forwards to the AppEventsLogger and turns any exception into a
        // debug log line instead of throwing.
        try {
            logger.logEvent(name);
        } catch(Exception e){
            ToyLog.d("facebook logEvent(String) exception :" + e);
        }
    }

    public void logEvent(String name, String json) {
        try {
            // The parameters come from jsonToBundle, so malformed json yields a null bundle here.
            logger.logEvent(name, this.jsonToBundle(json));
        } catch(Exception e){
            ToyLog.d("facebook logEvent(String, String) exception :" + e);
        }
    }

    public void logEvent(String name, double value) {
        try {
            logger.logEvent(name, value);
        } catch(Exception e){
            ToyLog.d("facebook logEvent(String, double) exception :" + e);
        }
    }

    public void logEvent(String name, double value, String json) {
        try {
            logger.logEvent(name, value, this.jsonToBundle(json));
        } catch(Exception e){
            ToyLog.d("facebook logEvent(String, double, String) exception :" + e);
        }
    }

    //App Event activateApp
    public void activateApp(Application application) {
        // Static SDK call that activates the application for app-event tracking. It uses no state
        // of this instance.
        AppEventsLogger.activateApp(application);
    }


    //facebook deferred deeplink
    public void fetchDeferredAppLinkData(Context context, final NPAuthListener listener) {
        // The listener gets 0 with KEY_URL holding the target URI string when the SDK returns link
        // data that has a target URI. Otherwise it gets FACEBOOK_FETCH_DEFERRED_APPLINKDATA_ERROR.
        // Both branches call the listener without a null check, so a listener must be supplied.
        AppLinkData.fetchDeferredAppLinkData(context, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {

                if(appLinkData != null && appLinkData.getTargetUri() != null) {
                    String url = appLinkData.getTargetUri().toString();
                    ToyLog.d("deferred applink data target uri:" + url);
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_URL", url);

                    listener.onResult(0, "", bundle);
                }
                else {
                    listener.onResult(NXToyErrorCode.FACEBOOK_FETCH_DEFERRED_APPLINKDATA_ERROR.getCode(), "target uri is null", null);
                }


            }
        });
    }

    //support method
    public Bundle jsonToBundle(String json) {

        // Converts a JSON object string into a Bundle in two steps: parse, then convert with
        // BundleJSONConverter. If either step throws JSONException, it is logged and null is
        // returned, so callers must accept a null bundle. Example: the text {"level":5} parses and
        // converts into a Bundle with the key level.
        JSONObject object;

        try {
            object = new JSONObject(json);
        } catch (JSONException e1) {
            ToyLog.d("jsonToBundle exception :" + e1);
            return null;
        }

        try {
            return BundleJSONConverter.convertToBundle(object);
        } catch (JSONException e1) {
            ToyLog.d("convertToBundle exception :" + e1);
            return null;
        }
    }

    public String getAccessToken(Context context){

        // Reads the SDK's current token and does not use the context argument. It returns null
        // when nobody is logged in; otherwise it logs the granted permissions and returns the
        // token string.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

       if(accessToken == null) {
           return null;
       }
       else {
           ToyLog.d("Get facebook accesss token. fbPerms " + accessToken.getPermissions());
           return accessToken.getToken();
       }
    }

    // Private Helper
    private void registerWritePermission(final Activity activity, final NPAuthListener listener){
        // Asks for the publish_actions permission through a publish-permission login. Success
        // reports 0, cancel reports LOGIN_USER_CANCELED, and an error reports
        // FACEBOOK_GET_WRITE_PERM_FAILED with the exception text. The listener is called without a
        // null check.
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>()
                {
                    @Override
                    public void onSuccess(LoginResult loginResult)
                    {
                        listener.onResult(0, "", null);
                    }

                    @Override
                    public void onCancel()
                    {
                        listener.onResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), "user cancel", null);
                    }

                    @Override
                    public void onError(FacebookException exception)
                    {
                        ToyLog.d(exception.toString());
                        listener.onResult(NXToyErrorCode.FACEBOOK_GET_WRITE_PERM_FAILED.getCode(), exception.toString(), null);
                    }
                });
        // write permissions
        LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList("publish_actions"));
    }

    /**
     * Returns true as soon as the current token holds any permission whose name starts with
     * publish, for example publish_actions. It returns false with no token or no such permission.
     */
    private static boolean hasWritePerms() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isWrite = false;

        if(accessToken == null)
            return false;

        ToyLog.d(accessToken.getPermissions().toString());
        for (String permission : accessToken.getPermissions()) {
            if (permission.startsWith("publish")) {
                return true;
            }
        }

        return isWrite;
    }

    // facebook share
    public void share(final Activity activity, final Bundle args, final String strTitle, final String strDesc, final String strLinkUrl) {
        // Shorthand share with no image URL and no listener, so the outcome is only logged.
        share(activity, args, strTitle, strDesc, strLinkUrl, null, null);
    }

    public void share(final Activity activity, final Bundle args, final String strTitle, final String strDesc, final String strLinkUrl,
                      final String strImageUrl, final NPAuthListener authListener) {

        // Passes results that return under REQ_FACEBOOK_SHARE to callbackManager. The dialog below
        // is registered with the same request code, which links the two.
        NPActivityResultManager.getInstance().registerActivityResultCallback(REQ_FACEBOOK_SHARE, new NPActivityResultManager.ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                switch (requestCode) {
                    case REQ_FACEBOOK_SHARE: {
                        ToyLog.d("OnActivityResult " + resultCode);
                        callbackManager.onActivityResult(requestCode, resultCode, data);
                    }
                    break;
                }
            }
        });

        shareDialog = new ShareDialog(activity);
        // Success returns SUCCESS with KEY_POST_ID taken from the share result, and cancel returns
        // 90201. An error returns FACEBOOK_SHARE_ERROR with a fixed message, while the exception
        // text goes only to the debug log. Each outcome is dropped when authListener is null.
        shareDialog.registerCallback(
                callbackManager,
                new FacebookCallback<Sharer.Result>() {

                    @Override
                    public void onSuccess(Sharer.Result result) {
                        ToyLog.d("share onSuccess:" + result.toString());
                        if (authListener != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("KEY_POST_ID", result.getPostId());
                            authListener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
                        }
                    }

                    @Override
                    public void onCancel() {
                        ToyLog.d("share onCancel():");
                        if (authListener != null) {
                            authListener.onResult(90201, "user cancel", null);
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        ToyLog.d("share onError():" + exception.getMessage());
                        if (authListener != null) {
                            authListener.onResult(NXToyErrorCode.FACEBOOK_SHARE_ERROR.getCode(), "Unknown facebook error has occurred.", null);
                        }
                    }
                },
                REQ_FACEBOOK_SHARE
        );

        // The quote is the title followed by a newline, then the description, and each part is
        // skipped when NXStringUtil.isNotNull rejects it. Example: title Win and description Join
        // now give Win, a newline, then Join now. A title alone gives Win followed by a trailing
        // newline.
        StringBuilder shareQuoteBuilder = new StringBuilder();

        if (NXStringUtil.isNotNull(strTitle)) {
            shareQuoteBuilder.append(strTitle).append("\n");
        }

        if (NXStringUtil.isNotNull(strDesc)) {
            shareQuoteBuilder.append(strDesc);
        }

        // strImageUrl is only logged and never reaches the share content.
        if (NXStringUtil.isNotNull(strImageUrl)) {
            ToyLog.d("[Facebook] 'imageUrl'(deprecated parameter) is used");
        }

        // The link URL is parsed only when NXStringUtil.isNotNull accepts it; otherwise the
        // content carries a null URL.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setQuote(shareQuoteBuilder.toString())
                .setContentUrl(NXStringUtil.isNotNull(strLinkUrl) ? Uri.parse(strLinkUrl) : null)
                .build();

        shareDialog.show(content);
    }

    /*
     Reauthorizes Facebook data access when it has expired.
    */

    public void reauthorizeDataAccess(final Activity activity, final NPAuthListener listener){
        // While data access is still active no UI is shown, and the current token is returned
        // under KEY_ACCESSTOKEN with SUCCESS.
        if (AccessToken.isDataAccessActive()) {
            ToyLog.d("Facebook's DataAccess is not expired.");
            if (listener != null) {
                Bundle bundle = new Bundle();
                bundle.putString("KEY_ACCESSTOKEN", AccessToken.getCurrentAccessToken().getToken());
                listener.onResult(
                        NXToyErrorCode.SUCCESS.getCode(),
                        "Facebook's DataAccess is not expired.",
                        bundle);
            }
        } else {
            ToyLog.d("Facebook's DataAccess is expired.");

            // A new reauthorization needs an activity to host the login screen. Without one, the
            // listener gets FACEBOOK_UNKNOWN_ERR and an empty bundle.
            if (activity == null) {
                ToyLog.d("Activity is null. Fail to re-authorization.");
                if (listener != null) {
                    listener.onResult(
                            NXToyErrorCode.FACEBOOK_UNKNOWN_ERR.getCode(),
                            "Activity is null. Fail to re-authorization.",
                            new Bundle());
                }
            } else {
                NPActivityResultManager
                        .getInstance()
                        .registerActivityResultCallback(
                                REQ_FACEBOOK_LOGIN,
                                new NPActivityResultManager.ActivityResultCallback() {

                                    @Override
                                    public void onActivityResult(
                                            int requestCode,
                                            int resultCode,
                                            Intent data) {

                                        // Unlike the other switch-based forwarders in this class,
                                        // this one reports any other request code it receives to
                                        // the listener as FACEBOOK_UNKNOWN_ERR instead of ignoring
                                        // it.
                                        switch (requestCode) {
                                            case REQ_FACEBOOK_LOGIN: {

                                                if (callbackManager == null) {
                                                    ToyLog.d("CallbackManager is null");
                                                    if (listener != null) {
                                                        listener.onResult(
                                                                NXToyErrorCode.FACEBOOK_UNKNOWN_ERR.getCode(),
                                                                "Unknown error, callbackManager == null.",
                                                                new Bundle());
                                                    }
                                                } else {
                                                    ToyLog.d("OnActivityResult " + resultCode);
                                                    callbackManager.onActivityResult(requestCode, resultCode, data);
                                                }
                                            }
                                            break;

                                            default: {
                                                ToyLog.d("REQ_FACEBOOK_LOGIN is small than requestCode.");
                                                if (listener != null) {
                                                    listener.onResult(
                                                            NXToyErrorCode.FACEBOOK_UNKNOWN_ERR.getCode(),
                                                            "Unknown error, requestCode != REQ_FACEBOOK_LOGIN.",
                                                            new Bundle());
                                                }
                                            }
                                            break;
                                        }
                                    }
                                });

                final LoginManager loginManager = LoginManager.getInstance();

                // Success puts the refreshed current token under KEY_ACCESSTOKEN, and cancel maps
                // to LOGIN_USER_CANCELED. A FacebookAuthorizationException maps to
                // FACEBOOK_INVALID_APPID_OR_HASHKEY, and any other error, including a null one,
                // maps to FACEBOOK_UNKNOWN_ERR. Every failure carries an empty, non-null bundle.
                loginManager.registerCallback(
                        callbackManager,
                        new FacebookCallback<LoginResult>() {

                            @Override
                            public void onSuccess(LoginResult result) {
                                ToyLog.d("onSuccess to reauthorize Data Access.");

                                if (listener != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("KEY_ACCESSTOKEN", AccessToken.getCurrentAccessToken().getToken());
                                    listener.onResult(
                                            NXToyErrorCode.SUCCESS.getCode(),
                                            "Success reauthorize DataAccess.",
                                            bundle);
                                }
                            }

                            @Override
                            public void onCancel() {
                                ToyLog.d("Cancel to reauthorize Data Access.");

                                if (listener != null) {
                                    listener.onResult(
                                            NXToyErrorCode.LOGIN_USER_CANCELED.getCode(),
                                            "User cancel.",
                                            new Bundle());
                                }
                            }

                            @Override
                            public void onError(FacebookException error) {
                                ToyLog.e("Facebook Exception" + (error == null ? "null" : (" " + error.getClass().getName() + " " + error.toString())));

                                if (error instanceof FacebookAuthorizationException) {
                                    if (listener != null) {
                                        listener.onResult(
                                                NXToyErrorCode.FACEBOOK_INVALID_APPID_OR_HASHKEY.getCode(),
                                                error.toString(),
                                                new Bundle());
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onResult(
                                                NXToyErrorCode.FACEBOOK_UNKNOWN_ERR.getCode(),
                                                (error == null) ? "null" : error.toString(),
                                                new Bundle());
                                    }
                                }
                            }
                        });

                // Launched only after the forwarder and the callback are registered, so its
                // activity result finds both.
                loginManager.reauthorizeDataAccess(activity);
            }
        }
    }

    /**
     * Shares one bitmap as photo content and reports to NUILegacyListener with NXToyResult values.
     * The codes are 0 on success, 90201 on cancel, and FACEBOOK_SHARE_IMAGE_ERROR with the
     * exception text on error.
     */
    public void shareImage(final Activity activity, Bitmap image, final NUILegacyListener listener){

        // This forwarder has no request-code switch and passes any code it receives to
        // callbackManager.
        NPActivityResultManager.getInstance().registerActivityResultCallback(REQ_FACEBOOK_SHARE_IMAGE, new NPActivityResultManager.ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                ToyLog.d("OnActivityResult " + resultCode);
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        });

        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(
                callbackManager,
                new FacebookCallback<Sharer.Result>() {

                    @Override
                    public void onSuccess(Sharer.Result result) {
                        ToyLog.d("share onSuccess:" + result.toString());
                        if (listener != null) {
                            listener.onResult(new NXToyResult(0, ""));
                        }
                    }

                    @Override
                    public void onCancel() {
                        ToyLog.d("share onCancel():");
                        if (listener != null) {
                            listener.onResult(new NXToyResult(90201, "user cancel"));
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        ToyLog.d("share onError():" + exception.getMessage());
                        if (listener != null) {
                            listener.onResult(
                                    new NXToyResult(
                                            NXToyErrorCode.FACEBOOK_SHARE_IMAGE_ERROR.getCode(),
                                            exception.toString()
                                    )
                            );
                        }
                    }
                },
                REQ_FACEBOOK_SHARE_IMAGE
        );

        // Exactly one photo is added, so the content holds only the bitmap passed in.
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(image)
                .build();
        SharePhotoContent photoContent = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();

        shareDialog.show(photoContent);
    }
	
	/**
	 * Adapts login to the NXPSignIn callback. A non-success code becomes an NXPAuthError with an
	 * empty third argument. Success builds NXPProviderAuthenticationInfo from the bundle that
	 * login and the decorator have filled.
	 */
	@Override
    public void signIn(final Activity activity, final NXPProviderAuthenticationListener callback) {
        login(activity, new NPAuthListener() {
            @Override
            public void onResult(int error, String message, Bundle bundle) {
                if (error != NXToyErrorCode.SUCCESS.getCode()) {
                    callback.onFailure(new NXPAuthError(error, message, ""));
                    return;
                }

                String accountId = bundle.getString("KEY_ID");
                // The value read into userId is the access token stored under KEY_ACCESSTOKEN. It
                // defaults to an empty string, so the toCharArray call below cannot fail on a
                // missing key, and it becomes the char-array argument of the authentication info.
                String userId = bundle.getString("KEY_ACCESSTOKEN", "");
                String email = bundle.getString("KEY_EMAIL");
                String businessToken = bundle.getString("KEY_FB_BIZ_TOKEN");
                // The email is masked with NXStringUtil.getMaskedEmail before logging, and pw is a
                // literal, not the token.
                ToyLog.d("facebook id:" + accountId + " , pw:pw , email:" + NXStringUtil.getMaskedEmail(email) + " fbBizToken:" + businessToken);
                NXPProviderAuthenticationInfo info = new NXPProviderAuthenticationInfo(getProviderCode(), accountId, userId.toCharArray(), email, businessToken);
                callback.onSuccess(info);
            }
        });
    }

    /**
     * Every successful path goes through UserInfoQueryDecorator. authListener therefore receives
     * KEY_ID and KEY_ACCESSTOKEN plus the KEY_EMAIL and KEY_FB_BIZ_TOKEN fetched by getUserInfo,
     * or else the getUserInfo failure. Cancel and SDK errors bypass the decorator and go straight
     * to authListener.
     */
    @Override
    public void login(Activity activity, final NPAuthListener authListener){

        final NPAuthListener userInfoQueryDecoratedCallback = new UserInfoQueryDecorator(this, authListener);

        // Check if already connected.
        if(isConnected())
        {
            // With a current token no login UI is shown. The token's user id and token string are
            // handed to the decorator as if a login had just succeeded.
            Bundle bundle = new Bundle();

            AccessToken accessToken = AccessToken.getCurrentAccessToken();

            bundle.putString("KEY_ID", accessToken.getUserId());
            bundle.putString("KEY_ACCESSTOKEN", accessToken.getToken());

            userInfoQueryDecoratedCallback.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
            return;
        }

        NPActivityResultManager.getInstance().registerActivityResultCallback(REQ_FACEBOOK_LOGIN, new NPActivityResultManager.ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                switch (requestCode) {
                    case REQ_FACEBOOK_LOGIN: {
                        ToyLog.d("OnActivityResult " + resultCode);
                        callbackManager.onActivityResult(requestCode, resultCode, data);
                    }
                    break;
                }
            }
        });

        // Set before login starts because the decorator passes applicationContext to getUserInfo
        // once login succeeds.
        applicationContext = activity.getApplicationContext();

        List<String> fbArgs = new ArrayList<String>();
        fbArgs.add("email");

        // Example: meta-data pointing at a string array holding user_friends and user_birthday
        // gives the list email, user_friends, user_birthday. A value of 0 leaves only email.
        int resId = NXPApplicationUtil.getAppMetaDataTypeInteger(applicationContext, FACEBOOK_META_DATA);
        if (resId != 0)
        {
            try
            {
                String[] resArr = activity.getResources().getStringArray(resId);
                if (resArr.length > 0)
                {
                    fbArgs.addAll(Arrays.asList(resArr));
                }
            }
            catch (Resources.NotFoundException ex)
            {
                // A resource id that is not a string array stops login before any UI is shown.
                // FACEBOOK_INVALID_META_DATA goes through the decorator, which forwards failures
                // unchanged.
                userInfoQueryDecoratedCallback.onResult(NXToyErrorCode.FACEBOOK_INVALID_META_DATA.getCode(), "Please check Facebook meta-data setting in AndroidManifest.", null);
                ToyLog.e("failed facebook invalid meta-data. exceptionMessage:" + ex.getMessage());
                return;
            }

        }

        final LoginManager loginManager = LoginManager.getInstance();

        // Success reads the now-current token from the SDK rather than from LoginResult, and
        // passes its user id and token to the decorator.
        loginManager.registerCallback(
                callbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult result) {
                        AccessToken accessToken = AccessToken.getCurrentAccessToken();

                        ToyLog.dd("Login success and callback at facebook. UserID :" + accessToken.getUserId());

                        Bundle bundle = new Bundle();
                        bundle.putString("KEY_ID", accessToken.getUserId());
                        bundle.putString("KEY_ACCESSTOKEN", accessToken.getToken());

                        userInfoQueryDecoratedCallback.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
                    }

                    @Override
                    public void onCancel() {
                        ToyLog.d("facebookCallback<LoginResult> onCancel");
                        authListener.onResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), "user cancel", null);
                    }

                    @Override
                    public void onError(FacebookException error) {

                        ToyLog.e("Facebook Exception" + (error == null ? "null" : (" " + error.getClass().getName() + " " + error.toString())));

                        // A FacebookAuthorizationException maps to
                        // FACEBOOK_INVALID_APPID_OR_HASHKEY and any other error maps to
                        // FACEBOOK_UNKNOWN_ERR. Both carry the exception text and a null bundle.
                        if(error instanceof FacebookAuthorizationException) {
                            if(authListener != null) {
                                authListener.onResult(NXToyErrorCode.FACEBOOK_INVALID_APPID_OR_HASHKEY.getCode(), error.toString(), null);
                            }
                        }
                        else {
                            if(authListener != null) {
                                authListener.onResult(NXToyErrorCode.FACEBOOK_UNKNOWN_ERR.getCode(), error.toString(), null);
                            }
                        }
                    }
                });

        //임의로 ActivityResultCode 하나를 등록해두고 그걸 콜백으로 사용함.
        loginManager.logInWithReadPermissions(activity, fbArgs);
    }

    /**
     * Clears the SDK login state and logs any exception instead of throwing. A non-null listener
     * then always gets 0 with a null bundle. It also stores context as the inherited
     * applicationContext.
     */
    @Override
    public void logout(Context context, NPAuthListener authListener){
        applicationContext = context;

        try {
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            ToyLog.i("Exception has been occurred while facebook logout : " + e.getMessage());
            e.printStackTrace();
        }

        if(authListener != null) {
            authListener.onResult(0, "", null);
        }
    }

    /**
     * Queries the me node of the Graph API for profile fields and returns them in a Bundle. When
     * not connected, a non-null listener gets FACEBOOK_GET_ACCESSTOKEN_FAILED with an empty bundle
     * and no request is sent.
     */
    @Override
    public void getUserInfo(final Context context, final NPAuthListener authListener){
        applicationContext = context;

        // check if already logged in
        if(!isConnected())
        {
            ToyLog.d("Facebook is not connected. Fail to getUserInfo.");
            if(authListener != null)
            {
                authListener.onResult(NXToyErrorCode.FACEBOOK_GET_ACCESSTOKEN_FAILED.getCode(), "Get AccessToken failed. Facebook is not connected.", new Bundle());
                return;
            }
        }
        else
        {
            Bundle params = new Bundle();
            // picture.height(100).width(100) asks for a 100 by 100 picture whose URL is read later
            // from picture.data.url. token_for_business supplies KEY_FB_BIZ_TOKEN.
            String fields = "picture.height(100).width(100),id,first_name,middle_name,last_name,birthday,email,name,gender,age_range,token_for_business";

            params.putString("fields", fields);

            GraphRequest request = new GraphRequest(
                            AccessToken.getCurrentAccessToken(),
                            "me",
                            params,
                            HttpMethod.GET);

            request.setCallback(new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse graphResponse) {
                    // A response with an error, or with no JSON body, takes the failure branch. A
                    // missing error object is treated as FacebookRequestError.INVALID_ERROR_CODE.
                    if((graphResponse.getJSONObject() == null) || (graphResponse.getError() != null))
                    {
                        if(authListener != null) {
                            FacebookRequestError error = graphResponse.getError();
                            FacebookException fbException = (error == null) ? null : error.getException();
                            int errorCode = (error == null) ? FacebookRequestError.INVALID_ERROR_CODE : error.getErrorCode();
                            // Graph code 190 logs the user out first. Subcode 434 then yields
                            // FACEBOOK_WITHDRAWAL_USER, and any other subcode yields
                            // FACEBOOK_GRAPHAPI_FAIL. The message is the SDK exception text, or a
                            // fixed fallback when there is no exception.
                            if (errorCode == 190) {
                                int subErrorCode = error.getSubErrorCode();
                                if (subErrorCode == 434) {
                                    logout(context, null);
                                    authListener.onResult(NXToyErrorCode.FACEBOOK_WITHDRAWAL_USER.getCode(), (fbException == null) ? "190:434 error" : fbException.toString(), null);
                                    return;
                                }
                                logout(context, null);
                                authListener.onResult(NXToyErrorCode.FACEBOOK_GRAPHAPI_FAIL.getCode(), (fbException == null) ? "190 error" : fbException.toString(), null);
                            } else if(errorCode == 200){
                                // Code 200 also logs out, and reports
                                // FACEBOOK_NOT_ASSOCIATED_BUSINESS with the localized
                                // npres_fbnot_associated_business string. Any other code returns
                                // FACEBOOK_UNKNOWN_ERR without logging out; for example, code 4
                                // with no exception gives the message "4 error".
                                ToyLog.e("Facebook graph request failed, errorCode : 200(FACEBOOK_NOT_ASSOCIATED_BUSINESS), errorDetail : " + (fbException == null ? "200 error" : fbException.toString()));
                                logout(context, null);
                                authListener.onResult(NXToyErrorCode.FACEBOOK_NOT_ASSOCIATED_BUSINESS.getCode(), NUILocaleManager.localizedContext(context).getString(R.string.npres_fbnot_associated_business), null);
                            } else {
                                authListener.onResult(NXToyErrorCode.FACEBOOK_UNKNOWN_ERR.getCode(), (fbException == null) ? (errorCode + " error") : fbException.toString(), null);
                            }
                        }
                    }
                    else
                    {
                        JSONObject graphObject = graphResponse.getJSONObject();

                        ToyLog.d("Request graph api and callback facebook. graphObject : " + graphObject.toString());

                        Bundle bundle = new Bundle();
                        // A missing picture, data or url node makes KEY_PICTURE_URL an empty
                        // string.
                        try { bundle.putString("KEY_PICTURE_URL", graphObject.getJSONObject("picture").getJSONObject("data").getString("url")); } catch (Exception e) { bundle.putString("KEY_PICTURE_URL", ""); }
                        try {
                            // Gender is encoded as male 0, female 1, any other string 2, and 3
                            // when the field is absent.
                            String gender = graphObject.getString("gender");
                            switch (gender) {
                                case "male":
                                    bundle.putInt("KEY_GENDER", 0);
                                    break;
                                case "female":
                                    bundle.putInt("KEY_GENDER", 1);
                                    break;

                                default:
                                    bundle.putInt("KEY_GENDER", 2);
                                    break;
                            }
                        } catch (JSONException e){

                            bundle.putInt("KEY_GENDER", 3);
                        }
                        try {
                            // Each age bound is written only when present: age_range {"min":21}
                            // gives KEY_AGERANGE_MIN 21 and no max key. A missing age_range makes
                            // getJSONObject throw, so both keys become 0.
                            if (graphObject.getJSONObject("age_range").has("min")) {
                                bundle.putInt("KEY_AGERANGE_MIN", graphObject.getJSONObject("age_range").getInt("min"));
                            }
                        } catch (JSONException e){
                            bundle.putInt("KEY_AGERANGE_MIN", 0);
                        }
                        try {
                            if (graphObject.getJSONObject("age_range").has("max")) {
                                bundle.putInt("KEY_AGERANGE_MAX", graphObject.getJSONObject("age_range").getInt("max"));
                            }
                        } catch (JSONException e){
                            bundle.putInt("KEY_AGERANGE_MAX", 0);
                        }

                        // optString returns an empty string for absent fields, so these keys are
                        // present on every success.
                        bundle.putString("KEY_EMAIL", graphObject.optString("email"));
                        bundle.putString("KEY_ID", graphObject.optString("id"));
                        bundle.putString("KEY_PERSON_NAME", graphObject.optString("name"));
                        bundle.putString("KEY_BIRTHDAY", graphObject.optString("birthday"));
                        bundle.putString("KEY_FIRSTNAME", graphObject.optString("first_name"));
                        bundle.putString("KEY_MIDDLENAME", graphObject.optString("middle_name"));
                        bundle.putString("KEY_LASTNAME", graphObject.optString("last_name"));
                        // The token comes from the SDK's current token, not from the Graph
                        // response.
                        bundle.putString("KEY_ACCESSTOKEN", getAccessToken(context));
                        bundle.putString("KEY_FB_BIZ_TOKEN", graphObject.optString("token_for_business"));

                        if(authListener != null) {
                            authListener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
                        }
                    }
                }
            });

            // On the main thread the request runs asynchronously. On any other thread,
            // executeAndWait blocks the caller until the callback above has run.
            if(Looper.myLooper() == Looper.getMainLooper())
                request.executeAsync();
            else
                request.executeAndWait();
        }
    }

    /**
     * Opens a game request dialog addressed to invitedUserIds, and reports FACEBOOK_NOT_CONNECT
     * when no one is connected. Success returns 0 with the recipients under the key recipients,
     * cancel returns 90201, and error returns 90203 with the exception text. Those three callbacks
     * have no null check, so a listener is required whenever the dialog opens.
     */
    public void invite(Activity activity, List<String> invitedUserIds,
            String message, String title, final NPAuthListener authListener){

        if(!isConnected())
        {
            if(authListener != null) {
                authListener.onResult(NXToyErrorCode.FACEBOOK_NOT_CONNECT.getCode(), "not connected", null);
            }
            return;
        }

        NPActivityResultManager.getInstance().registerActivityResultCallback(REQ_FACEBOOK_INVITE, new NPActivityResultManager.ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                switch (requestCode) {
                    case REQ_FACEBOOK_INVITE: {
                        ToyLog.d("OnActivityResult " + resultCode);
                        callbackManager.onActivityResult(requestCode, resultCode, data);
                    }
                        break;
                }
            }
        });

        GameRequestDialog gameRequestDialog = new GameRequestDialog(activity);

        gameRequestDialog.registerCallback(
                callbackManager,
                new FacebookCallback<GameRequestDialog.Result>()
                {
                    @Override
                    public void onSuccess(GameRequestDialog.Result result)
                    {
                        // Result contains the list of request recipients.

                        List<String> listRequest = result.getRequestRecipients();

                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("recipients", new ArrayList<String>(listRequest));

                        authListener.onResult(0, "", bundle);
                    }

                    @Override
                    public void onCancel()
                    {
                        authListener.onResult(90201, "user cancel", null);
                    }

                    @Override
                    public void onError(FacebookException exception)
                    {
                        authListener.onResult(90203, exception.toString(), null);
                    }
                },
                REQ_FACEBOOK_INVITE
        );

        GameRequestContent.Builder invitBuilder = new GameRequestContent.Builder();

        StringBuilder sb = new StringBuilder();
        // Joins the ids with commas and no trailing comma: a, b, c becomes a,b,c, and an empty
        // list gives an empty string.
        for(int i = 0; i < invitedUserIds.size(); i++){
            sb.append(invitedUserIds.get(i));

            if(i < invitedUserIds.size() -1 )
                sb.append(",");
        }

        invitBuilder.setTo(sb.toString());
        invitBuilder.setMessage(message);
        invitBuilder.setTitle(title);
        // The object id is the current user's own id taken from the token, which the isConnected
        // check above ensures exists.
        invitBuilder.setObjectId(AccessToken.getCurrentAccessToken().getUserId());
        invitBuilder.setActionType(GameRequestContent.ActionType.SEND);

        gameRequestDialog.show(invitBuilder.build());
    }

    /**
     * Reads me/permissions and reports 0 only when the entry whose permission equals targetPerm
     * has the status granted. A Graph error is passed on with its own code and text. An empty data
     * array or a JSON failure gives FACEBOOK_PERM_CHECK_ERROR, and a missing or non-granted entry
     * gives FACEBOOK_PERM_NOT_GRANTED.
     */
    public void checkPermissionGranted(final String targetPerm, final NPAuthListener handler){

        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "me/permissions");
        request.setCallback(new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse graphResponse) {

                if(graphResponse.getError() != null) {
                    handler.onResult(graphResponse.getError().getErrorCode(), graphResponse.getError().toString(), null);
                    return;
                }

                try {
                    ToyLog.d("facebook permissions = " + graphResponse.getJSONObject().toString());
                    JSONArray dataArray = graphResponse.getJSONObject().getJSONArray("data");

                    if(dataArray == null || dataArray.length() == 0) {
                        int resultCode = NXToyErrorCode.FACEBOOK_PERM_CHECK_ERROR.getCode();
                        String message = "data is null or empty";
                        handler.onResult(resultCode, message, null);
                        return;
                    }

                    JSONObject target = null;
                    // Stops at the first match. Example: target user_friends against email granted
                    // and user_friends declined finds the second entry and reports "user_friends
                    // not granted".
                    for(int i = 0; i < dataArray.length(); i++) {
                        JSONObject item = dataArray.getJSONObject(i);
                        if(targetPerm.equals(item.optString("permission"))) {
                            target = item;
                            break;
                        }
                    }

                    if(target != null && target.optString("status").equals("granted")){
                        handler.onResult(0, "", null);
                    }
                    else{
                        int resultCode = NXToyErrorCode.FACEBOOK_PERM_NOT_GRANTED.getCode();
                        String message = targetPerm + " not granted";
                        handler.onResult(resultCode, message, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    int resultCode = NXToyErrorCode.FACEBOOK_PERM_CHECK_ERROR.getCode();
                    String message = e.toString();
                    handler.onResult(resultCode, message, null);
                }
            }
        });

        // Same threading rule as getUserInfo: asynchronous on the main thread, blocking elsewhere.
        if(Looper.myLooper() == Looper.getMainLooper())
            request.executeAsync();
        else
            request.executeAndWait();
    }

    /**
     * Fetches one page of friends after confirming that user_friends is granted. The listener gets
     * a code, a message, a has-more flag and the parsed NPAuthUser list. isContinuedRetrieve false
     * clears the cursor and starts at the first page, while true continues from the
     * friendsNextPageOffset left by the previous call.
     */
    @Override
    public void getFriends(final Context context, boolean isContinuedRetrieve, final NPAuthFriendsListener listener){
        this.applicationContext = context;

        if (!isConnected())
        {
            listener.onResult(NXToyErrorCode.FACEBOOK_GET_ACCESSTOKEN_FAILED.getCode(), "Get AccessToken failed. Facebook is not connected.", false, null);
            return;
        }

        ToyLog.d("Get Friends. nextPage : " + isContinuedRetrieve);

        if(isContinuedRetrieve == false) {
            friendsNextPageOffset = null;
        }

        final NPAuthListener userGetFriendsListener = new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle bundle) {

                // Code 190 from the permission check logs out and reports FACEBOOK_GRAPHAPI_FAIL.
                // Any other positive code is passed through unchanged with no list.
                if (errorCode == 190) {
                    logout(context, null);
                    ToyLog.d("getFriends. Not granted permission. ");
                    listener.onResult(NXToyErrorCode.FACEBOOK_GRAPHAPI_FAIL.getCode(), errorDetail, false, null);
                    return;
                }

                if(errorCode > 0) {
                    ToyLog.d("getFriends. Not granted permission. ");
                    listener.onResult(errorCode, errorDetail, false, null);
                    return;
                }
                else {

                    ToyLog.d("getFriends. Granted permission. ");

                    // The page size comes from the inherited getFriendLimitCount and is sent as
                    // the limit parameter.
                    final String limit = String.valueOf(getFriendLimitCount());

                    GraphRequest graphRequest = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(),
                            new GraphRequest.GraphJSONArrayCallback() {
                                @Override
                                public void onCompleted(JSONArray jsonArray, GraphResponse graphResponse) {

                                    if(graphResponse.getError() != null) {

                                        FacebookRequestError error = graphResponse.getError();
                                        if (listener != null) {

                                            // On a Graph error the cursor is left unchanged. Code
                                            // 190 logs out and maps to FACEBOOK_GRAPHAPI_FAIL, and
                                            // any other code maps to FACEBOOK_UNKNOWN_ERR.
                                            if (error.getErrorCode() == 190) {
                                                logout(context, null);
                                                listener.onResult(NXToyErrorCode.FACEBOOK_GRAPHAPI_FAIL.getCode(), (error.getException() != null) ? error.getException().toString() : "190 error", false, null);
                                            } else {
                                                listener.onResult(NXToyErrorCode.FACEBOOK_UNKNOWN_ERR.getCode(), (error.getException() != null) ? error.getException().toString() : (error.getErrorCode() + " error"), false, null);
                                            }
                                        }
                                        return;
                                    }

                                    JSONObject json = graphResponse.getJSONObject();
                                    ToyLog.d("Facebook Get friend list. graphResponse : " + graphResponse.getJSONObject().toString() + ", List Size :" + ((jsonArray != null) ? jsonArray.length() : "none"));

                                    try {

                                        // The cursor is the text after after= in paging.next.
                                        // Example: a next link ending in &limit=25&after=QVFX
                                        // gives QVFX. When there is no paging or next value,
                                        // getJSONObject or getString throws and the cursor becomes
                                        // null, which ends paging.
                                        String url = json.getJSONObject("paging").getString("next");
                                        if(url != null) {
                                            friendsNextPageOffset = url.substring(url.indexOf("after=") + 6);
                                        }
                                    } catch (JSONException je) {
                                        friendsNextPageOffset = null;
                                    } catch (Throwable ie) {
                                        ie.printStackTrace();
                                        friendsNextPageOffset = null;
                                    }

                                    ArrayList<NPAuthUser> friends = new ArrayList<>();
                                    // Array items that are not JSON objects are skipped, so the
                                    // list can be shorter than the page.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject friendJson;
                                        try {
                                            friendJson = jsonArray.getJSONObject(i);
                                        } catch (JSONException e) {
                                            continue;
                                        }

                                        ToyLog.d("NPAuthUser friend:" + friendJson.toString());

                                        NPAuthUser friend = new NPAuthUser();
                                        friend.memID = friendJson.optString("id");
                                        friend.birthDay = friendJson.optString("birthday");
                                        friend.name = friendJson.optString("name");
                                        try { friend.pictureURL = friendJson.getJSONObject("picture").getJSONObject("data").getString("url"); } catch (Exception e) { friend.pictureURL = ""; }

                                        //성별에 대한 추가 탐색
                                        if (friendJson.has("gender")) {
                                            // Uses the same gender encoding as getUserInfo,
                                            // applied only when the key exists. Otherwise gender
                                            // keeps whatever NPAuthUser starts with.
                                            try {
                                                String gender = friendJson.getString("gender");
                                                if (gender.equals("male")) {
                                                    friend.gender = 0;
                                                } else if (gender.equals("female")) {
                                                    friend.gender = 1;
                                                } else {
                                                    friend.gender = 2;
                                                }
                                            } catch (JSONException e) {
                                                friend.gender = 3;
                                            }
                                        }

                                        //나이에 대한 추가 탐색
                                        if (friendJson.has("age_range")) {
                                            // As in getUserInfo, each bound is set only when
                                            // present, and set to 0 when reading it throws.
                                            try {
                                                if (friendJson.getJSONObject("age_range").has("min")) {
                                                    friend.agerangeMin = friendJson.getJSONObject("age_range").getInt("min");
                                                }
                                            } catch (JSONException e) {
                                                friend.agerangeMin = 0;
                                            }

                                            try {
                                                if (friendJson.getJSONObject("age_range").has("max")) {
                                                    friend.agerangeMax = friendJson.getJSONObject("age_range").getInt("max");
                                                }
                                            } catch (JSONException e) {
                                                friend.agerangeMax = 0;
                                            }
                                        }

                                        friend.memID = friendJson.optString("id");
                                        friend.name = friendJson.optString("name");
                                        friend.firstName = friendJson.optString("first_name");
                                        friend.lastName = friendJson.optString("last_name");

                                        friends.add(friend);
                                    }

                                    ToyLog.d("Facebook friends list. friends : " + friends.toString());
                                    // The has-more flag is true exactly when this page produced a
                                    // cursor.
                                    listener.onResult(0, "", (friendsNextPageOffset == null) ? false: true, friends);
                                }
                            });

                    Bundle params = new Bundle();

                    // Friends are requested with the same 100 by 100 picture plus link, but
                    // without middle_name or token_for_business.
                    String fields = "picture.height(100).width(100),id,first_name,last_name,birthday,email,link,name,gender,age_range";

                    params.putString("fields", fields);
                    params.putString("limit", limit);

                    // Leaving after out on a restart requests the first page.
                    if (friendsNextPageOffset != null)
                        params.putString("after", friendsNextPageOffset);

                    graphRequest.setParameters(params);

                    if(Looper.myLooper() == Looper.getMainLooper())
                        graphRequest.executeAsync();
                    else
                        graphRequest.executeAndWait();
                }
            }
        };

        // The friends request is built and sent only inside this permission check's callback, so
        // it always follows the check's result.
        checkPermissionGranted("user_friends", userGetFriendsListener);
    }

    @Override
    public void getFriendsAll(Context context, NPAuthFriendsListener authListener) {
        // Clears the cursor so the inherited getFriendsAll does not begin from a leftover page.
        friendsNextPageOffset = null;
        super.getFriendsAll(context, authListener);
    }

    @Override
    public void getAccessToken(Context context, NPAuthListener authListener) {

        // Reports the current token under KEY_ACCESSTOKEN with KEY_SNS_NAME set to facebook, or
        // FACEBOOK_GET_ACCESSTOKEN_FAILED when there is no token.
        String accessToekn = getAccessToken(context);
        if(accessToekn == null) {
            authListener.onResult(NXToyErrorCode.FACEBOOK_GET_ACCESSTOKEN_FAILED.getCode(), "get accesstoken failed", null);
        }
        else {
            Bundle bundle = new Bundle();
            bundle.putString("KEY_SNS_NAME", NPFacebook.SERVICE_NAME );
            bundle.putString("KEY_ACCESSTOKEN", accessToekn);
            authListener.onResult(0, "", bundle);
        }
    }

    @Override
    public void isConnect(Context context, final NPAuthListener authListener){
        // Listener form of isConnected: 0 when a token exists and FACEBOOK_NOT_CONNECT when none
        // does. Token expiry is not checked here.
        applicationContext = context;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if(accessToken == null) {
            authListener.onResult(NXToyErrorCode.FACEBOOK_NOT_CONNECT.getCode(), "not connected", null);
        }
        else {
            authListener.onResult(0, "", null);
        }
    }

    @Override
    public boolean isConnected(){
        // Being connected means only that the SDK holds a current access token object.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return (accessToken != null);
    }

    public byte[] getFBSession() {
        // Reads the fbsession preference and converts it with NXPByteUtil.hexStringToBytes. An
        // absent preference falls back to the empty default and yields null.
        String strSession = getPref().getString("fbsession", "");

        if("".equals(strSession))
            return null;

        return NXPByteUtil.hexStringToBytes(strSession);
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public int getProviderCode() {
        // signIn passes this provider code into NXPProviderAuthenticationInfo.
        return NXToyLoginType.LoginTypeFaceBook.getValue();
    }

    @Override
    public void refreshAccessToken(Context context, final RefreshAccessTokenCallback callback) {
        // Asks the SDK to refresh the current token. Success hands back the new token string.
        // Failure reports FACEBOOK_GET_ACCESSTOKEN_FAILED with the exception message in both
        // message arguments.
        AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
            @Override
            public void OnTokenRefreshed(AccessToken accessToken) {
                callback.onSuccess(accessToken.getToken());
            }

            @Override
            public void OnTokenRefreshFailed(FacebookException exception) {
                String errorMessage = exception.getMessage();
                callback.onFailure(NXToyErrorCode.FACEBOOK_GET_ACCESSTOKEN_FAILED.getCode(), errorMessage, errorMessage);
            }
        });
    }

    // 로그인과 유저 정보 요청을 동시에 수행하기위한 핸들러.
    private static class UserInfoQueryDecorator implements NPAuthListener {
        /**
         * Holds the provider weakly, so a pending login does not keep it reachable. If it has been
         * collected by the time login succeeds, the result is reported as LOGIN_USER_CANCELED.
         */
        private WeakReference<NPFacebook> authProvider;
        /**
         * Set to null by the first dispatchResult, so the wrapped listener is called at most once.
         */
        private NPAuthListener listener;

        private UserInfoQueryDecorator(NPFacebook provider, NPAuthListener listener) {
            this.authProvider = new WeakReference<>(provider);
            this.listener = listener;
        }

        /**
         * Failures pass straight through. On success it calls getUserInfo: a failure there is
         * reported with its own code and message but the original login bundle. A success copies
         * KEY_EMAIL and KEY_FB_BIZ_TOKEN into the login bundle and keeps the login's result code
         * and message.
         */
        @Override
        public void onResult(final int resultCode, final String message, final Bundle bundle) {
            if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
                dispatchResult(resultCode, message, bundle);
                return;
            }

            NPFacebook provider = authProvider.get();
            if(provider == null) {
                dispatchResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), "user cancel", null);
                return;
            }

            provider.getUserInfo(provider.applicationContext, new NPAuthListener() {
                @Override
                public void onResult(int errorCode, String errorDetail, Bundle resultBundle) {
                    if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                        dispatchResult(errorCode, errorDetail, bundle);
                        return;
                    }

                    // The login bundle is changed in place, so the caller receives the login's
                    // KEY_ID and KEY_ACCESSTOKEN next to the profile values.
                    bundle.putString("KEY_EMAIL", resultBundle.getString("KEY_EMAIL"));
                    bundle.putString("KEY_FB_BIZ_TOKEN", resultBundle.getString("KEY_FB_BIZ_TOKEN"));
                    dispatchResult(resultCode, message, bundle);
                }
            });
        }

        /**
         * Synchronized so that reading and clearing listener happen as one step, and only the
         * first call reaches the wrapped listener. The weak reference is cleared and released at
         * the same time.
         */
        private synchronized void dispatchResult(int resultCode, String message, Bundle bundle) {
            NPAuthListener listener = this.listener;
            this.listener = null;

            authProvider.clear();
            authProvider = null;

            if (listener != null) {
                listener.onResult(resultCode, message, bundle);
            }
        }
    }
}
