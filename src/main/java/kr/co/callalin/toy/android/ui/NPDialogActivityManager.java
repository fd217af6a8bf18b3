/*
 * Tracks dialogs that each run inside their own NPDialogActivity. showDialog gives each request a
 * new id and stores the dialog and tag under that id. It registers lifecycle callbacks if none are
 * registered, then starts the activity with the id as an intent extra. The callbacks find the
 * entry through that extra: on create they bind the activity weakly or finish it if no entry
 * exists, and on start they show the dialog. On destroy they drop the entry and unregister once
 * none remain. closeDialog picks the newest entry, by tag or overall, closes its activity and
 * removes it.
 */
package kr.co.callalin.toy.android.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.SparseArray;

import com.callalin.core.android.NXPActivityLifecycleCallbackAdapter;
import com.callalin.core.android.NXPActivityLifecycleCallbackManager;
import com.callalin.core.util.NXStringUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

public class NPDialogActivityManager {
    private static final String KEY_DIALOG_ACTIVITY_ID = "DialogActivityId";

    /**
     * incrementAndGet makes the first id 1, so the default 0 read from a missing extra never
     * matches an entry.
     */
    private AtomicInteger lastActivityId = new AtomicInteger();
    /**
     * SparseArray keeps keys in ascending order, so valueAt(size - 1) is the highest id, the most
     * recently shown dialog.
     */
    private SparseArray<NPDialogInfo> dialogInfos = new SparseArray<>();

    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * creates the instance exactly once.
     */
    private static class Singleton {
        public static final NPDialogActivityManager instance = new NPDialogActivityManager();
    }

    public static NPDialogActivityManager getInstance() {
        return Singleton.instance;
    }

    public void showDialog(@NonNull Activity activity, @NonNull NPDialogBase dialog, @Nullable String tag) {
        int activityId = lastActivityId.incrementAndGet();
        // The entry must exist before the activity starts so that onActivityCreated can find it.
        setDialogInfo(activityId, dialog, tag);

        addActivityLifecycleCallbacks();

        Intent intent = new Intent(activity, NPDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(KEY_DIALOG_ACTIVITY_ID, activityId);
        activity.startActivity(intent);
    }

    public boolean closeDialog(@Nullable String tag) {
        NPDialogInfo dialogInfo = getLastDialogInfo(tag);

        if (dialogInfo == null) {
            return false;
        }

        NPDialogActivity activity = dialogInfo.getActivity();

        // The activity is null if it has not been created yet or was collected. The entry is still
        // removed, so onActivityCreated later finishes such an activity.
        if (activity != null) {
            activity.closeDialog();
        }

        removeDialogInfo(dialogInfo);

        return true;
    }

    private void addActivityLifecycleCallbacks() {
        // Only one callbacks object is registered at a time; it is cleared in onActivityDestroyed
        // and rebuilt by the next showDialog.
        if (activityLifecycleCallbacks == null) {
            activityLifecycleCallbacks = new NXPActivityLifecycleCallbackAdapter() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    super.onActivityCreated(activity, savedInstanceState);

                    String activityCanonicalName = NPDialogActivity.class.getName();
                    String canonicalName = activity.getClass().getName();

                    // The match is on the exact class name, so subclasses of NPDialogActivity are
                    // ignored.
                    if (activityCanonicalName.equals(canonicalName)) {
                        NPDialogInfo dialogInfo = getDialogInfo(activity);

                        if (dialogInfo != null) {
                            dialogInfo.setActivity((NPDialogActivity)activity);
                        } else {
                            // With no entry for its id, for example after closeDialog removed it
                            // first, the activity would show nothing, so it is finished
                            // immediately.
                            activity.finish();
                        }
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    super.onActivityStarted(activity);

                    String activityCanonicalName = NPDialogActivity.class.getName();
                    String canonicalName = activity.getClass().getName();

                    if (activityCanonicalName.equals(canonicalName)) {
                        NPDialogInfo dialogInfo = getDialogInfo(activity);

                        if (dialogInfo != null) {
                            NPDialogActivity dialogActivity = (NPDialogActivity)activity;
                            // This runs on every start, and NPDialogActivity.showDialog skips the
                            // call when a fragment with the tag already exists.
                            dialogActivity.showDialog(dialogInfo.getDialog(), dialogInfo.getTag());
                        }
                    }
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    super.onActivityDestroyed(activity);

                    String activityCanonicalName = NPDialogActivity.class.getName();
                    String canonicalName = activity.getClass().getName();

                    if (activityCanonicalName.equals(canonicalName)) {
                        removeDialogInfo(activity);

                        // When no tracked dialogs remain, the callbacks unregister themselves.
                        if (dialogInfos.size() <= 0) {
                            NXPActivityLifecycleCallbackManager.getInstance().removeActivityLifecycleCallbacks(this);
                            activityLifecycleCallbacks = null;
                        }
                    }
                }
            };

            NXPActivityLifecycleCallbackManager.getInstance().addActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
    }

    private void setDialogInfo(int activityId, @NonNull NPDialogBase dialog, String tag) {
        dialogInfos.put(activityId, new NPDialogInfo(activityId, dialog, tag));
    }

    @Nullable
    private NPDialogInfo getDialogInfo(@NonNull Activity activity) {
        Intent intent = activity.getIntent();

        if (intent != null) {
            // A missing extra yields 0, which the check below rejects.
            int activityId = intent.getIntExtra(KEY_DIALOG_ACTIVITY_ID, 0);

            if (activityId > 0) {
                 return dialogInfos.get(activityId);
            }
        }

        return null;
    }

    @Nullable
    private NPDialogInfo getLastDialogInfo(@Nullable String tag) {
        int size = dialogInfos.size();

        if (size > 0) {
            // Entries are scanned from the highest id down, so the newest match wins: with ids 1
            // "a", 2 "b", 3 "a", tag "a" returns id 3.
            if (!NXStringUtil.isNull(tag)) {
                for (int i = size - 1; i >= 0; i--) {
                    NPDialogInfo dialogInfo = dialogInfos.valueAt(i);

                    if (tag.equals(dialogInfo.getTag())) {
                        return dialogInfo;
                    }
                }
            } else {
                // Without a tag, the newest entry of all is returned.
                return dialogInfos.valueAt(size - 1);
            }
        }
        
        return null;
    }

    /**
     * Removal uses the id carried in the activity's intent extra, so it works even if the entry
     * never bound this activity.
     */
    private void removeDialogInfo(@NonNull Activity activity) {
        Intent intent = activity.getIntent();

        if (intent != null) {
            int id = intent.getIntExtra(KEY_DIALOG_ACTIVITY_ID, 0);

            if (id > 0) {
                dialogInfos.remove(id);
            }
        }
    }

    private void removeDialogInfo(@NonNull NPDialogInfo dialogInfo) {
        dialogInfos.remove(dialogInfo.getActivityId());
    }

    private class NPDialogInfo {
        private int activityId;
        private NPDialogBase dialog;
        private String tag;
        /**
         * A weak reference keeps the manager from holding a destroyed activity in memory.
         */
        private WeakReference<NPDialogActivity> weakActivity;

        NPDialogInfo(int activityId, @NonNull NPDialogBase dialog, @Nullable String tag) {
            this.activityId = activityId;
            this.dialog = dialog;
            this.tag = tag;
        }

        int getActivityId() {
            return activityId;
        }

        @NonNull NPDialogBase getDialog() {
            return dialog;
        }

        @Nullable String getTag() {
            return tag;
        }

        void setActivity(@NonNull NPDialogActivity activity) {
            weakActivity = new WeakReference<>(activity);
        }

        @Nullable NPDialogActivity getActivity() {
            return weakActivity == null ? null : weakActivity.get();
        }
    }// end of class NPDialogInfo
}// end of class NPDialogActivityManager
