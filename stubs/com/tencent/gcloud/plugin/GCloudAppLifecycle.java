package com.tencent.gcloud.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Tencent GCloud's GCloudAppLifecycle (Tencent's SDK, not served): it would start the GCloud
 * plug-ins for the activity; here it only records that they were started.
 */
public class GCloudAppLifecycle {
    public static final GCloudAppLifecycle Instance = new GCloudAppLifecycle();

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        Log.i("GCloudAppLifecycle", "GCloud plug-ins started for " + activity.getClass().getSimpleName());
    }
}
