package com.callalin.ngsm;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.PixelCopy;
import android.view.SurfaceView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Copies what a SurfaceView shows into a bitmap and waits (up to 1 s) for the copy to finish.
 */
class NgsmCapture {
    /** Returns PixelCopy's result, PixelCopy.SUCCESS when the bitmap holds the picture, or -1 on a timeout. */
    int request(SurfaceView surfaceView, Bitmap bitmap) {
        HandlerThread thread = new HandlerThread("NgsmCapture");
        thread.start();
        final int[] result = {-1};
        final CountDownLatch done = new CountDownLatch(1);
        try {
            PixelCopy.request(surfaceView, bitmap, copyResult -> {
                result[0] = copyResult;
                done.countDown();
            }, new Handler(thread.getLooper()));
            done.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            thread.quitSafely();
        }
        return result[0];
    }
}
