package kr.co.callalin.android.sns;

import android.os.Bundle;

/**
 * The result of an auth plugin's call: a code (0 success), its text and the values it gives.
 */
public interface NPAuthListener {
    void onResult(int errorCode, String errorText, Bundle bundle);
}
