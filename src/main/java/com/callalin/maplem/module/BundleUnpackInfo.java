/*
 * Tracks the pack files still to unpack, the cache and root paths, a progress count and the texts
 * for the finish and progress notifications. These are forwarded to the hosting
 * MapleUnityActivity. The context is held weakly, so once it is gone the notify calls do nothing.
 * Workers mark finished packs with addDone, and removeDone later drops them from the pending list.
 */
package com.callalin.maplem.module;

import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class BundleUnpackInfo {
    private final WeakReference<Context> contextRef;

    private String cachePath;
    private String rootPath;

    private int notificationId = 0;
    private String doneTitle;
    private String doneMessage;
    private String progressMessage;
    private boolean notificationEnabled = false;
    private boolean notifyProgress = false;

    private List<PackData> packs;
    private int totalCount;

    /**
     * Set when any listed file ends with the patch extension .pak.
     */
    boolean hasPatch = false;

    private final List<PackData> done = new ArrayList<>();

    BundleUnpackInfo(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    /**
     * Null or empty names are skipped, and each kept file takes its array index as number, so
     * numbers can have gaps. lengths must be at least as long as files.
     */
    BundleUnpackInfo SetPackFiles(String[] files, long[] lengths) {
        packs = new ArrayList<>();
        for (int i = 0; i < files.length; ++i) {
            if (files[i] == null || files[i].isEmpty()) continue;
            PackData data = new PackData(files[i], i, lengths[i]);
            packs.add(data);

            if (files[i].endsWith(BundlePatcher.PatchExt)) hasPatch = true;
            totalCount++;
        }
        Log.d("UnpackInfo", "PackData Total: " + totalCount);
        return this;
    }

    BundleUnpackInfo SetCachePath(String path) {
        cachePath = path;
        return this;
    }

    BundleUnpackInfo SetRootPath(String path) {
        rootPath = path;
        return this;
    }

    BundleUnpackInfo SetNotification(int id, String title, String message, String progress, boolean notify) {
        notificationId = id;
        doneTitle = title;
        doneMessage = message;
        progressMessage = progress;
        notifyProgress = notify;
        return this;
    }

    void EnableNotification() {
        notificationEnabled = true;
    }

    /**
     * Needs the context to be a MapleUnityActivity. Clearing notificationEnabled makes later
     * SetProgress calls do nothing until EnableNotification runs again.
     */
    void SetFinish() {
        MapleUnityActivity activity = (MapleUnityActivity) contextRef.get();
        if (activity != null) {
            activity.SendNotification(notificationId, doneTitle, doneMessage);
            activity.StopUnpack();
            notificationEnabled = false;
        }
    }

    /**
     * Reports only when progress notifications were requested, enabled and the activity is still
     * alive.
     */
    void SetProgress() {
        MapleUnityActivity activity = (MapleUnityActivity) contextRef.get();
        if (notifyProgress && notificationEnabled && activity != null) {
            activity.SetCountProgress(notificationId, progressMessage, totalCount, doneCount());
        }
    }

    String GetCachePath() {
        return cachePath;
    }

    String GetRootPath() {
        return rootPath;
    }

    List<PackData> getPacks() {
        return packs;
    }

    /**
     * Counts packs already removed plus those marked but not yet removed. For example, totalCount
     * 10 with 7 still listed and 2 marked gives 5.
     */
    int doneCount() {
        return packs != null ? totalCount - packs.size() + done.size() : totalCount;
    }

    boolean isEmpty() {
        return packs == null || packs.isEmpty();
    }

    /**
     * removeAll matches by identity, since PackData does not override equals.
     */
    void removeDone() {
        if(packs == null) return;

        packs.removeAll(done);
        done.clear();
    }

    void addDone(PackData data) {
        done.add(data);
    }

    /**
     * A .table suffix is stripped from the path and recorded in table, so a/b.table gives path a/b
     * with table true.
     */
    static class PackData {
        private static final String tableExt = ".table";
        private static final int tableLength = tableExt.length();

        String path;
        boolean table;
        int number;
        long length;

        PackData(String p, int n, long l) {
            table = p.endsWith(tableExt);
            path = table ? p.substring(0, p.length() - tableLength) : p;
            number = n;
            length = l;
        }
    }
}
