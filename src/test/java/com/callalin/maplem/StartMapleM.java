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

import com.callalin.server.GameServerStandIn;

/**
 * The start (README): Robolectric plays Android, which launches the manifest's launcher activity and
 * resumes it, after the game-server stand-in has started; the Unity stand-in prints what the activity sends to the game. Not a test: run by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMapleM {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        GameServerStandIn server = GameServerStandIn.start();
        System.out.println("Game-server stand-in at " + server.baseUrl());
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> activity = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        System.out.println("Starting " + activity.getName());
        Robolectric.buildActivity(activity, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(activity.getSimpleName() + " resumed");
    }
}
