/*
 * Connects VKontakte sign-in to the platform's auth plugin interface through the VK Android SDK. A
 * static block registers a lifecycle callback so the SDK is initialized when the application is
 * created. login opens the VK authorization screen and registers a callback under the SDK's
 * authorization request code. That callback turns the returned token into a Bundle for an
 * NPAuthListener, and signIn turns that result into provider authentication info or an error.
 * getUserInfo, getAccessToken and the connection checks read the SDK's current token or login
 * state, and report 0 to the listener on success.
 */
package com.callalin.platform.auth;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.callalin.core.android.NXPApplictaionLifeCycleManager;
import com.callalin.core.log.ToyLog;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKServiceActivity;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;

import org.json.JSONException;
import org.json.JSONObject;

public class NXPVKontakte extends NPAuthPlugin implements NXPSignIn {
    public static final String SERVICE_NAME = "VKontakte";
    /**
     * The request code the VK SDK uses for its authorization activity; login registers its result
     * callback under this same code so NPActivityResultManager can route the result back.
     */
    private static final int REQUEST_CODE_VKONTAKTE_LOGIN = VKServiceActivity.VKServiceType.Authorization.getOuterCode();
    /**
     * Permissions requested at login; login and getUserInfo copy an e-mail from the token only
     * when one is present.
     */
    private static final String[] scope = new String[]{"status", "email", "offline"};

    /**
     * Field names sent to users.get in getUserInfo and used again to read the matching keys back
     * from the response object.
     */
    private static final String VK_REQUEST_FIELD_FIRST_NAME = "first_name";
    private static final String VK_REQUEST_FIELD_LAST_NAME = "last_name";
    private static final String VK_REQUEST_FIELD_GENDER = "sex";
    private static final String VK_REQUEST_FIELD_BIRTHDAY = "bdate";
    private static final String VK_REQUEST_FIELD_PHOTOURL = "photo_max_orig";
    private static final String VK_REQUEST_FIELD_NAME = "nickname";

    /**
     * VK API error codes; getUserInfo maps the authorization-failed and deleted-or-banned codes to
     * their own platform error codes.
     */
    private static final int VK_ERROR_CODE_USER_AUTHORIZATION_FAILED = 5;
    private static final int VK_ERROR_CODE_INVALID_APPLICATION_APP_ID = 101;
    private static final int VK_ERROR_CODE_DELETED_OR_BANNED_USER = 18;

    /**
     * Initializes the VK SDK with the Application when the lifecycle manager reports onCreate.
     */
    private static NXPApplictaionLifeCycleManager.ApplicationLifecycleCallbacks applicationLifecycleCallback = new NXPApplictaionLifeCycleManager.ApplicationLifecycleCallbacks() {
        @Override
        public void onCreate(Application application) {
            VKSdk.initialize(application);
        }
    };

    static {
        // Runs once when the class is loaded, so SDK initialization is tied to the lifecycle
        // manager rather than to any instance of this plugin.
        ToyLog.d("NXPVKontakte static block executed.");
        NXPApplictaionLifeCycleManager.getInstance().addApplicationLifecycleCallbacks(applicationLifecycleCallback);
    }

    public NXPVKontakte(Context context) {
        super(context);
    }

    @Override
    public void setExtraData(String extraData) {
        // Only delegates; there is no VK-specific handling of the extra data.
        super.setExtraData(extraData);
    }

    @Override
    public void login(Activity activity, final NPAuthListener listener) {
        // Starts the VK authorization activity; its outcome comes back later through the activity
        // result, where the callback registered below picks it up.
        VKSdk.login(activity, scope);

        NPActivityResultManager activityResultManager = NPActivityResultManager.getInstance();
        // The callback hands the raw result to VKSdk.onActivityResult, which parses it into either
        // a token or an error.
        activityResultManager.registerActivityResultCallback(REQUEST_CODE_VKONTAKTE_LOGIN, new NPActivityResultManager.ActivityResultCallback() {
            @Override
            public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
                VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
                    @Override
                    public void onResult(VKAccessToken res) {
                        // The success bundle always has KEY_ID and KEY_ACCESSTOKEN, has KEY_EMAIL
                        // only when the token carries one, and is reported with code 0.
                        Bundle resultBundle = new Bundle();
                        resultBundle.putString("KEY_ID", res.userId);
                        resultBundle.putString("KEY_ACCESSTOKEN", res.accessToken);
                        if (res.email != null) {
                            resultBundle.putString("KEY_EMAIL", res.email);
                        }

                        if (listener != null) {
                            listener.onResult(0, "success", resultBundle);
                        }
                    }

                    @Override
                    public void onError(VKError error) {
                        ToyLog.d("VKontakte Login onError. errorMessage:" + error.errorMessage + ", errorReason:" + error.errorReason);

                        // User cancellation gets its own code; every other VK error is reported as
                        // unknown, with the SDK's message and no bundle.
                        if (error.errorCode == VKError.VK_CANCELED) {
                            if (listener != null) {
                                listener.onResult(NXToyErrorCode.VKONTAKTE_USER_CANCEL.getCode(), "user cancel", null);
                            }
                        } else {
                            if (listener != null) {
                                listener.onResult(NXToyErrorCode.VKONTAKTE_UNKNOWN_ERR.getCode(), error.errorMessage, null);
                            }
                        }
                    }
                });
            }
        });
    }

    /** Signs in through login: the VK user's id, its access token as the credential, and the e-mail. */
    @Override
    public void signIn(Activity activity, final NXPProviderAuthenticationListener listener) {
        login(activity, (errorCode, errorDetail, bundle) -> {
            // Any code other than SUCCESS becomes an NXPAuthError whose third argument is empty.
            // On success, the token string is passed as a char array, and a missing e-mail stays
            // null because Bundle.getString returns null for absent keys.
            if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                listener.onFailure(new NXPAuthError(errorCode, errorDetail, ""));
                return;
            }
            listener.onSuccess(new NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeVKontakte.getValue(),
                    bundle.getString("KEY_ID"), bundle.getString("KEY_ACCESSTOKEN", "").toCharArray(), bundle.getString("KEY_EMAIL")));
        });
    }

    @Override
    public void logout(Context context, NPAuthListener listener) {
        // Clears the VK session and always reports code 0, without waiting on anything.
        VKSdk.logout();
        if (listener != null) {
            listener.onResult(0, "", null);
        }
    }

    @Override
    public void getUserInfo(Context context, final NPAuthListener listener) {
        // Without a logged-in VK session there is no token to read, so the method fails early with
        // the access-token-failed code and sends no request.
        if (!isConnected()) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.VKONTAKTE_GET_ACCESSTOKEN_FAILED.getCode(), "Get AccessToken failed. VKontakte is not connected.", null);
            }
            return;
        }

        final Bundle parameters = new Bundle();
        // This base bundle comes from the current token and is returned even when the profile
        // request yields no readable user object.
        VKAccessToken vkAccessToken = getAccessToken();
        parameters.putString("KEY_ID", vkAccessToken.userId);
        parameters.putString("KEY_ACCESSTOKEN", vkAccessToken.accessToken);
        if (vkAccessToken.email != null) {
            parameters.putString("KEY_EMAIL", vkAccessToken.email);
        }

        // Builds a comma-separated list, "photo_max_orig,sex,bdate,nickname,first_name,last_name",
        // which is sent to users.get without a user id.
        String requestField = VK_REQUEST_FIELD_PHOTOURL + "," + VK_REQUEST_FIELD_GENDER + "," + VK_REQUEST_FIELD_BIRTHDAY + "," + VK_REQUEST_FIELD_NAME + "," + VK_REQUEST_FIELD_FIRST_NAME + "," + VK_REQUEST_FIELD_LAST_NAME;
        VKRequest vkRequest = VKApi.users().get(VKParameters.from("fields", requestField));
        vkRequest.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                JSONObject resultJson = null;
                try {
                    // The profile is the first element of the "response" array; a missing array or
                    // element throws JSONException, which leaves resultJson null.
                    resultJson = response.json.getJSONArray("response").getJSONObject(0);
                } catch (JSONException e) {
                    ToyLog.d("VKontakte resultJson parsing error.");
                }

                // A parse failure still reports success, with only the id, token and optional
                // e-mail.
                if (resultJson == null) {
                    if (listener != null) {
                        listener.onResult(0, "", parameters);
                    }
                } else {
                    // optString and optInt yield defaults for absent fields, so each profile key
                    // is put into the bundle whether or not VK returned it.
                    parameters.putString("KEY_FIRSTNAME", resultJson.optString(VK_REQUEST_FIELD_FIRST_NAME));
                    parameters.putString("KEY_LASTNAME", resultJson.optString(VK_REQUEST_FIELD_LAST_NAME));
                    // Gender is stored as an int, not a string like the other profile fields.
                    parameters.putInt("KEY_GENDER", resultJson.optInt(VK_REQUEST_FIELD_GENDER));
                    parameters.putString("KEY_BIRTHDAY", resultJson.optString(VK_REQUEST_FIELD_BIRTHDAY));
                    parameters.putString("KEY_PICTURE_URL", resultJson.optString(VK_REQUEST_FIELD_PHOTOURL));
                    parameters.putString("KEY_PERSON_NAME", resultJson.optString(VK_REQUEST_FIELD_NAME));

                    if(listener != null){
                        listener.onResult(0, "", parameters);
                    }
                }
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                if (listener != null) {
                    // Unlike the onError branches, this failure passes the token bundle instead of
                    // null.
                    listener.onResult(NXToyErrorCode.VKONTAKTE_TOO_MANY_REQUEST_PER_SECOND.getCode(), "Too many requests per second", parameters);
                }
            }

            @Override
            public void onError(VKError error) {
                // apiError is only set for errors returned by the VK API itself
                if (error.apiError != null && error.apiError.errorCode == VK_ERROR_CODE_USER_AUTHORIZATION_FAILED) {
                    if (listener != null) {
                        listener.onResult(NXToyErrorCode.VKONTAKTE_GET_ACCESSTOKEN_FAILED.getCode(), error.errorMessage, null);
                    }
                } else if (error.apiError != null && error.apiError.errorCode == VK_ERROR_CODE_DELETED_OR_BANNED_USER) {
                    // Deleted or banned accounts get a distinct code; any other error, including
                    // those without an apiError, falls through to unknown.
                    if (listener != null) {
                        listener.onResult(NXToyErrorCode.VKONTAKTE_WITHDRAWAL_OR_BANNED_USER.getCode(), error.errorMessage, null);
                    }
                } else {
                    if (listener != null) {
                        listener.onResult(NXToyErrorCode.VKONTAKTE_UNKNOWN_ERR.getCode(), error.errorMessage, null);
                    }
                }
            }
        });
    }

    @Override
    public void getFriends(Context context, boolean isInvitable, NPAuthFriendsListener listener) {
        // Answers at once with the fixed code 90200, false and nulls, whatever isInvitable is.
        listener.onResult(90200, null, false, null);
    }

    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {
        // Reads the SDK's stored token. This bundle carries the service name with the token, while
        // login's bundle carries the user id.
        VKAccessToken vkAccessToken = VKAccessToken.currentToken();
        if (vkAccessToken == null) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.VKONTAKTE_GET_ACCESSTOKEN_FAILED.getCode(), "get accesstoken failed", null);
            }
        } else {
            Bundle parameters = new Bundle();
            parameters.putString("KEY_SNS_NAME", SERVICE_NAME);
            parameters.putString("KEY_ACCESSTOKEN", vkAccessToken.accessToken);

            if(listener != null){
                listener.onResult(0, "", parameters);
            }
        }
    }

    /**
     * Returns the SDK's current token, or null if there is none; getUserInfo calls it only after
     * isConnected returned true.
     */
    private VKAccessToken getAccessToken() {
        VKAccessToken vkAccessToken = VKAccessToken.currentToken();
        if (vkAccessToken == null) {
            vkAccessToken = null;
        }
        return vkAccessToken;
    }

    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        // The same check as isConnected, reported through the listener: the not-connected code
        // when logged out, and 0 otherwise.
        boolean isConnected = VKSdk.isLoggedIn();

        if (!isConnected) {
            listener.onResult(NXToyErrorCode.VKONTAKTE_NOT_CONNECT.getCode(), "not connected", null);
        } else {
            listener.onResult(0, "", null);
        }
    }

    @Override
    public boolean isConnected() {
        return VKSdk.isLoggedIn();
    }

    @Override
    public String getServiceName() {
        // The same name is put under KEY_SNS_NAME by getAccessToken.
        return SERVICE_NAME;
    }
}
