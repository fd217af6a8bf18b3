package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Unity's UnityPlayer (unity-classes.jar, not served): the engine's C# side is not here, so
 * each message sent to a game object is printed as "UnitySendMessage object.method message" and kept in
 * {@link #messages}.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent so far, as "object.method message". */
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + " " + message;
        messages.add(line);
        System.out.println("UnitySendMessage " + line);
    }
}
