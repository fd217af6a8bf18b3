package kr.co.callalin.android.sns;

import android.os.Bundle;

// Written by issue 8 against the member list in gaps/area7.md until issue 10's own lands.
public interface NPAuthListener {
    void onResult(int errorCode, String errorDetail, Bundle data);
}
