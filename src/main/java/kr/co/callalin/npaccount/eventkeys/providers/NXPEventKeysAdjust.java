/*
 * Sends app events to the Adjust SDK through one lazily created instance. initializeEventKeys must
 * run first: it builds the SDK configuration from the key loader's app token and optional app
 * secret, then starts the SDK. It also registers activity callbacks that forward resume and pause
 * to the SDK and keep the user ID and debug flag across activity recreation. trackingEvent maps an
 * event type to an Adjust event key and sends it with callback parameters, while purchase events
 * take a separate path that sets revenue. The ID given to setUserID is attached to each event as
 * the "uid" callback parameter.
 */
package kr.co.callalin.npaccount.eventkeys.providers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.callalin.core.android.NXPActivityLifecycleCallbackAdapter;
import com.callalin.core.android.NXPActivityLifecycleCallbackManager;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;

import java.util.Map;

import kr.co.callalin.npaccount.eventkeys.core.NXPEventKeysKeyLoader;
import kr.co.callalin.npaccount.eventkeys.result.NXPEventKeysInfo;

public final class NXPEventKeysAdjust extends NXPEventKeysProvider {

    private NXPEventKeysAdjust() {
        return;
    }

    /**
     * The holder class loads only on the first getInstance call, so the instance is created
     * lazily, and class initialization rules make that creation happen once across threads.
     */
    private static class LazyHolder {
        private static final NXPEventKeysAdjust INSTANCE = new NXPEventKeysAdjust();
    }

    public static NXPEventKeysAdjust getInstance() {
        return LazyHolder.INSTANCE;
    }

    private static final String ADJUST_UID = "uid";
    private static final String ADJUST_DEBUG_MODE = "debugMode";
    /**
     * Static and set only after a successful start; deepLink passes it to the SDK, so it is null
     * until then.
     */
    private static Context applicationContext = null;
    /**
     * Stops the SDK from being started twice and gates the resume and pause forwarding in the
     * lifecycle listener.
     */
    private boolean isInitialized = false;
    /**
     * Stays null until setUserID gets an accepted value or an activity is recreated with a saved
     * one.
     */
    private String userID;

    @Override
    public void initializeEventKeys(final Context context) {
        if (isInitialized) {
            return;
        }

        NXPEventKeysKeyLoader keyLoader = NXPEventKeysKeyLoader.getInstance();

        String appToken = keyLoader.getAdjustAppToken();

        // Without an app token the SDK is not started and isInitialized stays false, so a later
        // call tries again.
        if (NXStringUtil.isNull(appToken)) {
            ToyLog.dd("[Adjust] initializeEventKeys failed : appToken is empty.");
            return;
        }

        // Writes the inherited debug flag, which the lifecycle listener also saves and restores.
        useDebugMode = NXPApplicationConfigManager.getInstance().getNexonEventKeysDebugMode();
        ToyLog.dd("[Adjust] use debug : " + useDebugMode);

        // Debug mode sends events to the sandbox environment with verbose logging; otherwise they
        // go to production.
        String environment = useDebugMode ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;

        AdjustConfig config = new AdjustConfig(context, appToken, environment);

        if (useDebugMode) {
            config.setLogLevel(LogLevel.VERBOSE);
        }

        // The app secret is set only when the key loader reports one, and its id and four parts
        // are passed exactly as loaded.
        if (keyLoader.isAppSecretAvailable()) {
            long secretID = keyLoader.getSecretId();
            long info1 = keyLoader.getInfo1();
            long info2 = keyLoader.getInfo2();
            long info3 = keyLoader.getInfo3();
            long info4 = keyLoader.getInfo4();

            config.setAppSecret(secretID, info1, info2, info3, info4);

            ToyLog.dd("[Adjust] appSecret #" + secretID + " is set.");
        }

        Adjust.onCreate(config);

        // The flag and the context are set before the listener is registered, so its resume and
        // pause forwarding is active from the start.
        isInitialized = true;

        ToyLog.dd("[Adjust] initializeEventKeys success.");

        applicationContext = context;

        registerSessionTracking();

        // Resumes the SDK at once rather than waiting for the next activity resume to reach the
        // new listener.
        Adjust.onResume();
    }

    @Override
    public void trackingEvent(String eventType, Map<String, Object> parameterMap) {
        NXPEventKeysKeyLoader keyLoader = NXPEventKeysKeyLoader.getInstance();

        // Event types with no Adjust key are dropped with a log line.
        String eventKey = keyLoader.getEventKey(eventType, NXPEventKeysInfo.AdjustKey);

        if (NXStringUtil.isNull(eventKey)) {
            ToyLog.dd("[Adjust] trackingEvent failed : eventKey is empty.");
            return;
        }

        // Purchases go through trackingPurchase so revenue is set; for example value 1.99 with
        // currency "USD" becomes revenue 1.99 in USD.
        if (eventType.equals("PURCHASE")) {
            trackingPurchase(eventKey, parameterMap);
            return;
        }

        AdjustEvent event = new AdjustEvent(eventKey);

        if (NXStringUtil.isNotNull(userID)) {
            event.addCallbackParameter(ADJUST_UID, userID);
        }

        if (parameterMap != null && !parameterMap.isEmpty()) {
            for (Map.Entry<String, Object> data : parameterMap.entrySet()) {
                String key = data.getKey();
                Object value = data.getValue();

                // Only strings, numbers and booleans are sent, as their String.valueOf text, so 3
                // becomes "3" and true becomes "true"; other values and null are skipped.
                if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                    event.addCallbackParameter(key, String.valueOf(value));
                }
            }

            Adjust.trackEvent(event);

            ToyLog.dd("[Adjust] tracking event - eventKey : " + eventKey + ", parameters :\n"
                    + parameterMap);
        } else {
            Adjust.trackEvent(event);

            ToyLog.dd("[Adjust] tracking event - eventKey : " + eventKey);
        }
    }

    @Override
    protected void trackingPurchase(String eventKey, Map<String, Object> parameterMap) {
        // Both value and currency must be present, or nothing is sent.
        Object value = parameterMap.get("value");
        Object currencyUnit = parameterMap.get("currency");

        if (value == null || currencyUnit == null) {
            return;
        }

        AdjustEvent event = new AdjustEvent(eventKey);

        if (NXStringUtil.isNotNull(userID)) {
            event.addCallbackParameter(ADJUST_UID, userID);
        }

        // The shared helper converts the value to a double before it becomes the event revenue.
        double revenue = getDoublePurchaseValue(value);

        event.setRevenue(revenue, currencyUnit.toString());

        // Removes the two keys from the caller's map so they are not sent again as callback
        // parameters; the caller sees the map without them afterwards.
        parameterMap.remove("value");
        parameterMap.remove("currency");

        for (Map.Entry<String, Object> data : parameterMap.entrySet()) {
            String key = data.getKey();
            Object object = data.getValue();

            // Every remaining entry is sent as String.valueOf text, whatever its type, so a null
            // value becomes "null".
            event.addCallbackParameter(key, String.valueOf(object));
        }

        Adjust.trackEvent(event);

        ToyLog.dd("[Adjust] tracking event - eventKey : " + eventKey + ", parameters :\n"
                + parameterMap);
    }

    @Override
    public void setUserID(final String userID) {
        // IDs rejected by isNotNull are ignored, so any earlier ID is kept.
        if (NXStringUtil.isNotNull(userID)) {
            this.userID = userID;
        }
    }

    @Override
    public void deepLink(final Intent intent) {
        if (intent != null) {
            Uri data = intent.getData();

            if (data != null) {
                // The URI is passed with the context stored at initialization.
                Adjust.appWillOpenUrl(data, applicationContext);
            }
        }
    }

    /**
     * initializeEventKeys calls this once per successful start, since its guard returns early on
     * later calls.
     */
    public final void registerSessionTracking() {
        NXPActivityLifecycleCallbackManager.getInstance().addActivityLifecycleCallbacks(new NXPActivityLifecycleCallbackAdapter() {
            @Override
            public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {

                // On recreation, restores the user ID and debug flag written by
                // onActivitySaveInstanceState below.
                if (savedInstanceState != null) {
                    userID = savedInstanceState.getString(ADJUST_UID);
                    useDebugMode = savedInstanceState.getBoolean(ADJUST_DEBUG_MODE);
                }
            }

            @Override
            public void onActivityResumed(final Activity activity) {
                // Resume and pause reach the SDK only after it has started.
                if (isInitialized) {
                    Adjust.onResume();
                }
            }

            @Override
            public void onActivityPaused(final Activity activity) {
                if (isInitialized) {
                    Adjust.onPause();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                outState.putString(ADJUST_UID, userID);
                outState.putBoolean(ADJUST_DEBUG_MODE, useDebugMode);
            }
        });
    }
}
