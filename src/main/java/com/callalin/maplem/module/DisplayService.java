/*
 * Streams the screen over RTMP from a started Android service and reports connection events as
 * status notifications. Callers first call init and SetData, then start the service with an
 * "endPoint" string and a "hasMicPermission" flag in its extras. onStartCommand stops any running
 * stream, hands the stored result code and Intent to a shared RtmpDisplay, and starts streaming
 * when the endpoint begins with "rtmp". The display, notification manager and application context
 * are static, so they outlive any one service instance and are shared with the static query
 * methods.
 */
package com.callalin.maplem.module;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.pedro.rtplibrary.base.DisplayBase;
import com.pedro.rtplibrary.rtmp.RtmpDisplay;

import net.ossrs.rtmp.ConnectCheckerRtmp;

public class DisplayService extends Service
{
    private static String TAG = "MapleM-DisplayService";
    /**
     * Kept between start commands, so a later start whose Intent carries no extras reuses the
     * previous endpoint.
     */
    private String endPoint = null;

    /**
     * Set only in onCreate, so the service must have been created before any connection event
     * calls ShowNotification.
     */
    private static NotificationManager notificationManager;
    /**
     * Serves as both the channel id and its visible name.
     */
    private static String channelId = "com.callalin.maplem.module";
    private static int notifyId = 123456;

    /**
     * Set by init and read by ShowNotification for resources, package name and the builder, so
     * init must run before any connection event arrives.
     */
    private static Context contextApp;
    private static int resultCode;
    private static Intent data;
    /**
     * One display shared across service instances. It is created by init or lazily by
     * prepareStreamRtp, and nothing here sets it back to null.
     */
    private static DisplayBase displayBase;

    /**
     * Shared listener given to every RtmpDisplay built here. Each connection or auth event becomes
     * a notification, while bitrate changes post nothing.
     */
    private static ConnectCheckerRtmp connectCheckerRtmp = new ConnectCheckerRtmp() {
        @Override
        public void onConnectionSuccessRtmp() {
            ShowNotification("Stream started");
            Log.e(TAG, "RTP service destroy");
        }

        @Override
        public void onConnectionFailedRtmp(@NonNull String reason) {
            ShowNotification("Stream connection failed");
            Log.e(TAG, "RTP service destroy");
        }

        @Override
        public void onDisconnectRtmp() {
            ShowNotification("Stream stopped");
        }

        @Override
        public void onAuthErrorRtmp() {
            ShowNotification("Stream auth error");
        }

        @Override
        public void onAuthSuccessRtmp() {
            ShowNotification("Stream auth success");
        }

        @Override
        public void onNewBitrateRtmp(long bitrate) {
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API level O; registering an existing id again leaves a
            // single channel.
            NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        StartForegroundService();
    }

    private void StartForegroundService() {
        // The test is strictly greater than O, so on O itself and below it the service is not
        // moved to the foreground and the empty ongoing notification is not shown.
        if( Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.O ) {
            Notification notification = new NotificationCompat.Builder(this, channelId)
                    .setOngoing(true)
                    .setContentTitle("")
                    .setContentText("")
                    .build();
            startForeground(1, notification);
        }
    }

    /**
     * Creates the display at most once, only from Lollipop on, with the first context given. Later
     * calls only replace contextApp.
     */
    public static void init(Context context) {
        contextApp = context;
        if( displayBase == null ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                displayBase = new RtmpDisplay(context, true, connectCheckerRtmp);
            }
        }
    }

    /**
     * Stores the values that prepareStreamRtp later passes to setIntentResult. If it is not called
     * before the service starts, the display gets the previous values or the defaults 0 and null.
     */
    public static void SetData( int _resultCode, Intent _data ) {
        resultCode = _resultCode;
        data = _data;
    }

    /**
     * Returns null below Lollipop or before any display has been created.
     */
    public static Intent SendIntent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if( displayBase != null ) {
                return displayBase.sendIntent();
            }
        }
        return null;
    }

    /**
     * Returns false below Lollipop and before any display exists, so callers can poll it at any
     * time.
     */
    public static boolean isStreaming() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        if( displayBase != null ) {
            return displayBase.isStreaming();
        }
        return false;
    }

    public static boolean isRecording() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        if( displayBase != null ) {
            return displayBase.isRecording();
        }
        return false;
    }

    /**
     * Every status uses the same notifyId, so each message replaces the previous one instead of
     * stacking. If the drawable is missing, the app icon is used.
     */
    private static void ShowNotification(String message) {
        // getIdentifier returns 0 when no resource matches, which selects the mipmap fallback
        // below.
        @SuppressLint("DiscouragedApi")
        int drawableId = contextApp.getResources().getIdentifier("mapleicon_status", "drawable", contextApp.getPackageName());
        if (drawableId == 0) {
            drawableId = contextApp.getResources().getIdentifier("app_icon", "mipmap", contextApp.getPackageName());
        }
        Notification notification = new NotificationCompat.Builder(contextApp,channelId)
                .setContentTitle("MapleStory M Streaming")
                .setSmallIcon(drawableId)
                .setContentText(message)
                .build();
        notificationManager.notify(notifyId, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "RTP Display Service destory");
        // Ends the stream together with the service; stopStream does nothing unless the display is
        // streaming.
        stopStream();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "RTP Display service started");
        boolean hasMicPermission = false;
        // The Intent is null when the system restarts this START_STICKY service. A fresh instance
        // then keeps endPoint null and starts nothing.
        if( intent != null && intent.getExtras() != null ) {
            endPoint = intent.getExtras().getString("endPoint");
            hasMicPermission = intent.getExtras().getBoolean("hasMicPermission");
        }
        if (endPoint != null) {
            prepareStreamRtp();
            // For example, an endpoint beginning with "rtmp" is prepared and streamed, while one
            // beginning with "srt" is only logged by prepareStreamRtp and never started.
            if (endPoint.startsWith("rtmp")) {
                startStreamRtp(endPoint, hasMicPermission);
            }
        }
        return START_STICKY;
    }

    private void stopStream() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if( displayBase != null ) {
            if (displayBase.isStreaming()) {
                displayBase.stopStream();
            }
        }
    }

    private void prepareStreamRtp() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // Stops any running stream first, so the new permission data and URL apply to a fresh
        // session.
        stopStream();
        if (endPoint.startsWith("rtmp")) {
            if( displayBase == null ) {
                displayBase = new RtmpDisplay(getApplicationContext(), true, connectCheckerRtmp);
            }
            Log.d(TAG, "RTMP Prepared Stream");
            displayBase.setIntentResult(resultCode, data);

        } else {
            Log.d(TAG, "url is not RTMP");
        }
    }

    private void startStreamRtp(String url, boolean hasMicPermission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // displayBase is non-null here because prepareStreamRtp has just run for the same "rtmp"
        // endpoint. A second start while already streaming only logs.
        if ( !displayBase.isStreaming() ) {
            if (displayBase.prepareVideo()) {
                // Without microphone permission the stream carries video only.
                if (hasMicPermission) {
                    displayBase.prepareAudio();
                }
                Log.d(TAG, "RTMP START Stream");
                displayBase.startStream(url);
            } else {
                Log.d(TAG, "not prepared video or audio");
            }
        } else {
            Log.d(TAG, "already Streaming");
        }
    }
}
