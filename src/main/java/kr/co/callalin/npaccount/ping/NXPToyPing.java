/*
 * Sampled network check: the caller's rate decides whether this call measures at all; if it does,
 * a background thread opens the toy server URL, reads the status code and logs status and elapsed
 * time with the country code and key.
 */
package kr.co.callalin.npaccount.ping;

import android.app.Activity;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.android.NXPApplicationConfigInterface;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

/**
 * Network quality sampling: a share (rate, in percent) of the sessions times a round trip to the
 * toy server and logs it with the session key.
 */
public class NXPToyPing {
    private static final Random random = new Random();

    public static void reportNetworkCondition(Activity activity, float rate, String countryCode, String key) {
        // nextFloat()*100 lies in [0, 100), so rate 5 goes on about 5 times in 100, rate 0 never,
        // and rate 100 or more always.
        if (random.nextFloat() * 100f >= rate) return;
        // The request runs on its own thread, because Android does not allow network calls on the
        // main thread.
        new Thread(() -> {
            long start = System.currentTimeMillis();
            int status;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Bolt)).openConnection();
                // Connect and read each wait at most 3000 ms, so one sample ends within about six
                // seconds.
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(3000);
                status = connection.getResponseCode();
            } catch (Exception e) {
                // Any failure, timeout included, is logged as status -1 instead of stopping the
                // thread.
                status = -1;
            } finally {
                if (connection != null) connection.disconnect();
            }
            // The elapsed time is measured from before the connection opened, so it includes the
            // time spent failing.
            ToyLog.d("network condition " + key + " (" + countryCode + "): status " + status + ", "
                    + (System.currentTimeMillis() - start) + " ms");
        }).start();
    }
}
