/*
 * Holds the state of one batch download: a URL list consumed through a shared cursor, byte and
 * file counters, notification settings, and weak links to the activity and the unpacker. Worker
 * threads take URL indices with PopIndex and track themselves with AddThreadCount and
 * ReduceThreadCount, all under one lock, while the byte and file totals use atomics. SetFinish
 * joins the stages: it marks the unpacker final and wakes it, shows the done notification itself
 * or leaves that to the unpacker, and then stops the download on the activity. An activity or
 * unpacker that has been garbage-collected is simply skipped.
 */
package com.callalin.maplem.module;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

class BundleDownloadInfo {
  private static final String TAG = "AssetBundle";

  private String[] urls;
  /**
   * Index of the next URL to hand out; it only moves forward, under the lock in PopIndex.
   */
  private int urlPtr;
  private String cachePath;
  private int threadCount = 0;

  private AtomicLong totalWritten = new AtomicLong();
  private AtomicInteger totalCount = new AtomicInteger();
  private long totalSize = 0;
  private long nextRefreshTime;

  private int notificationId = 0;
  private long notifyIntervalMS;
  private long nextNotiTime;
  private String doneTitle;
  private String doneMessage;
  private String progressMessage;

  private WeakReference<AssetBundleUnPacker> unpackerRef;
  /**
   * Must refer to a MapleUnityActivity, because SetFinish and SetProgress cast it to that type.
   */
  private WeakReference<Context> contextRef;
  private final Object lock = new Object();

  BundleDownloadInfo(Context context) {
    contextRef = new WeakReference<>(context);
  }

  BundleDownloadInfo SetDownload(String[] urls, String cache, long totalSize) {
    this.urls = urls;
    urlPtr = 0;
    this.cachePath = cache;
    this.totalSize = totalSize;
    return this;
  }

  BundleDownloadInfo SetNotification(int id, String done_title, String done_msg, String progress_msg, int interval) {
    notificationId = id;
    doneTitle = done_title;
    doneMessage = done_msg;
    progressMessage = progress_msg;
    notifyIntervalMS = interval;
    return this;
  }

  int length() {
    // Counts the URLs not yet handed out; for example, 5 URLs with urlPtr 2 gives 3.
    return (urls != null) ? urls.length - urlPtr : 0;
  }

  boolean IsEmpty() {
    return  (urls == null) || (urlPtr >= urls.length);
  }

  String getCachePath() {
    return cachePath;
  }

  int PopIndex() {
    if(urls == null)
      return -1;

    // Reads and advances the cursor under the lock, so no two threads receive the same index; -1
    // means no URLs remain.
    synchronized (lock) {
      if (urlPtr >= urls.length) {
        return -1;
      }
      return urlPtr++;
    }
  }

  String GetUrl(int index) {
    return (urls != null && index >= 0 && index < urls.length) ? urls[index] : null;
  }

  void SetUnPacker(AssetBundleUnPacker owner) {
    unpackerRef = new WeakReference<>(owner);
  }

  boolean HasUnPacker() {
    AssetBundleUnPacker unpacker = (unpackerRef != null) ? unpackerRef.get() : null;
    return unpacker != null;
  }

  void SetEvent() {
    AssetBundleUnPacker unpacker = (unpackerRef != null) ? unpackerRef.get() : null;
    if(unpacker != null)
      unpacker.SetEvent();
  }

  void SetFinish() {
    AssetBundleUnPacker unpacker = (unpackerRef != null) ? unpackerRef.get() : null;
    if(unpacker != null) {
      unpacker.SetFinal(true);
      unpacker.SetEvent();
    }

    MapleUnityActivity activity = (MapleUnityActivity) contextRef.get();
    if(activity == null)
      return;

    // Without a live unpacker the done notification is sent here; otherwise the unpacker is told
    // to enable it.
    if(unpacker == null) {
      activity.SendNotification(notificationId, doneTitle, doneMessage);
    }
    else {
      unpacker.EnableNotification();
    }
    activity.StopDownload();
  }

  void SetProgress() {
    MapleUnityActivity activity = (MapleUnityActivity) contextRef.get();
    if(activity != null && NotificationEnabled())
      activity.SetProgress(notificationId, progressMessage, totalSize, totalWritten.get());
  }

  private boolean NotificationEnabled() {
    if(notifyIntervalMS <= 0) {
      return false;
    }

    final long nanoTime = System.nanoTime();
    if(nanoTime < nextNotiTime)
      return false;

    // The interval is in milliseconds and nanoTime in nanoseconds, so 500 ms becomes 500,000,000
    // ns before the next notification is allowed. An interval of 0 or less turns notifications
    // off.
    nextNotiTime = nanoTime + notifyIntervalMS*1000000;
    return true;
  }

  boolean NeedRefresh() {
    final long nanoTime = System.nanoTime();
    if(nanoTime < nextRefreshTime)
      return false;

    // Allows at most one refresh per 10 ms (10*1,000,000 ns).
    nextRefreshTime = nanoTime + 10*1000000;
    return true;
  }

  long AddWritten(long len) {
    return totalWritten.addAndGet(len);
  }

  int AddCount() {
    return totalCount.addAndGet(1);
  }

  void AddThreadCount() {
    synchronized (lock) {
      threadCount++;
    }
  }

  int ReduceThreadCount() {
    synchronized (lock) {
      // Returns the count after the decrement, so 0 means no counted threads remain.
      return --threadCount;
    }
  }
}
