package com.gcloudsdk.gcloud.voice;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Tencent's GCloudVoiceEngine (GVoice SDK, not served): the voice chat engine and its server
 * are not here; init only records the context and reports success (0).
 */
public class GCloudVoiceEngine {
    private static final GCloudVoiceEngine instance = new GCloudVoiceEngine();

    public static GCloudVoiceEngine getInstance() {
        return instance;
    }

    public int init(Context context, Activity activity) {
        Log.i("GCloudVoiceEngine", "voice engine initialised for " + context.getPackageName());
        return 0;
    }
}
