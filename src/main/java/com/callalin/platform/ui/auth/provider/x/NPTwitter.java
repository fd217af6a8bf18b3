/*
 * Connects the app to Twitter through twitter4j, keeping the user id, the access-token pair and
 * the request-token pair in the base class's preferences so they outlive this object. Consumer
 * key, secret and callback URL come from manifest metadata once, in the constructor. initInstance
 * turns stored tokens into an authorized client and sets the shared enabled flag, and almost every
 * public operation calls it first. Login either reuses stored tokens or shows NPTwitterAuthDialog
 * and trades the request token plus verifier for an access token. Network calls run on new threads
 * and report through listener callbacks on those threads, except refreshAccessToken, which posts
 * to the main handler.
 */
package com.callalin.platform.ui.auth.provider.x;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core_ktx.core.utils.NXPActivityUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.auth.NXPOAuth;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.ArrayList;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.NPAuthUser;

import twitter4j.PagableResponseList;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

public class NPTwitter extends NPAuthPlugin implements NXPSignIn, NXPOAuth {
    public static final String SERVICE_NAME = "twitter";
    /**
     * Preference keys. The request-token pair is written elsewhere and read back when the auth
     * dialog closes, so it must be stored before the verifier arrives.
     */
    private static final String TWITTER_ID = "twitterId";
    private static final String TWITTER_TOKEN = "twitterToken";
    private static final String TWITTER_SECRET_TOKEN = "twitterSecretToken";
    private static final String TWITTER_REQUEST_TOKEN = "twitterRequestToken";
    private static final String TWITTER_REQUEST_SECRET_TOKEN = "twitterRequestSecretToken";
    /**
     * True only after initInstance has built a client from a non-empty stored token pair.
     * clearTwitterToken and logout reset it.
     */
    private boolean enabled = false;

    /**
     * Read once from manifest metadata. The constructor throws if any of the three is null
     * according to NXStringUtil.isNull.
     */
    private String consumerKey, consumerSecret, callbackURL;
    /**
     * Replaced in several places: initInstance (fully authorized), the unauthorized branch of
     * login, and logout (consumer only).
     */
    private Twitter twitter4j;
    /**
     * Kept as a field so the dismiss listener can read errorCode, errorDetail and bundle from the
     * dialog after it closes.
     */
    private NPTwitterAuthDialog authDialog;
    /**
     * twitter4j friends cursor, where -1 asks for the first page. It carries over between
     * getFriends calls so the next page can be continued.
     */
    private long nextPageOffset = -1;

    /**
     * Fails with an Exception if the package info cannot be read or any of the three metadata
     * values is missing.
     */
    public NPTwitter(Context context) throws Exception {
        super(context);

        this.twitter4j = new TwitterFactory().getInstance();

        try {
            PackageManager packageManager = context.getPackageManager();
            // GET_META_DATA is needed for metaData to be filled in; without it, the bundle that
            // Android returns for the metadata is null.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            consumerKey = applicationInfo.metaData.getString("TwitterConsumerKey");
            consumerSecret = applicationInfo.metaData.getString("TwitterConsumerSecret");
            callbackURL = applicationInfo.metaData.getString("TwitterCallbackURL");

            // Only the secret is masked; the key and callback URL are logged as they are.
            String msg = "NPTwitter(), twConsumerKey:" + consumerKey + ", consumerSecret:" + (consumerSecret != null ? "****" : null) + ", callbackURL:" + callbackURL;
            ToyLog.it(NXToyIntegrationTestCode.ActivateTwitter, msg);

        } catch (PackageManager.NameNotFoundException e) {
            ToyLog.d("failed twitter. exception:" + e.toString());
            throw new Exception("consumerKey, consumerSecret, callbackURL CHECK!");

        }

        if (NXStringUtil.isNull(consumerKey)
                || NXStringUtil.isNull(consumerSecret)
                || NXStringUtil.isNull(callbackURL)) {
            throw new Exception("consumerKey, consumerSecret, callbackURL CHECK!");
        }

        // If setOAuthConsumer throws IllegalStateException, a new default instance is made and the
        // consumer set again. Any other exception propagates out of the constructor.
        try {
            twitter4j.setOAuthConsumer(consumerKey, consumerSecret);
        } catch (IllegalStateException e) {
            this.twitter4j = new TwitterFactory().getInstance();
            twitter4j.setOAuthConsumer(consumerKey, consumerSecret);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Each setter commits to preferences straight away, so the seeded tokens persist beyond this
     * object and are picked up by the first initInstance call.
     */
    public NPTwitter(Context context, String token, String secretToken, String requestToken, String requestSecretToken, String id) throws Exception {
        this(context);
        this.setTwitterId(id);
        this.setTwitterToken(token);
        this.setTwitterSecretToken(secretToken);
        this.setTwitterRequestToken(requestToken);
        this.setTwitterRequestSecretToken(requestSecretToken);
    }

    public String getCallbackURL() {
        return this.callbackURL;
    }

    public Twitter getTwitterInstance() {
        return twitter4j;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Writes empty strings rather than removing the keys. initInstance treats empty the same as
     * absent via isNullOrEmpty. The id and request tokens are left in place.
     */
    private void clearTwitterToken() {
        enabled = false;
        setTwitterToken("");
        setTwitterSecretToken("");
    }

    /**
     * Returns at once if already enabled. Otherwise it needs both stored tokens to be non-empty.
     * For example, token "a" with secret "" returns false and enabled stays false. On success it
     * replaces the client with one configured with consumer and access credentials.
     */
    public boolean initInstance() {
        if (isEnabled()) {
            return true;
        }

        String accessToken = getTwitterToken();
        String secretToken = getTwitterSecretToken();

        // isNullOrEmpty decides the masking: a null or empty token is printed as is, and a real
        // token is printed as "****".
        ToyLog.d("Initialize Twitter. access_token :" + (NXStringUtil.isNullOrEmpty(accessToken) ? accessToken : "****")
                + ",secret_token :" + (NXStringUtil.isNullOrEmpty(secretToken) ? secretToken : "****"));

        if (NXStringUtil.isNullOrEmpty(accessToken) || NXStringUtil.isNullOrEmpty(secretToken)) {
            return false;
        }

        try {
            ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
            configurationBuilder.setOAuthConsumerKey(consumerKey);
            configurationBuilder.setOAuthConsumerSecret(consumerSecret);
            configurationBuilder.setOAuthAccessToken(getAccessToken());
            configurationBuilder.setOAuthAccessTokenSecret(getAccessTokenSecret());
            // Lets verifyCredentials return the account email, which getEmail and getUserInfo
            // read.
            configurationBuilder.setIncludeEmailEnabled(true);

            this.twitter4j = new TwitterFactory(configurationBuilder.build()).getInstance();
            this.enabled = true;
        } catch (Exception e) {
            ToyLog.e("Exception when init twitter." + e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Runs updateStatus on a new thread and reports 0 with the posted text, or
     * TWITTER_POST_FAILED. When no usable tokens are stored, TWITTER_NOT_ENABLED is reported
     * synchronously on the calling thread.
     */
    public void sendPost(final String msg, final NPAuthListener listener) {
        initInstance();

        if (isEnabled()) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Status st = twitter4j.updateStatus(msg);
                        if (st == null) {
                            if (listener != null) {
                                listener.onResult(NXToyErrorCode.TWITTER_POST_FAILED.getCode(), "return status is null", null);
                            }
                            return;
                        }

                        if (listener != null) {
                            listener.onResult(0, st.getText(), null);
                        }
                    } catch (TwitterException e) {
                        e.printStackTrace();

                        if (listener != null) {
                            listener.onResult(NXToyErrorCode.TWITTER_POST_FAILED.getCode(), "updateStatus failed " + e.toString(), null);
                        }

                    }
                }
            });
            thread.start();
        } else {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.TWITTER_NOT_ENABLED.getCode(), "twitter not enabled", null);
            }
        }
    }

    /**
     * Private alias that reads from preferences; not to be confused with the public
     * getAccessToken(Context, NPAuthListener) below.
     */
    private String getAccessToken() {
        return getTwitterToken();
    }

    private String getAccessTokenSecret() {
        return getTwitterSecretToken();
    }

    public String getID() {
        return getTwitterId();
    }

    /**
     * Makes a blocking verifyCredentials request. Returns "" when not enabled or when the call
     * throws; otherwise it returns whatever the user's getEmail gives.
     */
    private String getEmail() {
        String email = "";
        if (isEnabled() == false) {
            return email;
        }
        try {
            User loginUser = this.twitter4j.verifyCredentials();
            if (loginUser != null) {
                email = loginUser.getEmail();
            }
        } catch (TwitterException e) {
            e.printStackTrace();
        } catch (Exception e) {
            ToyLog.e("Exception when get email from twitter." + e.getMessage());
            e.printStackTrace();
        }

        return email;
    }

    /**
     * Three paths: a null activity reports TWITTER_AUTH_FAIL; stored tokens are checked through
     * getUserInfo; otherwise the tokens are cleared and the web auth dialog is shown. Successful
     * results carry KEY_ID, KEY_ACCESSTOKEN, KEY_SECRETTOKEN and KEY_EMAIL.
     */
    @Override
    public void login(final Activity activity, final NPAuthListener listener) {
        final String LOGIN_TAG = "Twitter login";
        initInstance();

        if (activity == null) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.TWITTER_AUTH_FAIL.getCode(), "wrong activity", null);
            }
            return;
        }

        if (isEnabled()) {
            getUserInfo(activity, new NPAuthListener() {
                @Override
                public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                    if (errorCode != 0) {
                        if (listener != null) {
                            listener.onResult(errorCode, errorDetail, null);
                        }
                        return;
                    }

                    // The user info bundle is not reused; the tokens are read again from
                    // preferences.
                    String accessToken = getAccessToken();
                    String secretToken = getAccessTokenSecret();

                    Bundle result = new Bundle();
                    result.putString("KEY_ID", getID());
                    result.putString("KEY_ACCESSTOKEN", accessToken);
                    result.putString("KEY_SECRETTOKEN", secretToken);
                    // getEmail issues a second verifyCredentials request on the getUserInfo worker
                    // thread.
                    result.putString("KEY_EMAIL", getEmail());

                    if (listener != null) {
                        listener.onResult(0, "", result);
                    }
                }
            });
            return;

        } else {
            // Clearing the tokens keeps later initInstance calls failing until new ones are
            // stored. The fresh client carries only the consumer pair, with GZIP turned off.
            clearTwitterToken();
            ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
            configurationBuilder.setGZIPEnabled(false);
            twitter4j = new TwitterFactory(configurationBuilder.build()).getInstance();
            twitter4j.setOAuthConsumer(consumerKey, consumerSecret);
        }

        // On success, builds the result bundle from whatever is stored in preferences at that
        // moment. Other codes and the dialog's bundle are forwarded unchanged.
        authDialog = new NPTwitterAuthDialog(activity, this, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle bundle) {
                if (errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    Bundle result = new Bundle();
                    result.putString("KEY_ID", getID());
                    result.putString("KEY_ACCESSTOKEN", getAccessToken());
                    result.putString("KEY_SECRETTOKEN", getAccessTokenSecret());
                    result.putString("KEY_EMAIL", getEmail());

                    listener.onResult(0, "", result);
                } else {
                    listener.onResult(errorCode, errorDetail, bundle);
                }
            }

        });

        // On dismiss, the dialog's own errorCode decides the path. Success starts the token
        // exchange on a worker thread; any other code is passed to the listener with the dialog's
        // detail and bundle.
        authDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ToyLog.d(LOGIN_TAG + " onDismiss().");

                if (authDialog.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    final String oauthVerifier = authDialog.bundle.getString("oauthVerifier");
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                // Rebuilds the request token from the stored pair; twitter4j needs
                                // it together with the verifier to obtain the access token.
                                String twitterRequestToken = getTwitterRequestToken();
                                String twitterRequestSecretToken = getTwitterRequestSecretToken();
                                RequestToken requestToken = new RequestToken(twitterRequestToken, twitterRequestSecretToken);
                                AccessToken accessToken = twitter4j.getOAuthAccessToken(requestToken, oauthVerifier);

                                // A null token only gets logged, and the method returns without
                                // calling the listener.
                                if (accessToken == null) {
                                    ToyLog.d(LOGIN_TAG + " result. accessToken null");
                                    return;
                                }

                                ToyLog.v(LOGIN_TAG + " result accessToken ****");
                                // The tokens must be stored before initInstance, because it reads
                                // them from preferences. Since enabled is still false here,
                                // initInstance rebuilds the client with the new credentials.
                                setTwitterToken(accessToken.getToken());
                                setTwitterSecretToken(accessToken.getTokenSecret());
                                twitter4j.setOAuthAccessToken(accessToken);
                                initInstance();

                                // The numeric user id is stored as a string; getFriends parses it
                                // back with Long.parseLong.
                                setTwitterId("" + accessToken.getUserId());

                                ToyLog.v(LOGIN_TAG + " result. accessToken :****, twitId " + getID());

                                Bundle bundle = new Bundle();
                                bundle.putString("KEY_ID", getID());
                                bundle.putString("KEY_ACCESSTOKEN", getAccessToken());
                                bundle.putString("KEY_SECRETTOKEN", getAccessTokenSecret());
                                bundle.putString("KEY_EMAIL", getEmail());

                                listener.onResult(0, "Login Success", bundle);
                            } catch (TwitterException e) {
                                e.printStackTrace();
                                listener.onResult(NXToyErrorCode.TWITTER_TOKEN_SETUP_FAIL.getCode(), e.toString(), null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.start();
                } else {
                    listener.onResult(authDialog.errorCode, authDialog.errorDetail, authDialog.bundle);
                }
            }
        });

        authDialog.show();
    }

    /**
     * Reports success synchronously before the client is swapped for a consumer-only instance. The
     * stored id and request tokens stay.
     */
    @Override
    public void logout(final Context applicationContext, final NPAuthListener listener) {
        clearTwitterToken();
        if (listener != null) {
            listener.onResult(0, "", null);
        }

        twitter4j = new TwitterFactory().getInstance();
        twitter4j.setOAuthConsumer(consumerKey, consumerSecret);
    }

    /**
     * Only the id, access token and email come from the account. Name and picture URL are empty
     * and gender is a fixed 3. Any failure calls logout, so stored tokens are cleared and later
     * calls report not connected. When disabled, the result is TWITTER_GET_REQUEST_TOKEN_FAIL.
     */
    @Override
    public void getUserInfo(final Context applicationContext, final NPAuthListener listener) {
        initInstance();

        if (isEnabled()) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bundle userInfo = new Bundle();
                        userInfo.putString("KEY_ID", getID());
                        userInfo.putString("KEY_PERSON_NAME", "");
                        userInfo.putString("KEY_PICTURE_URL", "");
                        userInfo.putInt("KEY_GENDER", 3);
                        userInfo.putString("KEY_ACCESSTOKEN", getAccessToken());
                        // Blocking network call; this is what confirms the stored tokens are still
                        // accepted.
                        User loginUser = twitter4j.verifyCredentials();
                        userInfo.putString("KEY_EMAIL", loginUser != null ? loginUser.getEmail() : "");
                        if (listener != null) {
                            listener.onResult(0, "", userInfo);
                        }

                    } catch (IllegalStateException e) {
                        e.printStackTrace();

                        logout(applicationContext, null);
                        if (listener != null) {
                            listener.onResult(NXToyErrorCode.TWITTER_SHOW_USER_FAILED.getCode(), e.toString(), null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        logout(applicationContext, null);
                        if (listener != null) {
                            listener.onResult(NXToyErrorCode.TWITTER_SHOW_USER_FAILED.getCode(), e.toString(), null);
                        }
                    }
                }
            });
            thread.start();
        } else {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.TWITTER_GET_REQUEST_TOKEN_FAIL.getCode(), "Get AccessToken failed. Twitter is not connected.", null);
            }
        }
    }

    /**
     * Pages through the stored user's friends, getFriendLimitCount at a time. For example, a call
     * with isContinuance false starts at cursor -1; if more pages remain, the next cursor is
     * stored and a call with true continues from it, and the last page resets the cursor to -1.
     */
    @Override
    public void getFriends(final Context applicationContext, boolean isContinuance, final NPAuthFriendsListener listener) {

        if (initInstance() == false) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.TWITTER_GET_REQUEST_TOKEN_FAIL.getCode(), "Get AccessToken failed. Twitter is not connected.", false, null);
            }
            return;
        }

        // The worker thread reads nextPageOffset when it runs, so overlapping calls share one
        // cursor.
        if (isContinuance == false) {
            nextPageOffset = -1;
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<NPAuthUser> arrayNPAuthUser = new ArrayList<NPAuthUser>();

                    int limit = getFriendLimitCount();

                    PagableResponseList<User> response = twitter4j.getFriendsList(Long.parseLong(getID()), nextPageOffset, limit);

                    for (int i = 0; i < response.size(); i++) {
                        User userInfo = response.get(i);

                        NPAuthUser npAuthUser = new NPAuthUser();
                        npAuthUser.memID = "" + userInfo.getId();
                        npAuthUser.name = userInfo.getName();
                        npAuthUser.accountName = userInfo.getScreenName();
                        npAuthUser.pictureURL = userInfo.getProfileImageURL();
                        arrayNPAuthUser.add(npAuthUser);
                    }

                    if (response.hasNext()) {
                        nextPageOffset = response.getNextCursor();
                    } else {
                        nextPageOffset = -1;
                    }

                    // hasNext tells the caller whether another call with isContinuance true will
                    // return more.
                    listener.onResult(0, "", response.hasNext(), arrayNPAuthUser);

                } catch (IllegalStateException e) {
                    listener.onResult(NXToyErrorCode.TWITTER_GET_FRIENDS_FAIL.getCode(), e.toString(), false, null);
                } catch (TwitterException e) {
                    listener.onResult(NXToyErrorCode.TWITTER_GET_FRIENDS_FAIL.getCode(), e.toString(), false, null);
                }
            }
        });

        thread.start();
    }

    /**
     * Synchronous: returns the stored token pair under KEY_SNS_NAME "twitter" once initInstance
     * succeeds, without any network check.
     */
    @Override
    public void getAccessToken(final Context applicationContext, final NPAuthListener listener) {
        if (initInstance() == false) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.TWITTER_NOT_ENABLED.getCode(), "twitter not enabled", null);
            }

            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("KEY_SNS_NAME", SERVICE_NAME);
        bundle.putString("KEY_ACCESSTOKEN", getAccessToken());
        bundle.putString("KEY_SECRETTOKEN", getAccessTokenSecret());

        if (listener != null) {
            listener.onResult(0, "twitter get token success", bundle);
        }
    }

    /**
     * Synchronous. It gives the same answer as isConnected, but through the listener.
     */
    @Override
    public void isConnect(Context applicationContext, NPAuthListener listener) {

        if (isEnabled()) {
            listener.onResult(0, "", null);
        } else {
            if (initInstance()) {
                listener.onResult(0, "", null);
            } else {
                listener.onResult(NXToyErrorCode.TWITTER_NOT_ENABLED.getCode(), "not connected", null);
            }
        }

    }

    /**
     * Besides reporting the state, this builds the authorized client as a side effect when tokens
     * are stored.
     */
    @Override
    public boolean isConnected() {
        if (isEnabled()) {
            return true;
        }

        return initInstance();
    }


    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public int getProviderCode() {
        return NXToyLoginType.LoginTypeTwitter.getValue();
    }

    /**
     * Package-private preference accessors, so classes in this package can read and write them.
     * Getters return null for an absent key, and each setter commits at once.
     */
    String getTwitterRequestToken() {
        return getPref().getString(TWITTER_REQUEST_TOKEN, null);
    }

    void setTwitterRequestToken(String value) {
        getEditor().putString(TWITTER_REQUEST_TOKEN, value).commit();
    }

    String getTwitterRequestSecretToken() {
        return getPref().getString(TWITTER_REQUEST_SECRET_TOKEN, null);
    }

    void setTwitterRequestSecretToken(String value) {
        getEditor().putString(TWITTER_REQUEST_SECRET_TOKEN, value).commit();
    }

    String getTwitterId() {
        return getPref().getString(TWITTER_ID, null);
    }

    void setTwitterId(String value) {
        getEditor().putString(TWITTER_ID, value).commit();
    }

    String getTwitterToken() {
        return getPref().getString(TWITTER_TOKEN, null);
    }

    void setTwitterToken(String value) {
        getEditor().putString(TWITTER_TOKEN, value).commit();
    }

    String getTwitterSecretToken() {
        return getPref().getString(TWITTER_SECRET_TOKEN, null);
    }

    void setTwitterSecretToken(String value) {
        getEditor().putString(TWITTER_SECRET_TOKEN, value).commit();
    }


    /**
     * Adapts login to the provider listener. A failure becomes an NXPAuthError with an empty third
     * field. Success passes the id, email and access token as a char array; a missing token
     * becomes "", and the secret token is not passed on.
     */
    @Override
    public void signIn(final Activity activity, final NXPProviderAuthenticationListener listener) {
        login(activity, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle bundle) {

                if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    NXPAuthError error = new NXPAuthError(errorCode, errorDetail, "");
                    listener.onFailure(error);
                    return;
                }

                String id           = bundle.getString("KEY_ID");
                String accessToken  = bundle.getString("KEY_ACCESSTOKEN", "");
                String email        = bundle.getString("KEY_EMAIL");

                NXPProviderAuthenticationInfo info = new NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeTwitter.getValue(), id, accessToken.toCharArray(), email);

                listener.onSuccess(info);
            }
        });
    }

    /**
     * Nothing is refreshed: the stored token is only checked with verifyCredentials. A
     * TwitterException reports TWITTER_INVALID_TOKEN, while any other exception is logged and
     * still reports success with the stored token. Worker results are posted to the main handler;
     * the disabled case fails synchronously on the caller's thread.
     */
    @Override
    public void refreshAccessToken(final Context applicationContext, final RefreshAccessTokenCallback callback) {

        initInstance();

        if (isEnabled() == false) {
            callback.onFailure(NXToyErrorCode.TWITTER_INVALID_TOKEN.getCode(), "Invalid token", "Invalid token");
            return;
        }

        new Thread(() -> {
            try {
                // check token
                twitter4j.verifyCredentials();

                NXPActivityUtil.getMainHandler().post(() -> {
                    callback.onSuccess(getAccessToken());
                });
            } catch (TwitterException e) {
                NXPActivityUtil.getMainHandler().post(() -> {
                    callback.onFailure(NXToyErrorCode.TWITTER_INVALID_TOKEN.getCode(), "Invalid token", e.toString());
                });
            } catch (Exception e) {
                ToyLog.e("Exception when refreshAccessToken from twitter." + e.getMessage());
                NXPActivityUtil.getMainHandler().post(() -> {
                    callback.onSuccess(getAccessToken());
                });
            }
        }).start();
    }
}
