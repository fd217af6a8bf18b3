package com.callalin.maplem;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): Robolectric plays Android, which launches the manifest's launcher activity and
 * resumes it; the Unity stand-in prints what the activity sends to the game. Not a test: run by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMapleM {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> activity = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        System.out.println("Starting " + activity.getName());
        Robolectric.buildActivity(activity, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(activity.getSimpleName() + " resumed");
    }
}
