/*
 * Turns a parsed push message into an Android notification through one NotificationCompat.Builder
 * held per instance. build fills in title, body and icon, attaches a launch PendingIntent, then
 * picks a layout by style type (banner, text, picture or video). Images for these layouts are
 * downloaded synchronously on the calling thread, with a three-second timeout. It then adds up to
 * three action buttons and, depending on API level, either sets priority and sound directly or
 * asks NXPNotificationManager for a channel id. Because build writes into the shared builder
 * field, setGroup and getCompatBuilder change the same object build returns from, and a second
 * build call starts from whatever the first left behind.
 */
package kr.co.callalin.npaccount.gcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationActionInfo;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationButtonInfo;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationStyleInfo;

public class NXPNotificationBuilder {
    /**
     * Shared by build, setGroup and getCompatBuilder, so every setter call lands on this one
     * builder.
     */
    NotificationCompat.Builder builder;
    /**
     * Upper bound on action buttons; entries in buttonInfoList past this count are ignored.
     */
    private final int MAX_ACTION_SIZE = 3;
    /**
     * Milliseconds, used for both the connect and the read timeout in downloadImage.
     */
    private final int CONNECTION_TIMEOUT_SIZE = 3000;

    public NXPNotificationBuilder(Context context) {
        // Created with an empty channel id; on API 26 and above build replaces it through
        // setChannelId.
        builder = new NotificationCompat.Builder(context, "");
    }

    public NotificationCompat.Builder getCompatBuilder() {
        return builder;
    }

    /**
     * 클라이언트에서 푸쉬 메시지를 실제로 렌더링할 때 사용하는 메소드
     * @param notificationMessage - 렌더링해야하는 메시지 객체
     * @param isRemote - 원격 푸시 여부
     */
    public Notification build(Context context, NXPNotificationMessage notificationMessage, boolean isRemote, int notificationId) {

        // 타이틀, 내용 , 아이콘 삽입
        builder.setContentText(fromHtml(notificationMessage.body));
        // Both texts pass through fromHtml, so markup is rendered and a null or empty subject or
        // body yields a null text.
        builder.setContentTitle(fromHtml(notificationMessage.subject));
        builder.setSmallIcon(notificationMessage.iconResource);
        // Tapping the notification dismisses it.
        builder.setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Category and accent colour exist only from Lollipop; COLOR_DEFAULT is skipped so the
            // system colour stays.
            builder.setCategory(Notification.CATEGORY_RECOMMENDATION);

            if (notificationMessage.color != Notification.COLOR_DEFAULT)
                builder.setColor(notificationMessage.color);
        }

        // If no launch intent is returned, the notification is posted without a content intent.
        Intent launchIntent = NXPNotificationIntentBuilder.getLaunchingIntent(context);
        if (launchIntent != null) {
            NXPNotificationIntentBuilder.setNotificationMessageBundleExtra(launchIntent, notificationMessage);
            NXPNotificationIntentBuilder.setClickInformationBundleExtra(launchIntent, notificationMessage, isRemote);

            int requestCode = NXPNotificationSharedPreferenceUtils.getCurrentRequestCode(context);
            // The request code serves as both the request code and the action, which keeps this
            // intent apart from other messages' intents; otherwise FLAG_UPDATE_CURRENT would
            // overwrite the extras of a matching one.
            launchIntent.setAction(String.valueOf(requestCode));

            int flags = PendingIntent.FLAG_UPDATE_CURRENT;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Android 12 requires every PendingIntent to declare mutability, so IMMUTABLE is
                // added there.
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }

            PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, launchIntent, flags);
            builder.setContentIntent(contentIntent);
        }

        // 알림을 통해 주어지는 옵션에 대한 설정

        NXPNotificationStyleInfo.StyleType styleType = notificationMessage.styleInfo.styleType;
        // A Banner whose image cannot be fetched falls through into the GIF and Normal branch, and
        // GIF is rendered exactly like Normal.
        switch (styleType) {
            case Banner:
                int imageMaxWidth = context.getResources().getDimensionPixelSize(R.dimen.notification_banner_view_image_max_width);
                int imageMaxHeight = context.getResources().getDimensionPixelSize(R.dimen.notification_banner_view_image_max_height);

                // Before Nougat a separate height dimension is used for the banner image.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    imageMaxHeight = context.getResources().getDimensionPixelSize(R.dimen.notification_banner_view_image_max_height_in_older_version);
                }

                String imgUrl = notificationMessage.bigPictureImageInfo.imgUrl;
                RemoteViews bannerImageView = new RemoteViews(context.getPackageName(), R.layout.nxp_notification_banner_image_view);

                Bitmap bitmap = downloadImage(imgUrl);
                // resizeBitmapImage scales to exactly the maximum width and height without keeping
                // the aspect ratio, and returns null when the download failed or either size is
                // not positive.
                bitmap = resizeBitmapImage(bitmap, imageMaxWidth, imageMaxHeight);
                if (bitmap != null) {
                    bannerImageView.setImageViewBitmap(R.id.banner_image_view, bitmap);

                    // The same RemoteViews serves as both the collapsed and the expanded view, so
                    // the banner replaces title and body entirely.
                    builder.setCustomContentView(bannerImageView);
                    builder.setCustomBigContentView(bannerImageView);
                    // Breaks only on success; otherwise execution continues into the text style
                    // below.
                    break;
                }
                // 배너 이미지가 없으면 일반 텍스트 스타일로 표시
            case GIF:
            case Normal:
                // The expanded text prefers bigContentText and bigContentTitle, falling back to
                // body and subject.
                builder.setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(fromHtml(getAvailableBodyInExpandedNotification(notificationMessage)))
                        .setBigContentTitle(fromHtml(getAvailableTitleInExpandedNotification(notificationMessage))));
                    // The large icon is downloaded only when iconUrl is non-empty; a failed
                    // download leaves it unset.
                    Bitmap largeIconBitmap = getLargeIconBitmap(notificationMessage.iconUrl);
                if(largeIconBitmap != null) {
                    builder.setLargeIcon(largeIconBitmap);
                }
                break;
            case Image:
                Bitmap bitmapImage = downloadImage(notificationMessage.bigPictureImageInfo.imgUrl);
                // Unlike the banner path, sampling keeps the aspect ratio and only shrinks images
                // larger than the bounds.
                Bitmap sampledBitmap = samplingBitmapImage(
                        bitmapImage,
                        context.getResources().getDimensionPixelSize(R.dimen.notification_bitmap_image_max_width),
                        context.getResources().getDimensionPixelSize(R.dimen.notification_bitmap_image_max_height));

                if (sampledBitmap != null) {
                    builder.setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(sampledBitmap)
                            .setBigContentTitle(fromHtml(getAvailableTitleInExpandedNotification(notificationMessage)))
                            .setSummaryText(fromHtml(getAvailableBodyInExpandedNotification(notificationMessage))));
                } else {
                    // A failed image download degrades to the same big-text style that Normal
                    // uses.
                    builder.setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(fromHtml(getAvailableBodyInExpandedNotification(notificationMessage)))
                            .setBigContentTitle(fromHtml(getAvailableTitleInExpandedNotification(notificationMessage))));
                }

                Bitmap largeIconBitmapImage = getLargeIconBitmap(notificationMessage.iconUrl);
                if(largeIconBitmapImage != null) {
                    builder.setLargeIcon(largeIconBitmapImage);
                }
                break;
            case Video:
                // The decorated style keeps the system header around the custom expanded view; the
                // collapsed view is not replaced.
                builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());

                RemoteViews videoLayoutView = new RemoteViews(context.getPackageName(), R.layout.nxp_notification_video_expanded_view);
                videoLayoutView.setTextViewText(R.id.nxp_notification_video_expanded_title,
                        fromHtml(getAvailableTitleInExpandedNotification(notificationMessage)));
                videoLayoutView.setTextViewText(R.id.nxp_notification_video_expanded_body,
                        fromHtml(getAvailableBodyInExpandedNotification(notificationMessage)));

                Bitmap videoBitmap = downloadImage(notificationMessage.bigPictureImageInfo.imgUrl);
                videoBitmap = samplingBitmapImage(
                        videoBitmap,
                        context.getResources().getDimensionPixelSize(R.dimen.notification_bitmap_image_max_width),
                        context.getResources().getDimensionPixelSize(R.dimen.notification_bitmap_image_max_height));

                // The player is wired up only when both a thumbnail and a video url exist; if
                // either is missing, the error layout is shown instead.
                if (videoBitmap != null && NXStringUtil.isNotEmpty(notificationMessage.url)) {

                    videoLayoutView.setImageViewBitmap(R.id.nxp_notification_thumbnail_image_view, videoBitmap);

                    Intent videoIntent = NXPNotificationIntentBuilder.getVideoIntent(context,
                            notificationMessage.url,
                            notificationMessage.videoUrlType);

                    int flags = PendingIntent.FLAG_UPDATE_CURRENT;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        flags |= PendingIntent.FLAG_IMMUTABLE;
                    }

                    // The play button opens the video intent, not the launch intent, and reuses
                    // the current request code from shared preferences.
                    videoLayoutView.setOnClickPendingIntent(R.id.nxp_notification_play_button,
                            PendingIntent.getActivity(context,
                                    NXPNotificationSharedPreferenceUtils.getCurrentRequestCode(context),
                                    videoIntent,
                                    flags));

                    // The success path hides the error layout; the else branch does the opposite,
                    // hiding the video layout and showing the fixed offline message.
                    videoLayoutView.setViewVisibility(R.id.nxp_notification_network_error_layout, View.GONE);
                } else {
                    videoLayoutView.setTextViewText(R.id.nxp_notification_video_expanded_network_error_msg,
                            "The Internet connection appears to be offline.");
                    videoLayoutView.setViewVisibility(R.id.nxp_notification_video_layout, View.GONE);
                }

                builder.setCustomBigContentView(videoLayoutView);
                break;
        }

        // 버튼 리스트에 따라 해당 버튼을 설정함.
        if (styleType != NXPNotificationStyleInfo.StyleType.Banner &&
                notificationMessage.buttonInfoList != null &&
                notificationMessage.buttonInfoList.size() > 0) {

            // Banner notifications never get buttons. Example: five buttons give buttonSize 3, so
            // only the first three entries are inspected; a NotDefined entry among them is skipped
            // but still uses up a slot, leaving two actions.
            int buttonSize = Math.min(notificationMessage.buttonInfoList.size(), MAX_ACTION_SIZE);
            for (int i = 0; i < buttonSize; i++) {
                NXPNotificationButtonInfo buttonInfo = notificationMessage.buttonInfoList.get(i);
                if (buttonInfo.actionInfo.action != NXPNotificationActionInfo.Action.NotDefined) {
                    NotificationCompat.Action action = NXPNotificationActionBuilder.build(context, buttonInfo, notificationMessage, notificationId,
                            NXPNotificationSharedPreferenceUtils.getCurrentRequestCode(context));
                    builder.addAction(action);
                }
            }
        }

        // Api버전이 26이상인 경우 채널 설정
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Below API 26 there are no channels, so priority and sound are set on each
            // notification.
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);

            // A custom sound is used only if a raw resource with that name exists in the app
            // package; otherwise the system default notification sound plays.
            if (NXStringUtil.isNotEmpty(notificationMessage.sound) && isExistSoundFile(context, notificationMessage.sound)) {
                Uri notificationSound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + notificationMessage.sound);
                builder.setSound(notificationSound);
            } else {
                builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            }
        } else {
            // From API 26 sound comes from the channel, so the sound name is handed to
            // getChannelId, which picks the matching channel.
            builder.setChannelId(NXPNotificationManager.getInstance().getChannelId(context, notificationMessage.sound));
        }
        return builder.build();
    }

    /**
     * Returns the shared builder so callers can keep configuring it.
     */
    public NotificationCompat.Builder setGroup(String group) {
        builder.setGroup(group);
        return builder;
    }

    private String getAvailableBodyInExpandedNotification(NXPNotificationMessage notificationMessage) {
        // A non-empty bigContentText wins; otherwise the collapsed body is reused.
        return NXStringUtil.isNotEmpty(notificationMessage.bigContentText) ? notificationMessage.bigContentText : notificationMessage.body;
    }

    private String getAvailableTitleInExpandedNotification(NXPNotificationMessage notificationMessage) {
        return NXStringUtil.isNotEmpty(notificationMessage.bigContentTitle) ? notificationMessage.bigContentTitle : notificationMessage.subject;
    }

    private boolean isExistSoundFile(Context mContext, String notificationSound) {
        // getIdentifier returns 0 when no raw resource has that name, which counts as missing.
        int resourceId = mContext.getResources().getIdentifier(notificationSound, "raw", mContext.getPackageName());
        return resourceId != 0;
    }

    @SuppressWarnings("deprecation")
    private Spanned fromHtml(final String html) {
        Spanned source = null;
        // Null or empty input returns null rather than an empty Spanned.
        if (NXStringUtil.isNullOrEmpty(html)) return source;

        // The flag-taking overload exists from Nougat; LEGACY mode matches the older
        // single-argument behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            source = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            source = Html.fromHtml(html);
        }
        return source;
    }

    public Bitmap downloadImage(String url) {

        Bitmap bitmap = null;
        try {
            // A null or malformed url throws MalformedURLException, which is caught below, so any
            // failure yields a null bitmap.
            URL imageUrl = new URL(url);
            URLConnection urlConnection = imageUrl.openConnection();

            urlConnection.setConnectTimeout(CONNECTION_TIMEOUT_SIZE);
            urlConnection.setReadTimeout(CONNECTION_TIMEOUT_SIZE);

            // try-with-resources closes the stream even when decoding fails; decodeStream returns
            // null for data it cannot decode.
            try (InputStream input = urlConnection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(input);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private Bitmap resizeBitmapImage(Bitmap source, int maxWidth, int maxHeight) {
        if (source == null || maxWidth <= 0 || maxHeight <= 0) return null;

        // Example: a 1200x300 source with bounds 600x200 becomes exactly 600x200, halving the
        // width but shrinking the height only to two thirds. Filtering is off.
        return Bitmap.createScaledBitmap(source, maxWidth, maxHeight, false);
    }

    private Bitmap samplingBitmapImage(Bitmap source, int maxWidth, int maxHeight) {
        if (source == null || maxWidth <= 0 || maxHeight <= 0) return null;

        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Images already within both bounds are returned unchanged and are never enlarged.
        if (sourceWidth <= maxWidth && sourceHeight <= maxHeight) {
            return source;
        }

        // Each ratio is rounded up, and the larger one wins so that both sides end within bounds.
        // Example: 2000x900 with bounds 800x600 gives ceil(2.5)=3 and ceil(1.5)=2, so the ratio is
        // 3 and the result is 667x300.
        int smallRatio = (int) Math.ceil(((float) sourceWidth / maxWidth));
        int largeRatio = (int) Math.ceil(((float) sourceHeight / maxHeight));
        float sampleRatio = Math.max(smallRatio, largeRatio);

        int desiredWidth = Math.round(sourceWidth / sampleRatio);
        int desiredHeight = Math.round(sourceHeight / sampleRatio);
        source = resizeBitmapImage(source, desiredWidth, desiredHeight);
        return source;
    }

    private Bitmap getLargeIconBitmap(String url) {
        if(NXStringUtil.isNotEmpty(url)) {
            // A null or empty url skips the network call entirely.
            return downloadImage(url);
        }
        return null;
    }
}
