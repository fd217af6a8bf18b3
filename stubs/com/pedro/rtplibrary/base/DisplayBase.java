package com.pedro.rtplibrary.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

/**
 * Stand-in for pedroSG94's DisplayBase (rtmp-rtsp-stream-client-java, JitPack only, not served): screen
 * capture plus a stream to a server. The screen and sound encoders (a device's work) are not here: video
 * is "prepared" once the user has granted screen capture, and a subclass opens the connection.
 */
public abstract class DisplayBase {
    protected final Context context;
    private int resultCode;
    private Intent data;
    protected boolean streaming;
    protected boolean audio;

    protected DisplayBase(Context context) {
        this.context = context;
    }

    /** The system's screen-capture permission request. */
    public Intent sendIntent() {
        return ((MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
    }

    public void setIntentResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public boolean prepareVideo() {
        return resultCode == Activity.RESULT_OK && data != null;
    }

    public boolean prepareAudio() {
        audio = true;
        return true;
    }

    public boolean isStreaming() {
        return streaming;
    }

    /** Recording to a file is not offered by this stand-in. */
    public boolean isRecording() {
        return false;
    }

    public abstract void startStream(String url);

    public abstract void stopStream();
}
