/*
 * Checks each requested permission first and answers at once when nothing is missing. Otherwise it
 * parks the listener under the request code and asks the system. When the activity's result comes
 * back, onRequestPermissionsResult takes that listener out and calls it. The singleton's listener
 * table is the only state shared between the two calls, guarded by the instance lock.
 */
package kr.co.callalin.mdev.android.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks the system for the runtime permissions of an NXPRequestPermissionInfo and hands the answer to the
 * caller's listener. When everything is granted already, the listener is answered at once. The activity's
 * results come in through NPAccount.onRequestPermissionsResult.
 */
public class NXRuntimePermissionManager {
    private static final String TAG = "NXRuntimePermission";
    private static final NXRuntimePermissionManager instance = new NXRuntimePermissionManager();

    /**
     * Listeners waiting for a system answer, keyed by request code. A new request with a code
     * already waiting replaces the earlier listener.
     */
    private final SparseArray<OnRequestPermissionsResultListener> listeners = new SparseArray<>();

    public interface OnRequestPermissionsResultListener {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public static NXRuntimePermissionManager getInstance() {
        return instance;
    }

    /**
     * An empty array counts as all granted; {GRANTED, DENIED} gives false.
     */
    public static boolean isGrantsAllPermission(int[] grantResults) {
        for (int result : grantResults)
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        return true;
    }

    public void requestPermissionsInternal(Activity activity, NXPRequestPermissionInfo info, int requestCode,
                                           OnRequestPermissionsResultListener listener) {
        String[] permissions = info.getPermissions();
        int[] results = new int[permissions.length];
        boolean all = true;
        for (int i = 0; i < permissions.length; i++) {
            results[i] = ContextCompat.checkSelfPermission(activity, permissions[i]);
            all &= results[i] == PackageManager.PERMISSION_GRANTED;
        }
        // When every permission is already granted, or the list is empty, the listener is called
        // synchronously with the checked results. No dialog is shown and no listener is kept.
        if (all) {
            listener.onRequestPermissionsResult(requestCode, permissions, results);
            return;
        }
        Log.d(TAG, "requesting " + info.getTitle() + ": " + info.getDescriptions());
        // The listener is stored before the request goes out, so the answer finds it.
        synchronized (this) {
            listeners.put(requestCode, listener);
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /** Returns false when no listener waits for this request code. */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        OnRequestPermissionsResultListener listener;
        // The listener is taken and removed under the lock, then called outside it. This way each
        // result is delivered once, and the listener runs without the lock held.
        synchronized (this) {
            listener = listeners.get(requestCode);
            listeners.remove(requestCode);
        }
        if (listener == null) return false;
        listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        return true;
    }
}
