/*
 * Reports whether the device has a connected active network; a missing ConnectivityManager and no
 * active network both count as offline.
 */
package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NXDeviceUtil {
    private NXDeviceUtil() {
    }

    /** Whether the active network is connected. */
    public static boolean isAvailableNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
