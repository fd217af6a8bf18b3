/*
 * Requests and releases audio focus for the game through AudioManager, and logs each focus change
 * it receives. The constructor stores the AudioManager and, on API 26 (O) and later, a transient
 * focus request, both in static fields, so each new instance replaces what earlier ones set.
 * requestAudioFocus uses that request to gain focus in the foreground and abandon it in the
 * background. Older versions only ever request permanent focus.
 */
package com.callalin.maplem.module;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {
    private static final String TAG = AudioFocusManager.class.getSimpleName();
    /**
     * Static and shared by all instances, and overwritten by each constructor; requestAudioFocus
     * needs a constructor to have run first.
     */
    private static AudioManager audioManager = null;
    private static AudioFocusRequest audioFocusRequest = null;

    public AudioFocusManager(Context context) {
        Log.d(TAG, "Create AudioFocusHelper");

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // create an Audio Focus Request
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();

            // Transient gain with delayed gain allowed: if focus cannot be granted right away, the
            // system may grant it later and report that through onAudioFocusChange. Not pausing
            // when ducked lets the system lower the volume itself.
            audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(this)
                    .setWillPauseWhenDucked(false)
                    .build();

            Log.d(TAG, "Create AudioFocusHelper - Success");
        }
    }

    public void requestAudioFocus(boolean is_foreground) {
        Log.d(TAG, "AudioFocus >> called requestAudioFocus() / Build.VERSION: " + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (is_foreground) {
                Log.d(TAG, "AudioFocus >> requestAudioFocus");
                audioManager.requestAudioFocus(audioFocusRequest);
            } else {
                Log.d(TAG, "AudioFocus >> abandonAudioFocusRequest");
                audioManager.abandonAudioFocusRequest(audioFocusRequest);
            }
        } else {
            // Below API 26 the flag is ignored. Focus is always requested, with AUDIOFOCUS_GAIN
            // and this object as the listener, and it is never abandoned here.
            audioManager.requestAudioFocus(AudioFocusManager.this, AudioManager.USE_DEFAULT_STREAM_TYPE, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus changes are only logged; playback is not paused, ducked or resumed here.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                Log.d(TAG, "AudioFocus >> AUDIOFOCUS_GAIN");
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                Log.d(TAG, "AudioFocus >> AUDIOFOCUS_GAIN_TRANSIENT");
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                Log.d(TAG, "AudioFocus >> AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                Log.d(TAG, "AudioFocus >> AUDIOFOCUS_LOSS");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.d(TAG, "AudioFocus >> AUDIOFOCUS_LOSS_TRANSIENT");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Log.d(TAG, "AudioFocus >> AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;
            case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                Log.d(TAG, "AudioFocus >> AUDIOFOCUS_REQUEST_FAILED");
                break;
        }
    }
}
