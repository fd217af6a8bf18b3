package kr.co.callalin.mdev.android.activity;

import android.content.Intent;
import android.util.SparseArray;

/**
 * Hands an activity result to the callback registered for its request code. A callback is used once:
 * it is removed when its result arrives. NPAccount.onActivityResult feeds the results in.
 */
public class NPActivityResultManager {
    private static final NPActivityResultManager instance = new NPActivityResultManager();

    private final SparseArray<ActivityResultCallback> callbacks = new SparseArray<>();

    public interface ActivityResultCallback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public static NPActivityResultManager getInstance() {
        return instance;
    }

    public synchronized void registerActivityResultCallback(int requestCode, ActivityResultCallback callback) {
        callbacks.put(requestCode, callback);
    }

    /** Returns false when no callback waits for this request code. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultCallback callback;
        synchronized (this) {
            callback = callbacks.get(requestCode);
            callbacks.remove(requestCode);
        }
        if (callback == null) return false;
        callback.onActivityResult(requestCode, resultCode, data);
        return true;
    }
}
