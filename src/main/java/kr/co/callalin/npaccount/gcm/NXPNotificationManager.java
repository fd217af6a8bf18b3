/*
 * Posts and cancels notifications and maintains per-group summary notifications on top of them.
 * Each group name that has earned a summary is paired with a numeric id from 1 to 999. That map is
 * stored in shared preferences, so notify, cancel and the summary code all read and write the same
 * record. After a non-banner notification is posted, groups with no active members are pruned and
 * their summaries cancelled; a summary is then posted for the current group once it has at least
 * two active members. getChannelId chooses, and asks to create, the channel used on API 26 and
 * above according to a sound name.
 */
package kr.co.callalin.npaccount.gcm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;

import java.util.Map;

public class NXPNotificationManager {

    /**
     * Initialization-on-demand holder: the instance is created on the first call, thread-safely by
     * the class-loading rules.
     */
    public static NXPNotificationManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        private static final NXPNotificationManager INSTANCE = new NXPNotificationManager();
    }

    public final static int NOTIFICATION_DEFAULT_ID = 1001;
    public final static int NOTIFICATION_DEFAULT_GROUP_ID = 1;
    /**
     * Summary ids are searched from 1 up to, but excluding, this value.
     */
    public final static int NOTIFICATION_GROUP_LIMIT = 1000;
    /**
     * Groups whose name contains this substring get no summary, and their notifications are not
     * counted as members.
     */
    public final static String NOTIFICATION_BANNER_KEYWORD = ".banner";
    private final String NOTIFICATION_CHANNEL_ID_POSTFIX_ONE = "_general_default_one";
    private final String NOTIFICATION_CHANNEL_ID_POSTFIX_TWO = "_general_default_two";
    private final String NOTIFICATION_CHANNEL_ID_POSTFIX_THREE = "_general_default_three";
    private final String NOTIFICATION_CHANNEL_ID_POSTFIX_SILENT = "_general_default_silent";

    private final String NOTIFICATION_CHANNEL_DEFAULT = "default";
    private final String NOTIFICATION_CHANNEL_CUSTOM_SOUND_ONE = "custom_sound_1";
    private final String NOTIFICATION_CHANNEL_CUSTOM_SOUND_TWO = "custom_sound_2";
    private final String NOTIFICATION_CHANNEL_CUSTOM_SOUND_THREE = "custom_sound_3";
    private final String NOTIFICATION_CHANNEL_CUSTOM_SOUND_SILENT = "silent_sound";

    void notify(Context context, Notification notification, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
        // Banner groups skip summaries; for the other groups, stale groups are cleared first so
        // their ids are free again before a new id is handed out.
        if (!notification.getGroup().contains(NOTIFICATION_BANNER_KEYWORD)) {
            cancelInvalidGroupNotification(context, notificationManager);
            notifyGroupNotification(context, notification);
        }
    }

    public void cancel(Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
        // Cancelling may leave a group empty, so its summary and stored id are removed right away.
        cancelInvalidGroupNotification(context, notificationManager);
    }

    /***
     * 클라이언트에서 알림을 실제 렌더링할 때 사용하는 채널 아이디를 리턴하는 메소드
     * @param soundUrl - 플래그 값이 "custom_sound_1", "custom_sound_2", "custom_sound_3", "silent_sound" 인 경우 사운드 지정
     * @return - API 26 미만인 경우 채널 아이디는 null
     */
    String getChannelId(Context context, String soundUrl) {
        String channelId = null;

        // 26미만일 경우 채널 없으므로 채널 아이디를 null로 설정
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Below API 26 the method returns null and requests no channel.
            return channelId;
        }

        NXPApplicationConfigManager configManager = null;
        try {
            // If getInstance(true) throws, the fallback initializes the config manager with the
            // application manager before the service id is read.
            configManager = NXPApplicationConfigManager.getInstance(true);
        } catch (Exception e) {
            ToyLog.e("In setChannelIdIfNeed, NXPApplicationConfigManager is not initialized. " + e.toString());
            configManager = NXPApplicationConfigManager.getInstance();
            configManager.initialize(NXPApplicationManager.getInstance());
        }
        String serviceID = configManager.getServiceId();

        // 기본 채널
        channelId = NPFcmUtil.getDefaultChannelId();

        // A sound gets its own channel only if a raw resource of that name exists and its
        // lowercased form matches one of four fixed names. Example: "custom_sound_2" gives
        // serviceID + "_general_default_two" with sound "custom_sound_2".
        if (NXStringUtil.isNotEmpty(soundUrl) && isExistSoundFile(context, soundUrl)) {
            switch (soundUrl.toLowerCase()) {
                case NOTIFICATION_CHANNEL_CUSTOM_SOUND_ONE:
                    soundUrl = NOTIFICATION_CHANNEL_CUSTOM_SOUND_ONE;
                    channelId = serviceID + NOTIFICATION_CHANNEL_ID_POSTFIX_ONE;
                    break;
                case NOTIFICATION_CHANNEL_CUSTOM_SOUND_TWO:
                    soundUrl = NOTIFICATION_CHANNEL_CUSTOM_SOUND_TWO;
                    channelId = serviceID + NOTIFICATION_CHANNEL_ID_POSTFIX_TWO;
                    break;
                case NOTIFICATION_CHANNEL_CUSTOM_SOUND_THREE:
                    soundUrl = NOTIFICATION_CHANNEL_CUSTOM_SOUND_THREE;
                    channelId = serviceID + NOTIFICATION_CHANNEL_ID_POSTFIX_THREE;
                    break;
                case NOTIFICATION_CHANNEL_CUSTOM_SOUND_SILENT:
                    soundUrl = NOTIFICATION_CHANNEL_CUSTOM_SOUND_SILENT;
                    channelId = serviceID + NOTIFICATION_CHANNEL_ID_POSTFIX_SILENT;
                    break;
                case NOTIFICATION_CHANNEL_DEFAULT:
                default:
                    // "default" and unknown names keep the default channel id with an empty sound.
                    soundUrl = "";
                    break;
            }
        } else {
            soundUrl = "";
        }

        // Called on every lookup, not only the first, with the chosen id and sound.
        NPFcmUtil.createNotificationChannel(context, channelId, "General Notifications", soundUrl);

        return channelId;
    }

    private boolean isExistSoundFile(Context mContext, String notificationSound) {
        int resourceId = mContext.getResources().getIdentifier(notificationSound, "raw", mContext.getPackageName());
        return resourceId != 0;
    }


    //region --- Group Notification
    @SuppressWarnings("rawtypes, unchecked")
    private void notifyGroupNotification(Context context, Notification notification) {
        // Group summaries are used only from Nougat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            Integer usingGroupId = getNotificationGroupId(context, notification.getGroup());
            String oldGroup = notification.getGroup();

            // Counts the active members of this group, excluding the summary itself when an id is
            // already stored.
            int activeNotificationsNumber = getNotificationNumber(context, notificationManager, oldGroup);

            // notification의 개수가 일정 수가 되기 전에 Group Notification에 접근을 막기
            Integer notificationId = null;
            // Both branches need at least two active members. Example: the first "news"
            // notification counts 1 and returns; the second counts 2 and, with ids 1 and 3 stored
            // for other groups, receives id 2.
            if (usingGroupId == null) {
                if (activeNotificationsNumber <= 1) return;
                notificationId = generateNotificationGroupId(context, notificationManager, notification);
            } else if (activeNotificationsNumber < 2) {
                return;
            } else {
                notificationId = usingGroupId;
            }

            // The summary takes the posted notification's small icon and group, with the empty
            // channel id replaced below when one exists.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "")
                    .setSmallIcon(notification.icon)
                    .setGroup(oldGroup)
                    .setGroupSummary(true);

            NXPApplicationConfigManager appConfigManager = NXPApplicationConfigManager.getInstance();
            String summary = appConfigManager.getNotificationGroupSummary();

            // Without configured summary text the summary is posted with no style.
            if (NXStringUtil.isNull(summary)) {
                ToyLog.d("Summary string is empty or null.");
            } else {
                builder.setStyle(new NotificationCompat.BigTextStyle()
                        .setSummaryText(summary));
            }

            // A null sound selects the default channel on API 26 and above; below that the result
            // is null and no channel is set.
            String channelId = getChannelId(context, null);
            if (NXStringUtil.isNotEmpty(channelId)) {
                builder.setChannelId(channelId);
            }

            if (notificationManager != null)
                notificationManager.notify(notificationId, builder.build());
        } catch (Exception e) {
            // Any failure while building or posting the summary is swallowed and logged at debug
            // level.
            ToyLog.d("Current android SDK version is not included setGroupSummary Methods.");
        }
    }

    private Integer generateNotificationGroupId(Context context, NotificationManager notificationManager, Notification notification) {

        // groupsInfo and usedNotificationGroupIdMap are one map; the put below happens just before
        // returning, so no iteration is in progress then.
        Map<Integer, String> groupsInfo = NXPNotificationSharedPreferenceUtils.getGroupsInfo(context);
        Map<Integer, String> usedNotificationGroupIdMap = groupsInfo;

        // 이미 이 기기내에서 사용되는 그룹 아이디가 있는 여부
        for (Integer currentId : usedNotificationGroupIdMap.keySet()) {
            String groupName = usedNotificationGroupIdMap.get(currentId);
            if (notification.getGroup().equals(groupName)) {
                return currentId;
            }
        }

        // The lowest free id wins; null is returned when ids 1 through 999 are all taken.
        for (int index = 1; index < NOTIFICATION_GROUP_LIMIT; index++) {
            boolean isUsedByAnotherNotification = false;
            for (Integer currentId : usedNotificationGroupIdMap.keySet()) {
                if (currentId == index) {
                    isUsedByAnotherNotification = true;
                    break;
                }
            }

            if (!isUsedByAnotherNotification) {
                groupsInfo.put(index, notification.getGroup());      // active notification group id map에 전달 받은 아이디 사용중이라고 표시
                // Persisted at once so that later lookups see the new id.
                NXPNotificationSharedPreferenceUtils.setGroupsInfo(context, groupsInfo);
                return index;
            }
        }
        return null;
    }

    public void cancelInvalidGroupNotification(Context context, NotificationManager notificationManager) {
        // Pruning runs only from Nougat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return;

        Map<Integer, String> groupsInfo = NXPNotificationSharedPreferenceUtils.getGroupsInfo(context);
        // Entries with a null name are dropped; a group with zero active members has its summary,
        // keyed by the stored id, cancelled, and its entry is removed.
        groupsInfo.entrySet().removeIf(entry -> {
            if (entry.getValue() == null) {
                ToyLog.e("The value of the groupInfo Map collection cannot be null.");
                return true;
            }

            if (getNotificationNumber(context, notificationManager, entry.getValue()) == 0) {
                notificationManager.cancel(entry.getKey());
                return true;
            } else {
                return false;
            }
        });

        // Written back even when nothing was removed.
        NXPNotificationSharedPreferenceUtils.setGroupsInfo(context, groupsInfo);
    }

    /**
     * Linear search that returns null when the group has no stored id; with duplicate names, the
     * first key in the map's iteration order wins.
     */
    private Integer getNotificationGroupId(Context context, String oldNotificationGroup) {
        Map<Integer, String> usedNotificationGroupIdMap = NXPNotificationSharedPreferenceUtils.getGroupsInfo(context);

        for (Integer id : usedNotificationGroupIdMap.keySet()) {
            if (oldNotificationGroup.equals(usedNotificationGroupIdMap.get(id)))
                return id;
        }

        return null;
    }

    @SuppressLint("NewApi")
    private int getNotificationNumber(Context context, NotificationManager notificationManager, String oldNotificationGroup) {
        int activeNotifications = 0;

        // Before Nougat the count is always 0.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            StatusBarNotification[] activeNotification = notificationManager.getActiveNotifications();
            Integer id = getNotificationGroupId(context, oldNotificationGroup);

            if (activeNotification != null) {
                for (StatusBarNotification statusBarNotification : activeNotification) {
                    if (id != null) {
                        // Skips the group's own summary so it is not counted as a member.
                        if (statusBarNotification.getId() != id) {
                            String groupKey = statusBarNotification.getGroupKey();
                            // Matching is by exact group name, so only this group's notifications
                            // count. Keys containing ".banner" never count.
                            if (oldNotificationGroup.equals(statusBarNotification.getNotification().getGroup()) &&
                                    !groupKey.contains(NOTIFICATION_BANNER_KEYWORD)) {
                                activeNotifications++;
                            }
                        }
                    } else {
                        String groupKey = statusBarNotification.getGroupKey();
                        if (oldNotificationGroup.equals(statusBarNotification.getNotification().getGroup()) &&
                                !groupKey.contains(NOTIFICATION_BANNER_KEYWORD)) {
                            activeNotifications++;
                        }
                    }
                }
            }
        }

        return activeNotifications;
    }
    //endregion
}
