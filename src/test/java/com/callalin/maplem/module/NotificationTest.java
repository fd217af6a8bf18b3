/*
 * Checks the module's Notification helper. MakeNewId hands out increasing ids, and
 * SendNotification posts on the module's channel with its small icon, a large icon, its colour and
 * a progress bar. Sizes arrive as longs, and the assertions show they are scaled down to fit an
 * int. A later call with zero sizes on the same id replaces the notification with one that has no
 * bar.
 */
package com.callalin.maplem.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.callalin.maplem.commonpackage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The module's local notifications: plain, and with a progress bar scaled to fit an int. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    @Test
    public void plainAndProgressNotificationsOnTheModuleChannel() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        int first = Notification.MakeNewId();
        // Each call yields a larger id than the one before.
        assertTrue(Notification.MakeNewId() > first);

        Notification notification = new Notification(context);
        // 7 GiB exceeds the int range, so the values are scaled: 7<<30 becomes 7<<20, that is
        // divided by 1024, and both max and progress read that value.
        notification.SendNotification(first, "Patch", "7 GB", 7L << 30, 8L << 30);
        android.app.Notification progress = shadowOf(manager).getNotification(first);
        Bundle extras = progress.extras;
        assertEquals(7 << 20, extras.getInt(android.app.Notification.EXTRA_PROGRESS_MAX));
        assertEquals(7 << 20, extras.getInt(android.app.Notification.EXTRA_PROGRESS));
        assertEquals("com.callalin.maplem.module", progress.getChannelId());
        assertEquals("MapleStoryM", manager.getNotificationChannel("com.callalin.maplem.module").getName());
        assertEquals(R.drawable.mapleicon_status, progress.getSmallIcon().getResId());
        assertNotNull(progress.getLargeIcon());
        assertEquals(0xFFF57C00, progress.color);

        // Zero sizes drop the bar: max reads 0 and the body is the message alone.
        notification.SendNotification(first, "Patch", "done", 0, 0);
        extras = shadowOf(manager).getNotification(first).extras;
        assertEquals(0, extras.getInt(android.app.Notification.EXTRA_PROGRESS_MAX));
        assertEquals("done", extras.getString(android.app.Notification.EXTRA_TEXT));
    }
}
