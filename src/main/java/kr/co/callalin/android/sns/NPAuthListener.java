package kr.co.callalin.android.sns;

import android.os.Bundle;

/** A sign-in provider's answer: code 0 on success, a detail text, and the provider's data. */
public interface NPAuthListener {
    void onResult(int code, String detail, Bundle data);
}
