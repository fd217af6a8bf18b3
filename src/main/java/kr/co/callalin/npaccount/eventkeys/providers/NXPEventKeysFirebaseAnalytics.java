/*
 * Forwards app events to Firebase Analytics through one lazily created instance.
 * initializeEventKeys only stores the context and marks the provider ready, and each later call
 * gets the FirebaseAnalytics instance from that stored context. trackingEvent maps the event type
 * to a Firebase event name through the key loader and copies the parameter map into a Bundle with
 * typed values. Purchase events go through trackingPurchase, which also converts the "value" entry
 * to a double. setUserID passes the ID straight to Firebase.
 */
package kr.co.callalin.npaccount.eventkeys.providers;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;

import java.util.Map;

import kr.co.callalin.npaccount.eventkeys.core.NXPEventKeysKeyLoader;
import kr.co.callalin.npaccount.eventkeys.result.NXPEventKeysInfo;

public final class NXPEventKeysFirebaseAnalytics extends NXPEventKeysProvider {

    private NXPEventKeysFirebaseAnalytics() {
        return;
    }

    private static class LazyHolder {
        private static final NXPEventKeysFirebaseAnalytics INSTANCE = new NXPEventKeysFirebaseAnalytics();
    }

    public static NXPEventKeysFirebaseAnalytics getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Set by initializeEventKeys and used for every FirebaseAnalytics.getInstance call below.
     */
    private static Context applicationContext = null;
    private boolean isInitialized = false;

    @Override
    public void initializeEventKeys(final Context context) {
        // Only the first call stores its context; contexts passed on later calls are ignored.
        if (isInitialized) {
            return;
        }

        isInitialized = true;

        ToyLog.dd("[FirebaseAnalytics] initializeEventKeys success.");

        applicationContext = context;
    }

    @Override
    public void trackingEvent(String eventType, Map<String, Object> parameterMap) {
        NXPEventKeysKeyLoader keyLoader = NXPEventKeysKeyLoader.getInstance();

        // Event types without a Firebase name are dropped with a log line.
        String eventKey = keyLoader.getEventKey(eventType, NXPEventKeysInfo.FirebaseAnalyticsKey);

        if (NXStringUtil.isNull(eventKey)) {
            ToyLog.dd("[FirebaseAnalytics] trackingEvent failed : eventKey is empty.");
            return;
        }

        if (eventType.equals("PURCHASE")) {
            trackingPurchase(eventKey, parameterMap);
            return;
        }

        if (parameterMap != null && !parameterMap.isEmpty()) {
            Bundle params = new Bundle();

            for (Map.Entry<String, Object> data : parameterMap.entrySet()) {
                String key = data.getKey();
                Object value = data.getValue();

                // Each value is put with its matching Bundle type, and a Float is widened, so 1.5f
                // is stored through putDouble; values of other types, and null, are left out.
                if (value instanceof String) {
                    params.putString(key, String.valueOf(value));
                } else if (value instanceof Integer) {
                    params.putInt(key, (int) value);
                } else if (value instanceof Double) {
                    params.putDouble(key, (double) value);
                } else if (value instanceof Float) {
                    params.putDouble(key, (float) value);
                } else if (value instanceof Long) {
                    params.putLong(key, (long) value);
                } else if (value instanceof Boolean) {
                    params.putBoolean(key, (boolean) value);
                }
            }

            FirebaseAnalytics.getInstance(applicationContext).logEvent(eventKey, params);

            ToyLog.dd("[FirebaseAnalytics] tracking event - eventKey : " + eventKey
                    + ", parameters :\n" + parameterMap);
        } else {
            // With no parameters the event is logged with a null Bundle.
            FirebaseAnalytics.getInstance(applicationContext).logEvent(eventKey, null);

            ToyLog.dd("[FirebaseAnalytics] tracking event - eventKey : " + eventKey);
        }
    }

    @Override
    protected void trackingPurchase(String eventKey, Map<String, Object> parameterMap) {
        Object value = parameterMap.get("value");
        Object currencyUnit = parameterMap.get("currency");

        // Without both value and currency nothing is logged.
        if (value == null || currencyUnit == null) {
            return;
        }

        Bundle params = new Bundle();

        for (Map.Entry<String, Object> data : parameterMap.entrySet()) {
            String key = data.getKey();
            Object object = data.getValue();

            // The "value" entry is always stored as a double through the helper, whatever its
            // original type, while currency goes through the same type checks as any other entry;
            // the caller's map is left unchanged.
            if (key.equals("value")) {
                double parameterValue = getDoublePurchaseValue(object);
                params.putDouble(key, parameterValue);
            } else if (object instanceof String) {
                params.putString(key, String.valueOf(object));
            } else if (object instanceof Integer) {
                params.putInt(key, (int) object);
            } else if (object instanceof Double) {
                params.putDouble(key, (double) object);
            } else if (object instanceof Float) {
                params.putDouble(key, (float) object);
            } else if (object instanceof Long) {
                params.putLong(key, (long) object);
            } else if (object instanceof Boolean) {
                params.putBoolean(key, (boolean) object);
            }
        }

        FirebaseAnalytics.getInstance(applicationContext).logEvent(eventKey, params);

        ToyLog.dd("[FirebaseAnalytics] tracking event - eventKey : " + eventKey
                + ", parameters :\n" + parameterMap);
    }

    @Override
    public void setUserID(final String userID) {
        // Empty IDs are skipped and no call is made.
        if (NXStringUtil.isNotEmpty(userID)) {
            FirebaseAnalytics.getInstance(applicationContext).setUserId(userID);
        }
    }
}
