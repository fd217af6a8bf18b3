package kr.co.callalin.npaccount.eventkeys.providers;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

/**
 * A marketing tool that NXPEventKeys sends its events to.
 */
public abstract class NXPEventKeysProvider {
    protected boolean useDebugMode = false;

    public abstract void initializeEventKeys(Context context);

    public abstract void trackingEvent(String eventType, Map<String, Object> parameterMap);

    protected abstract void trackingPurchase(String eventKey, Map<String, Object> parameterMap);

    public abstract void setUserID(String userID);

    public void deepLink(Intent intent) {
    }

    /**
     * A purchase value given as a number or a numeric string; anything else counts as 0.
     */
    protected double getDoublePurchaseValue(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
