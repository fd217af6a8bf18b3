/*
 * Sends app events through NXLog's sendNXLog, with the parameters encoded as a JSON string.
 * initializeEventKeys only checks that an NXLog instance exists. trackingEvent maps the event type
 * to a key through the key loader and sends either the JSON of the map or null. Both "PURCHASE"
 * and "1stPurchase" go through trackingPurchase, which renames the value and currency entries
 * before encoding. setUserID and deepLink do nothing.
 */
package kr.co.callalin.npaccount.eventkeys.providers;

import android.content.Context;
import android.content.Intent;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.Map;

import kr.co.callalin.npaccount.eventkeys.core.NXPEventKeysKeyLoader;
import kr.co.callalin.npaccount.eventkeys.result.NXPEventKeysInfo;
import kr.co.callalin.npaccount.stats.NXLog;

public final class NXPEventKeysNXLog extends NXPEventKeysProvider {

    private NXPEventKeysNXLog() {
        return;
    }

    private static class LazyHolder {
        private static final NXPEventKeysNXLog INSTANCE = new NXPEventKeysNXLog();
    }

    public static NXPEventKeysNXLog getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Set once an NXLog instance is found; only initializeEventKeys reads it.
     */
    private boolean isInitialized = false;

    @Override
    public void initializeEventKeys(final Context context) {
        if (isInitialized) {
            return;
        }

        NXLog nxLog = NXLog.getInstance();

        // With no NXLog instance the flag stays false, so a later call checks again.
        if (nxLog == null) {
            return;
        }

        isInitialized = true;

        ToyLog.dd("[NXLog] initializeEventKeys success.");
    }

    @Override
    public void trackingEvent(String eventType, Map<String, Object> parameterMap) {
        NXPEventKeysKeyLoader keyLoader = NXPEventKeysKeyLoader.getInstance();

        String eventKey = keyLoader.getEventKey(eventType, NXPEventKeysInfo.NXLogKey);

        // Event types without an NXLog key are dropped with a log line.
        if (NXStringUtil.isNull(eventKey)) {
            ToyLog.dd("[NXLog] trackingEvent failed : eventKey is empty.");
            return;
        }

        // Unlike the other providers, the first-purchase type also takes the purchase path.
        if ((eventType.equals("PURCHASE") || eventType.equals("1stPurchase"))) {
            trackingPurchase(eventKey, parameterMap);
            return;
        }

        if (parameterMap != null && !parameterMap.isEmpty()) {
            String nxlogParam = NXJsonUtil.toJsonString(parameterMap);

            NXLog.getInstance().sendNXLog(eventKey, nxlogParam);

            ToyLog.dd("[NXLog] tracking event - eventKey : " + eventKey +
                    ", parameters :\n" + parameterMap);
        } else {
            // With no parameters the key is sent with a null payload.
            NXLog.getInstance().sendNXLog(eventKey, null);

            ToyLog.dd("[NXLog] tracking event - eventKey : " + eventKey);
        }
    }

    @Override
    protected void trackingPurchase(String eventKey, Map<String, Object> parameterMap) {
        Object value = parameterMap.get("value");
        Object currencyUnit = parameterMap.get("currency");

        // Without both value and currency nothing is sent.
        if (value == null || currencyUnit == null) {
            return;
        }

        // Renames keys in the caller's map in place: value 1.99 becomes itemunitprice "1.99" as
        // text, while currency moves to currencycode unchanged, and the caller sees these keys
        // afterwards.
        parameterMap.put("itemunitprice", value.toString());
        parameterMap.remove("value");

        parameterMap.put("currencycode", currencyUnit);
        parameterMap.remove("currency");

        String nxlogParam = NXJsonUtil.toJsonString(parameterMap);

        NXLog.getInstance().sendNXLog(eventKey, nxlogParam);

        ToyLog.dd("[NXLog] tracking event - eventKey : " + eventKey + ", parameters :\n"
                + parameterMap);
    }

    @Override
    public void setUserID(final String userID) {

    }

    @Override
    public void deepLink(final Intent intent) {

    }
}
