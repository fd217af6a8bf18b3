/*
 * Drives the screen-streaming service under Robolectric. The test initialises the service,
 * supplies a capture result, then starts it with an endpoint extra, and checks the static
 * streaming flags and the text of the status notification. The first test accepts the service's
 * connection on a local ServerSocket, so the stream has a real peer. The second gives a non-RTMP
 * scheme and expects nothing to stream. status polls because the notification can appear only
 * after the service's own work has run.
 */
package com.callalin.maplem.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.net.Socket;

/** Screen streaming: Unity asks for capture, then starts the service with an RTMP endpoint. */
@RunWith(RobolectricTestRunner.class)
public class DisplayServiceTest {
    /**
     * Polls up to 250 times at 20 ms intervals, about five seconds, for notification 123456, then
     * returns its text; if the notification never appears, the final lookup yields null and the
     * dereference throws.
     */
    private static String status(NotificationManager manager) throws InterruptedException {
        for (int i = 0; i < 250 && shadowOf(manager).getNotification(123456) == null; i++) Thread.sleep(20);
        return shadowOf(manager).getNotification(123456).extras.getString(android.app.Notification.EXTRA_TEXT);
    }

    @Test
    public void streamsToTheEndpointUntilDestroyed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        DisplayService.init(context);
        assertNotNull(DisplayService.SendIntent());
        DisplayService.SetData(Activity.RESULT_OK, new Intent());

        // Port 0 lets the system choose a free port, and a backlog of 1 covers the single expected
        // connection; that port is then written into the endpoint so the service connects back to
        // this socket.
        try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            Intent start = new Intent(context, DisplayService.class)
                    .putExtra("endPoint", "rtmp://127.0.0.1:" + server.getLocalPort() + "/live/key")
                    .putExtra("hasMicPermission", true);
            ServiceController<DisplayService> service = Robolectric.buildService(DisplayService.class, start).create().startCommand(0, 1);
            // accept blocks until the service opens its connection, so the status checks only run
            // once streaming has actually reached the socket.
            try (Socket client = server.accept()) {
                assertEquals("Stream started", status(manager));
                assertTrue(DisplayService.isStreaming());
                assertFalse(DisplayService.isRecording());
                service.destroy();
                // Idling the main looper runs the tasks queued during destroy, so the stopped
                // status is posted before it is read.
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals("Stream stopped", status(manager));
                assertFalse(DisplayService.isStreaming());
            }
        }
    }

    @Test
    public void endpointOtherThanRtmpStreamsNothing() {
        // As on a fresh start: nothing has created the display yet.
        ReflectionHelpers.setStaticField(DisplayService.class, "displayBase", null);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DisplayService.class)
                .putExtra("endPoint", "srt://127.0.0.1/live")
                .putExtra("hasMicPermission", true);
        // With the display reset and an srt scheme, starting the command leaves isStreaming false;
        // no socket is opened here because no connection is expected.
        Robolectric.buildService(DisplayService.class, start).create().startCommand(0, 1);
        assertFalse(DisplayService.isStreaming());
    }
}
