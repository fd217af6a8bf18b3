/*
 * Picks a file or captures a photo or video for the caller. show first asks for camera access,
 * plus storage write access on API 28 and below, and then opens a system chooser that pairs a
 * content picker for the accepted type with camera and video-recording apps. When photo capture is
 * offered, an empty MediaStore image entry is created up front and its URI is handed to the
 * camera. The result comes back through a callback registered with NPActivityResultManager under
 * REQUEST_FILECHOOSER_EX; that callback deletes an unused photo entry and reports a URI string, or
 * null, to NXPFileChooserListener.
 */
package kr.co.callalin.mdev.android.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core_ktx.core.utils.NXPToastUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kr.co.callalin.android.sns.google.util.NXPGooglePlayGamesUtil;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.permission.NXPRequestPermissionInfo;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.npaccount.NXToyLocaleManager;

public class NXPFileChooser {
    /**
     * Used both by startActivityForResult and by the registered callback; the two must match for
     * the result to reach the handler.
     */
    private static final int REQUEST_FILECHOOSER_EX = 10011;

    public static void show(Activity activity, String requestRuntimePermissionDescription,
                            String acceptType, NXPFileChooserListener fileChooserListener) {
        NXToyLocaleManager toyLocaleManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());

        NXPRequestPermissionInfo.Builder builder = new NXPRequestPermissionInfo.Builder();

        builder.setTitle(requestRuntimePermissionDescription)
                .addPermission(Manifest.permission.CAMERA, 0, toyLocaleManager.getString(R.string.npres_runtime_permission_group_camera_description_2));

        // Storage write permission is only requested up to API 28; from API 29 on, the request
        // asks for the camera alone.
        if(Build.VERSION.SDK_INT <= 28) {
            builder.addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0, toyLocaleManager.getString(R.string.npres_runtime_permission_group_read_storage_description_2));
        }

        NXPRequestPermissionInfo requestPermissionsInfo = builder.build();

        // Each early exit below reports null, so a denied or abandoned request still answers the
        // listener; 10004 is the permission request code.
        NXRuntimePermissionManager.getInstance().requestPermissionsInternal(activity, requestPermissionsInfo, 10004, (requestCode, permissions, grantResults) -> {
            if (activity.isFinishing()) {
                if (fileChooserListener != null) {
                    fileChooserListener.onReceiveResult(null);
                }
                return;
            }

            if (grantResults == null || grantResults.length <= 0) {
                if (fileChooserListener != null) {
                    fileChooserListener.onReceiveResult(null);
                }
                return;
            }

            // A partial grant counts as a denial. The user sees a toast, with a different message
            // when NXPGooglePlayGamesUtil.isHpePlatform reports true, and the listener gets null.
            if (!NXRuntimePermissionManager.isGrantsAllPermission(grantResults)) {
                String message = toyLocaleManager.getString(R.string.npres_runtime_permission_short_message_after_deny);

                if (NXPGooglePlayGamesUtil.isHpePlatform(activity)) {
                    message = toyLocaleManager.getString(R.string.npres_runtime_permission_not_supported_env);
                }

                NXPToastUtil.show(activity, message);
                if (fileChooserListener != null) {
                    fileChooserListener.onReceiveResult(null);
                }
                return;
            }

            String type = acceptType;
            ToyLog.dd("FileChooser acceptType: " + type);
            if (NXStringUtil.isNullOrEmpty(type)) {
                type = "*/*";
            }

            Context fileChooserContext = activity.getApplicationContext();
            String mCameraPhotoPath = null;
            List<Intent> captureIntentList = new ArrayList<>();

            if (type.contains("*/*") || type.contains("image")) {
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Photo capture is offered only if some app handles it and the MediaStore entry
                // was created; its URI string is kept so the result callback can recognise or
                // delete it.
                if (captureIntent.resolveActivity(activity.getPackageManager()) != null) {
                    Uri photoFileUri = createPhotoFile(fileChooserContext);
                    if (photoFileUri != null) {
                        mCameraPhotoPath = photoFileUri.toString();
                        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
                        captureIntentList.add(captureIntent);
                    }
                }
            }

            if (type.contains("*/*") || type.contains("video")) {
                // No EXTRA_OUTPUT is set, so a recorded video can only come back as the result
                // Intent's data URI.
                Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                if (captureIntent.resolveActivity(activity.getPackageManager()) != null) {
                    captureIntentList.add(captureIntent);
                }
            }

            Intent[] captureIntentArr = captureIntentList.toArray(new Intent[0]);

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType(type);

            Intent originIntent = new Intent(Intent.ACTION_CHOOSER);
            originIntent.putExtra(Intent.EXTRA_INTENT, intent);
            originIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, captureIntentArr);

            // Registered before the activity starts, so the handler is in place when the result is
            // delivered.
            registerActivityResultCallback(fileChooserContext, mCameraPhotoPath, fileChooserListener);
            activity.startActivityForResult(originIntent, REQUEST_FILECHOOSER_EX);
        });
    }

    @SuppressLint("InlinedApi")
    private static Uri createPhotoFile(Context context) {
        // create a photo entry in the media store
        ContentResolver contentResolver = context.getContentResolver();
        Uri collection = null;

        // API 29 and later address the primary external volume explicitly; older releases use the
        // legacy external images URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        } else {
            collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }

        ContentValues contentValues = new ContentValues();
        // Named photo_<current epoch milliseconds>.jpg; insert may return null, and the caller
        // then offers no photo capture.
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, "photo_" + new Date().getTime() + ".jpg");
        return contentResolver.insert(collection, contentValues);
    }

    private static void registerActivityResultCallback(final Context context, final String cameraPhotoPath, final NXPFileChooserListener fileChooserListener) {
        NPActivityResultManager.getInstance().registerActivityResultCallback(REQUEST_FILECHOOSER_EX, new NPActivityResultManager.ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // The pre-created photo entry is removed unless the camera result is what comes back.
                if (cameraPhotoPath != null) {
                    // A photo counts as taken when the result is OK and either no data URI came
                    // back or it equals the pre-created entry. A gallery pick with OK, or any
                    // cancel, fails this test.
                    boolean photoTaken = resultCode == Activity.RESULT_OK
                            && (data == null || data.getData() == null || cameraPhotoPath.equals(data.getDataString()));
                    if (!photoTaken) {
                        // Deleting here, before the listener check, removes the empty image entry
                        // even when there is no listener.
                        context.getContentResolver().delete(Uri.parse(cameraPhotoPath), null, null);
                    }
                }
                String results = null;
                if (fileChooserListener == null) {
                    return;
                }

                // Check that the response is a good one
                if (resultCode == Activity.RESULT_OK) {
                    // A returned URI wins; otherwise the pre-created photo URI is reported, which
                    // is null when no photo capture was offered.
                    if (data != null && data.getData() != null) {
                        results = data.getDataString();
                    } else {
                        // If there is no data, then we may have taken a photo
                        results = cameraPhotoPath;
                    }

                    fileChooserListener.onReceiveResult(results);
                    return;
                }

                // Any result code other than OK, such as a cancel, reports null.
                fileChooserListener.onReceiveResult(null);
            }
        });
    }
}
