/*
 * Bridges the Unity player to Android: script code calls the public methods to read device,
 * memory, storage, display and network state, ask for permissions, show dialogs, toasts and
 * notifications, open pages, and run background bundle download, unpack and patch tasks. Results
 * go back either as return values or as UnitySendMessage calls to the object "Main", and
 * input-device changes go to a PluginCallback. Lifecycle, result and permission callbacks are also
 * forwarded to the NPAccount singleton. onCreate must run before the permission and agreement
 * methods, because it opens the shared preferences they read. The static hasFocus flag, the
 * downloaders and unpacker fields, and the connected device ids are state shared across calls.
 */
package com.callalin.maplem.module;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.hardware.input.InputManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.gcloudsdk.gcloud.voice.GCloudVoiceEngine;
import com.callalin.hpatch.HPatch;
import com.callalin.ngsm.Ngsm;
import com.tencent.gcloud.plugin.GCloudAppLifecycle;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import kr.co.callalin.npaccount.NPAccount;

@SuppressLint("all")
public class MapleUnityActivity extends UnityPlayerActivity
{
	/**
	 * Created lazily on the first SetAudioFocus call and reused after that, so every focus request
	 * goes through one manager.
	 */
	private AudioFocusManager audioFocusManager = null;

	/**
	 * Static, so every instance shares it. It starts true and tracks the window focus reported by
	 * onWindowFocusChanged. Both SendNotification overloads return early while it is true, so
	 * notifications are only posted when the game window is not focused.
	 */
	public static boolean hasFocus = true;
	/**
	 * The bundle passed to onCreate, kept so SetTencentAgreementAccept can pass it to the
	 * lifecycle plugin's onCreate later, once the agreement is accepted.
	 */
	Bundle cachedBundle_OnCreate;

	/**
	 * Reports the decor view's size to Unity once, after the first layout pass, when the width and
	 * height are known; earlier they may still be zero.
	 */
	private void addGlobalLayoutListener()
	{
		final View view = getWindow().getDecorView();
		final ViewTreeObserver vto = view.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("DefaultLocale")
			@Override
			public void onGlobalLayout() {
				int w = view.getWidth();
				int h = view.getHeight();

				// The payload has the form "WH|width|height", for example "WH|2400|1080".
				String str = String.format(Locale.getDefault(), "WH|%d|%d", w, h);
				Log.v("Unity", str);

				// The listener removes itself, so it fires only for the first layout. Later size
				// changes reach Unity through onConfigurationChanged instead.
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				
				// This sends the size string to the same Unity method that onConfigurationChanged
				// calls with an empty string, so the receiver can tell the two cases apart by the
				// payload.
				com.unity3d.player.UnityPlayer.UnitySendMessage("Main", "ConfigurationChanged", str);
			}
		});
	}
	
	public String GetPath()
	{
		return getPackageCodePath();
	}

	public String GetSOPath()
	{
		return this.getApplicationInfo().nativeLibraryDir;
	}
	
	/**
	 * Returns the app-specific external files directory when external storage is mounted writable,
	 * and otherwise the internal files directory.
	 */
	public String GetFilePath()
	{
		if(isExternalStorage(true))
			return getApplicationContext().getExternalFilesDir(null).getPath();
		return getApplicationContext().getFilesDir().getPath();
	}
	
	/**
	 * When requireWritable is false, a read-only mount also counts. The && binds tighter than the
	 * ||, so a writable mount always passes.
	 */
	public static boolean isExternalStorage(boolean requireWritable) {
	    String state = Environment.getExternalStorageState();
	    return Environment.MEDIA_MOUNTED.equals(state) || !requireWritable && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public void Log(String str)
	{
		Log.d("Unity", str);
	}
	public void LogError(String str)
	{
		Log.e("Unity", str);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected void onPause()
	{
		Log.d("Unity", "MapleUnityActivity onPause begin");
		Log.d("Unity", "MapleUnityActivity onPause start keyboard");
		// Closes the soft keyboard before the Unity player pauses, so it is not left open over a
		// paused surface.
		if (true == AndroidKeyboard.isVisible())
		{
			Log.d("Unity", "MapleUnityActivity onPause keyboard closing");
			AndroidKeyboard.close();
			Log.d("Unity", "MapleUnityActivity onPause keyboard closed");
		}
		Log.d("Unity", "MapleUnityActivity onPause keyboard ended");
		Log.d("Unity", "MapleUnityActivity onPause start super");
		super.onPause();
		Log.d("Unity", "MapleUnityActivity onPause super ended");
	}

	@Override
	protected void onResume()
	{
		Log.d("Unity", "MapleUnityActivity onResume");
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		// Hands the new intent to NPAccount first, then makes it the activity's current intent so
		// later getIntent calls see it instead of the launch intent.
		NPAccount.getInstance(this).onNewIntent(intent);

		setIntent(intent);
	}

	@Override
	protected void onDestroy()
	{
		Log.d("Unity", "MapleUnityActivity onDestroy");
		// Unregisters every listener added by AddInputDeviceListener, then clears the list, so no
		// callback reaches this destroyed activity. This runs before super.onDestroy.
		InputManager inputManager = (InputManager) getSystemService(Context.INPUT_SERVICE);
		for (InputManager.InputDeviceListener listener : inputDeviceListeners)
			inputManager.unregisterInputDeviceListener(listener);
		inputDeviceListeners.clear();
		super.onDestroy();

		// Billing is disposed after the Unity player has been torn down by super.onDestroy.
		NPAccount.getInstance(this).billingDispose();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Updates the static flag before the Unity player handles the focus change, so HasFocus
		// and SendNotification see the new value.
		MapleUnityActivity.hasFocus = hasFocus;
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is forwarded to NPAccount after the Unity player has seen it.
		NPAccount.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
	}

    /**
     * Opened in onCreate on the file named after the package. It stores the
     * MIC_PERMISSION_REQUESTED and AGREEMENT_ACCEPTED flags. Methods that read it fail if they are
     * called before onCreate.
     */
    private SharedPreferences maplem_sharedPref;

	/**
	 * Request code for the silent batch request. onRequestPermissionsResult only forwards this
	 * code to NPAccount and takes no other action.
	 */
	private final int PermissionRequestCode = 100;
	/**
	 * Request code for RequestPermission with a reason. Only this code makes
	 * onRequestPermissionsResult dismiss the reason dialog and notify Unity.
	 */
	private final int Permission_WithReason_RequestCode = 101;
	/**
	 * Asks only for the permissions not yet granted. Null entries are skipped, and nothing is
	 * requested when the list is null, empty or fully granted. The parameter shadows the field of
	 * the same name, so the caller's code is the one used.
	 */
	private void RequestPermission(Activity activity, List<String> requestPermission, int PermissionRequestCode)
	{
		if (activity == null || requestPermission == null)
			return;
		List<String> needRequestPermission = new ArrayList();
		for (int i = 0; i < requestPermission.size(); i++)
		{
			String permission = requestPermission.get(i);
			if (null != permission && ContextCompat.checkSelfPermission(activity.getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED)
				needRequestPermission.add(permission);
		}
		// A request with an empty array would still start the system flow, so it is skipped.
		if (needRequestPermission.size() > 0)
			ActivityCompat.requestPermissions(activity, needRequestPermission.toArray(new String[needRequestPermission.size()]), PermissionRequestCode);
	}    
	
	/**
	 * Batch request for storage and audio permissions, sent with code 100. Permissions that are
	 * already granted are filtered out by RequestPermission.
	 */
	private void GCloudSDKRequestDynamicPermissions()
	{
		List<String> permissions = new ArrayList<>();
		permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		permissions.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
		permissions.add(Manifest.permission.RECORD_AUDIO);
		RequestPermission(this, permissions, PermissionRequestCode);
	}

	AlertDialog alertDialog_permission_reason;
	/**
	 * Shows the reason text in a small dialog at the top of the screen and starts the system
	 * request with code 101. onRequestPermissionsResult dismisses the dialog when the answer
	 * arrives.
	 */
	public void RequestPermission(String[] requestPermission, String requestReason)
	{
		for (int i = 0; i < requestPermission.length; i++)
			if (requestPermission[i].equals(Manifest.permission.RECORD_AUDIO)) {
				// Records that the microphone was asked for at least once.
				// CanShowRequestMicPermission uses this flag to tell a first request apart from
				// one the user has already answered.
				maplem_sharedPref.edit().putBoolean("MIC_PERMISSION_REQUESTED", true).apply();
				break;
			}

		alertDialog_permission_reason = new AlertDialog.Builder(this).create();
		TextView textView = new TextView(this);
		textView.setMinHeight(150);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(10);
		textView.setText(requestReason);
		alertDialog_permission_reason.setView(textView);
		alertDialog_permission_reason.show();
		// The layout params can only be changed after show(), once the dialog window exists. The
		// window is pinned to the top center at 150 pixels high, so it does not hide the system
		// permission prompt.
		WindowManager.LayoutParams lp = alertDialog_permission_reason.getWindow().getAttributes();
		lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		lp.height = 150;
		alertDialog_permission_reason.getWindow().setAttributes(lp);
		// The request is sent through UnityPlayer.currentActivity, not this, and the result comes
		// back through onRequestPermissionsResult.
		ActivityCompat.requestPermissions(UnityPlayer.currentActivity, requestPermission, Permission_WithReason_RequestCode);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// NPAccount sees every permission result, whatever the request code, before this class
		// handles its own code.
		NPAccount.getInstance(this).onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		if (requestCode == Permission_WithReason_RequestCode)
		{
			if (alertDialog_permission_reason != null)
			{
				Log.d("Unity", "onRequestPermissionsResult: alertDialog dismissed");
				alertDialog_permission_reason.dismiss();
			}
			// Unity is told the request finished, but not which permissions were granted. It can
			// query them with PermissiongGranted.
			UnityPlayer.UnitySendMessage("Main", "LogFromNative", "AndroidPermissionHasBeenRequested");
		}
	}

	public boolean PermissiongGranted(String permission)
	{
		return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public boolean ShouldShowRequestPermission(String permission)
	{
		return ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
	}

	public boolean CanShowRequestMicPermission()
	{
		// The first request is always allowed; afterwards the system decides
		if (!maplem_sharedPref.getBoolean("MIC_PERMISSION_REQUESTED", false))
			return true;
		// After the first request, this follows the system rationale flag, which is false once the
		// user has chosen not to be asked again.
		return ShouldShowRequestPermission(Manifest.permission.RECORD_AUDIO);
	}

	/**
	 * Opens the system app details page for the given package. Any failure to start it is
	 * swallowed, so callers get no signal.
	 */
	public void ShowSettings(String packageName)
	{
		try
		{
			Uri uri = Uri.parse("package:" + packageName);
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(uri);
			startActivity(intent);
		}
		catch (Exception e)
		{
		}
	}

	public void SetAudioFocus(boolean focus)
	{
		if (audioFocusManager == null)
			audioFocusManager = new AudioFocusManager(this);
		audioFocusManager.requestAudioFocus(focus);
	}

	public boolean AreNotificationsEnabled()
	{
		boolean areNotificationsEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
		Log.d("Unity", "Notification enabled: " + areNotificationsEnabled);
		return areNotificationsEnabled;
	}

	public boolean CheckPlatformForGPG()
	{
		// Only reports whether the package manager lists this exact feature string, and logs the
		// result.
		boolean hasSystemFeature = getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
		Log.d("Unity", "Check Platform For GPG: " + hasSystemFeature);
		return hasSystemFeature;
	}

	boolean calledAndroidDeviceInfo = false;
	/**
	 * Sends "model/release/androidId" to Unity, using "-" when the id is null. onCreate calls it
	 * once at startup, and calledAndroidDeviceInfo records that it has run.
	 */
	public void GetAndroidDeviceInfo()
	{
		String androidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		
		if (androidID == null)
			androidID = "-";
		
		UnityPlayer.UnitySendMessage("Main", "GetDeviceInfo", Build.MODEL + "/" + Build.VERSION.RELEASE  + "/" + androidID);
		calledAndroidDeviceInfo = true;
	}
	
	/**
	 * Starts the lifecycle plugin only when the stored flag goes from false to true, so repeating
	 * an acceptance does not run its onCreate twice. The new value is stored in either case, so
	 * passing false clears an earlier acceptance.
	 */
	public void SetTencentAgreementAccept(boolean val)
	{
		if(!maplem_sharedPref.getBoolean("AGREEMENT_ACCEPTED", false) && val)
		{
			GCloudAppLifecycle.Instance.onCreate(this, cachedBundle_OnCreate);
		}
		
		maplem_sharedPref.edit().putBoolean("AGREEMENT_ACCEPTED", val).apply();
	}
	
	/**
	 * Reads the same preferences file that onCreate opens, so it returns the value written by
	 * SetTencentAgreementAccept.
	 */
	public boolean HasAgreementAccepted()
	{
		SharedPreferences pref = getSharedPreferences(this.getPackageName(),
				Context.MODE_PRIVATE);
		return pref.getBoolean("AGREEMENT_ACCEPTED", false);
	}
	
	public int GetCurrentDeviceSDKAPILevel()
	{
		return Build.VERSION.SDK_INT;
	}
	
	public static void loadPluginByReflection(String libName)
	{
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.d("Unity", "MapleUnityActivity onCreate");
		super.onCreate(savedInstanceState);

		// Must come before anything that reads maplem_sharedPref. The agreement and permission
		// methods all depend on this field.
		maplem_sharedPref = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        NPAccount.getInstance(this).onActivityCreated(this, savedInstanceState);

		// Sends the device info to Unity during startup, and arms the one-shot size report for the
		// first layout.
		GetAndroidDeviceInfo();
		addGlobalLayoutListener();

		logBars();
		
		// Cached last, for SetTencentAgreementAccept, which may run long after onCreate returns.
		cachedBundle_OnCreate = savedInstanceState;
	}

	public void GVoiceInitialize()
	{
		GCloudVoiceEngine.getInstance().init(getApplicationContext(), this);
	}

	public void HideNavigationBar()
	{
	}

	public void StartLog()
	{
	}
	public void StopLog()
	{
	}
	public void ClearLog()
	{
	}
	public void OnLog(String log)
	{
	}
	public int SendPacket(byte[] buffer)
	{

		return 0;
	}

	/**
	 * True when all the bits of any one of the joystick, gamepad or joystick-class source masks
	 * are set in the device's source flags.
	 */
	private boolean IsDeviceGamepad(int devicesources)
	{
		if ((devicesources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK	||
				(devicesources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD	||
				(devicesources & InputDevice.SOURCE_CLASS_JOYSTICK) == InputDevice.SOURCE_CLASS_JOYSTICK)
			return true;
		else
			return false;
	}

	private boolean IsDeviceMouse(int devicesources)
	{
		if((devicesources & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE)
			return true;
		else
			return false;
	}

	/**
	 * Ids of the last external keyboard, gamepad and mouse found, with -1 meaning none yet.
	 * IsDeviceConnected and the device-added listeners set them. The removal listener compares
	 * against them, so it only reports the device that was recorded.
	 */
	int connectedKeyboardDeviceId = -1;
	int connectedGamepadDeviceId = -1;
	int connectedMouseDeviceId = -1;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Unity receives an empty payload here. The sizes are only logged, using the real display
		// metrics.
		Log.v("Unity", String.format("ConfigurationChanged (%d, %d)", GetDisplayWidth(), GetDisplayHeight()));

		UnityPlayer.UnitySendMessage("Main", "ConfigurationChanged", "");
	}

	/**
	 * Written only by WifiConnected, which stores its result here instead of returning it, so it
	 * must be called before this field is read.
	 */
	public boolean isWifiConnected = false;

	public void WifiConnected()
	{
		isWifiConnected = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null)
		{
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			// A Wi-Fi network that is still connecting also counts as connected. Any other network
			// type, or no active network, leaves the field false.
			if (activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI
					&& (activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED
					|| activeNetworkInfo.getState() == NetworkInfo.State.CONNECTING))
				isWifiConnected = true;
		}
	}

	@Override
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig)
	{
		super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);

		Log.v("Unity", String.format("MultiWindowModeChanged (%b)", isInMultiWindowMode));

		// Sent as "1" or "0" because UnitySendMessage carries a string.
		UnityPlayer.UnitySendMessage("Main", "MultiWindowModeChanged", isInMultiWindowMode ? "1" : "0");
	}

	String empty = "";
	public String GetDNSAddresses() {
		ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		Network activeNetwork = connectionManager.getActiveNetwork();
		if(activeNetwork == null)
			return empty;

		LinkProperties linkProperties = connectionManager.getLinkProperties(activeNetwork);
		if (linkProperties == null)
			return empty;

		// The array is sized from one call to getDnsServers and filled in order by a second call.
		String[] sDNS = new String[linkProperties.getDnsServers().size()];
		int i = 0;
		for (InetAddress inet : linkProperties.getDnsServers())
			sDNS[i++] = inet.getHostAddress();

		return String.join("|", sDNS);
	}

	public String GetMemInfo() {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(memoryInfo);

		// all sizes are reported in megabytes
		final float MB = 1024 * 1024;
		// The nine values are space-separated whole megabytes: system available, total, low-memory
		// threshold, the low-memory flag as 1 or 0, runtime max, total and free heap, then native
		// heap size and allocated. Dividing by the float MB and then casting truncates, so
		// 3,221,225,472 bytes gives 3072, and anything under 1 MiB gives 0.
		return String.format("%d %d %d %d %d %d %d %d %d",
				(long)(memoryInfo.availMem / MB),
				(long)(memoryInfo.totalMem / MB),
				(long)(memoryInfo.threshold / MB),
				memoryInfo.lowMemory? 1: 0,
				(long)(Runtime.getRuntime().maxMemory() / MB),
				(long)(Runtime.getRuntime().totalMemory() / MB),
				(long)(Runtime.getRuntime().freeMemory() / MB),
				(long)(Debug.getNativeHeapSize() / MB),
				(long)(Debug.getNativeHeapAllocatedSize() / MB));
	}
	public long GetPSS() {
		return Debug.getPss();
	}

	public long GetNativeHeapSize() {
		// Integer division, so the native heap size is in whole megabytes, rounded down.
		return Debug.getNativeHeapSize() / 1024 / 1024;
	}

	public long GetTotalMemorySize() {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(memoryInfo);
		// Unlike GetMemInfo, this is the total in bytes, not megabytes.
		return memoryInfo.totalMem;
	}

	public String GetNGSMVersion() {
		// Returns an empty string when no Ngsm instance exists.
		if (Ngsm.getInst() != null)
		{
			return Ngsm.getInst().getNativeVersion();
		}
		return "";
	}

	@SuppressLint({"MissingPermission", "HardwareIds"})
	public String GetIMEI() {
		String imei = null;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		Log.d("IMEI" , "Start " + Build.VERSION.SDK_INT);
		// API 26 and later use getImei, and older versions use getDeviceId. Any exception, such as
		// a missing permission, leaves imei null.
		if (26 <= Build.VERSION.SDK_INT) {
			try {
				imei = telephonyManager.getImei();
			} catch (Exception e) {
				Log.d("IMEI", "Failed to get device id");
			}
		}
		else {
			try {
				imei = telephonyManager.getDeviceId();
			} catch (Exception e) {
				Log.d("IMEI", "Failed to get device id");
			}

		}
		// A missing value becomes the four-letter string "null", so callers never receive a Java
		// null.
		return null == imei ? "null" : imei;
	}

	public String GetMacAddress() {
		String macAddress = null;

		macAddress = GetWifiMacAddrByNetworkInterface();

		return macAddress;
	}

	/**
	 * Returns the hardware address of "wlan0" if found, else "eth1", else null. Bytes are written
	 * as two lowercase hex digits separated by single spaces, for example "02 1a 3b 4c 5d 6e".
	 */
	public String GetWifiMacAddrByNetworkInterface() {

		String wlan0 = null;
		String eth1 = null;

		try {
			Enumeration<NetworkInterface> type = NetworkInterface.getNetworkInterfaces();
			while(type.hasMoreElements()){
				NetworkInterface nif = type.nextElement();
				Method getHarwareAddress = null;
				// The getter is found by name through reflection and called on each interface.
				Method[] methods = nif.getClass().getMethods();
				for (int i=0; i<methods.length; i++) {
					if (methods[i].getName().equals("getHardwareAddress"))
					{
						getHarwareAddress = methods[i];
						break;
					}
				}
				// If the getter cannot be found, the whole search returns null at once, even if
				// other interfaces have already been read.
				if (getHarwareAddress == null)
					return null;

				byte[] mac = null;
				try {
					// An interface whose address cannot be read is skipped, so one failure does
					// not end the loop.
					mac = (byte[])getHarwareAddress.invoke(nif, null);
				} catch (Throwable ignored) {
					continue;
				}
				if ( (mac == null) || (mac.length == 0)) continue;

				StringBuilder sb = new StringBuilder();
				for (byte b : mac) {
					// Each byte is written with a trailing space, and the last space is removed
					// below. Empty addresses never reach this loop because of the check above.
					sb.append(String.format("%02x ", b));
				}
				if (sb.length() > 0) {
					sb.deleteCharAt(sb.length() - 1);
				}

				// Only these two names are kept. Every other interface is formatted and then
				// dropped.
				if (nif.getName().equals("wlan0")) wlan0 = sb.toString();
				else if (nif.getName().equals("eth1")) eth1 = sb.toString();
			}
		}
		catch(Throwable ignored){}

		if (wlan0 != null)
			return wlan0;
		else if (eth1 != null)
			return eth1;
		else
			return null;
	}

    /**
     * Bytes free on the system (root) partition, as available blocks times block size in long
     * arithmetic. The next five methods follow the same pattern for totals and for the data and
     * external storage paths.
     */
    public long GetFreeSpace() {
        StatFs statFs = new StatFs(Environment.getRootDirectory().getPath());
        return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
    }

    public long GetTotalSpace() {
        StatFs statFs = new StatFs(Environment.getRootDirectory().getPath());
        return statFs.getBlockCountLong() * statFs.getBlockSizeLong();
    }

	public long GetFreeDataSpace() {
		StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
		return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
	}

	public long GetTotalDataSpace() {
		StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
		return statFs.getBlockCountLong() * statFs.getBlockSizeLong();
	}

	public long GetFreeExternalSpace() {
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
	}

	public long GetTotalExternalSpace() {
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return statFs.getBlockCountLong() * statFs.getBlockSizeLong();
	}	
	
	/**
	 * Full window or display width in pixels. API 31 and later use the current window bounds, API
	 * 30 uses the activity's display, and older versions use the default display. Real metrics
	 * include the area used by system bars.
	 */
	public int GetDisplayWidth() {
		if (31 <= Build.VERSION.SDK_INT)
			return getWindowManager().getCurrentWindowMetrics().getBounds().width();
		else {
			DisplayMetrics metrics = new DisplayMetrics();
			if(30 <= Build.VERSION.SDK_INT)
				getDisplay().getRealMetrics(metrics);
			else
				getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            return metrics.widthPixels;
		}
	}

	public int GetDisplayHeight() {
		if (31 <= Build.VERSION.SDK_INT)
			return getWindowManager().getCurrentWindowMetrics().getBounds().height();
		else {
			DisplayMetrics metrics = new DisplayMetrics();
			if(30 <= Build.VERSION.SDK_INT)
				getDisplay().getRealMetrics(metrics);
			else
				getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            return metrics.heightPixels;
		}
	}

	/**
	 * Unlike GetDisplayWidth, API 30 already uses window bounds here, and older versions use
	 * getMetrics, which excludes system decoration. The two methods can therefore differ by the
	 * size of the navigation bar.
	 */
	public int GetViewWidth() {
		if (30 <= Build.VERSION.SDK_INT)
			return getWindowManager().getCurrentWindowMetrics().getBounds().width();
		else {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			return metrics.widthPixels;
		}
	}

	public int GetViewHeight() {
		if (30 <= Build.VERSION.SDK_INT)
			return getWindowManager().getCurrentWindowMetrics().getBounds().height();
		else {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			return metrics.heightPixels;
		}
	}

	/**
	 * Returns the cutout's safe insets as "left,top,right,bottom" in pixels, for example
	 * "0,80,0,0". It returns an empty string below API 28 or when there is no cutout.
	 */
	public String GetSafeArea() {
		if (Build.VERSION.SDK_INT < 28) {
			Log.d("Cutout", "Version lower than P");
			return "";
		} else {
			DisplayCutout displayCutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
			if (null == displayCutout) {
				Log.d("Cutout", "displayCutout is null");
				return "";
			} else {
				return displayCutout.getSafeInsetLeft() + "," + displayCutout.getSafeInsetTop() + ","
					+ displayCutout.getSafeInsetRight() + "," + displayCutout.getSafeInsetBottom();			}
		}
	}

	/**
	 * Only logs the status, action and navigation bar heights. A bar whose resource is not found
	 * counts as 0.
	 */
	private void logBars() {
		int statusBarHeight = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);

		int actionBarHeight = 0;
		TypedArray tv = getTheme().obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
		actionBarHeight = (int) tv.getDimension(0, 0);
		tv.recycle();

		int navigationBarHeight = 0;
		resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0)
			navigationBarHeight = getResources().getDimensionPixelSize(resourceId);

		Log.v("Unity",  String.format("bar height (%d, %d, %d)", statusBarHeight, actionBarHeight, navigationBarHeight));
	}

	/**
	 * Looks up the platform dimension by name and returns 0 when the resource id is not found.
	 * GetNavigationBarHeight does the same for the navigation bar.
	 */
	public int GetStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public int GetNavigationBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public boolean IsInMultiWindowMode() {
		// Multi-window mode needs API 24, so older versions always report false.
		if (24 <= Build.VERSION.SDK_INT)
			return isInMultiWindowMode();
		else
			return false;
	}

	/**
	 * When the app's package is installed, this opens its profile link in a new task. When the
	 * lookup throws, it falls back to the web page.
	 */
	public void ShowTwitterPage()
	{
		Intent intent;
		try
		{
			// Open the app when it is installed, otherwise fall back to the web page
			getPackageManager().getPackageInfo("com.twitter.android", 0);
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=ExampleGameAccount"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		catch (Exception e)
		{
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://x.com/ExampleGameAccount"));
		}
		startActivity(intent);
	}

	/**
	 * If starting the URL from GetFacebookPageURL throws, this falls back to RT_URL. By then
	 * GetFacebookPageURL has already set RT_URL to the page for this region.
	 */
	public void ShowFacebook(String region)
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(FacebookLinker.GetFacebookPageURL(this, region)));
			startActivity(intent);
		}
		catch (Exception e)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(FacebookLinker.RT_URL));
			startActivity(intent);
		}
	}

	public void SetClipboardText(String text)
	{
		// Builds a single-item plain-text clip labeled "text_data" and sets it as the primary
		// clip, replacing whatever was on the clipboard.
		ClipData.Item item = new ClipData.Item(text);
		String[] clipDescription = {ClipDescription.MIMETYPE_TEXT_PLAIN};
		ClipData clip = new ClipData(new ClipDescription("text_data", clipDescription), item);

		ClipboardManager clipboard = (ClipboardManager)this.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(clip);
	}

	public void ShowToast(final String text)
	{
		// Posted to the UI thread so the toast can be shown even when this is called from another
		// thread, such as the Unity thread.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(MapleUnityActivity.this, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	public boolean IsAnyKeyboardDeviceConnected()
	{
		// On API 29 and later, an external alphabetic keyboard must be found and the configuration
		// must also report keys. Older versions only check the configuration.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			return IsDeviceConnected(InputDevice.SOURCE_KEYBOARD) && CheckKeyboardConfiguration();
		return CheckKeyboardConfiguration();
	}

	private boolean CheckKeyboardConfiguration()
	{
		Configuration configuration = getResources().getConfiguration();
		Log.v("Unity", "CheckKeyboardConfiguration Config: " + configuration.keyboard);
		// Any keyboard type other than KEYBOARD_NOKEYS counts, including a built-in one.
		return configuration.keyboard != Configuration.KEYBOARD_NOKEYS;
	}

	public boolean IsAnyGamepadDeviceConnected()
	{
		// Gamepad and mouse detection need API 29 or later, so older versions always report false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			return IsDeviceConnected(InputDevice.SOURCE_GAMEPAD);
		return false;
	}

	public boolean IsAnyMouseDeviceConnected()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			return IsDeviceConnected(InputDevice.SOURCE_MOUSE);
		return false;
	}

	// Looks for an external device of the given kind and remembers its id
	private boolean IsDeviceConnected(int deviceSources)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
		{
			InputManager inputManager = (InputManager) getSystemService(Context.INPUT_SERVICE);
			for (int deviceId : inputManager.getInputDeviceIds())
			{
				InputDevice device = inputManager.getInputDevice(deviceId);
				if (device == null)
					continue;
				int sources = device.getSources();
				// Built-in devices are skipped, so only attached peripherals count.
				if (!device.isExternal())
					continue;
				// Returns on the first matching device, recording its id in the matching field. A
				// non-match moves on to the next device id.
				switch (deviceSources) {
					case InputDevice.SOURCE_KEYBOARD:
						// A keyboard must also be alphabetic and must not have an excluded name.
						// The same test is used in onInputDeviceAdded.
						if (IsDeviceKeyboard(sources, device.getName()) && device.getKeyboardType() == InputDevice.KEYBOARD_TYPE_ALPHABETIC && !IsExcludedDevice(device)) {
							connectedKeyboardDeviceId = deviceId;
							Log.v("Unity", "keyboard device connected: " + deviceId);
							UnityPlayer.UnitySendMessage("Main", "LogFromNative", "LastConnectedPhysicalKeyboard: " + device.getName() + "(name)/" + sources + "(sources)/" + device.getKeyboardType() + "(keyboardType)");
							return true;
						}
						Log.v("Unity", deviceId + "(" + device.getName() + ") is not keyboard device ");
						break;
					case InputDevice.SOURCE_GAMEPAD:
						if (IsDeviceGamepad(sources)) {
							connectedGamepadDeviceId = deviceId;
							Log.v("Unity", "gamepad device connected: " + deviceId);
							return true;
						}
						break;
					case InputDevice.SOURCE_MOUSE:
						if (IsDeviceMouse(sources)) {
							connectedMouseDeviceId = deviceId;
							Log.v("Unity", "mouse device connected: " + deviceId);
							return true;
						}
						break;
					default:
						Log.e("Unity", "IsDeviceConnected- unknown device sources : " + deviceSources);
						break;
				}
			}
		}
		return false;
	}
	
	private boolean IsDeviceKeyboard(int devicesources, String deviceName)
	{
		// Requires every keyboard source bit. A device that also looks like a gamepad only counts
		// when its name contains "keyboard", case-insensitively.
		if((devicesources & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD)
			if(!IsDeviceGamepad(devicesources) ||
					deviceName.toLowerCase().contains("keyboard"))
				return true;
		return false;
	}

	private boolean IsExcludedDevice(InputDevice device)
	{
		String deviceName = device.getName().toLowerCase();
		// Names containing "gear", "watch" or "wear", in any case, are rejected as keyboards.
		if(deviceName.contains("gear") || deviceName.contains("watch") || deviceName.contains("wear"))
			return true;
		return false;
	}

	/**
	 * Each call registers a new listener, so repeated calls lead to repeated callbacks. All of
	 * them stay registered until onDestroy.
	 */
	public void AddObserverPhysicalKeyboard(final PluginCallback callback) {
		AddInputDeviceListener(InputDevice.SOURCE_KEYBOARD, callback);
	}

	public void AddObserverGamepad(final PluginCallback callback) {
		AddInputDeviceListener(InputDevice.SOURCE_GAMEPAD, callback);
	}

	public void AddObserverMouse(final PluginCallback callback) {
		AddInputDeviceListener(InputDevice.SOURCE_MOUSE, callback);
	}

	/**
	 * Holds every registered listener so onDestroy can unregister each of them.
	 */
	private final List<InputManager.InputDeviceListener> inputDeviceListeners = new ArrayList<>();

	/**
	 * Adds a listener that calls callback with true when a matching device is added, and with
	 * false when the recorded device is removed. Added devices are tested with the same rules as
	 * IsDeviceConnected, except that the added listener does not check isExternal.
	 */
	private void AddInputDeviceListener(final int deviceSources, final PluginCallback callback)
	{
		final InputManager inputManager = (InputManager) getSystemService(Context.INPUT_SERVICE);
		InputManager.InputDeviceListener listener = new InputManager.InputDeviceListener() {
			@Override
			public void onInputDeviceAdded(int deviceId) {
				InputDevice device = inputManager.getInputDevice(deviceId);
				if (device != null) {
					int sources = device.getSources();
					switch (deviceSources) {
						case InputDevice.SOURCE_KEYBOARD:
							// A match overwrites the recorded keyboard id, so a later removal only
							// reports this newest keyboard.
							if (IsDeviceKeyboard(sources, device.getName()) && device.getKeyboardType() == InputDevice.KEYBOARD_TYPE_ALPHABETIC && !IsExcludedDevice(device)) {
								Log.v("Unity", "onInputDeviceAdded(keyboard): " + deviceId);
								connectedKeyboardDeviceId = deviceId;
								callback.OnDefaultCallback(true);
								UnityPlayer.UnitySendMessage("Main", "LogFromNative", "LastConnectedPhysicalKeyboard: " + device.getName() + "(name)/" + sources + "(sources)/" + device.getKeyboardType() + "(keyboardType)");
							}
							break;
						case InputDevice.SOURCE_GAMEPAD:
							if (IsDeviceGamepad(sources)) {
								Log.v("Unity", "onInputDeviceAdded(gamepad): " + deviceId);
								connectedGamepadDeviceId = deviceId;
								callback.OnDefaultCallback(true);
							}
							break;
						case InputDevice.SOURCE_MOUSE:
							if (IsDeviceMouse(sources)) {
								Log.v("Unity", "onInputDeviceAdded(mouse): " + deviceId);
								connectedMouseDeviceId = deviceId;
								callback.OnDefaultCallback(true);
							}
							break;
					}
				}
			}

			@Override
			public void onInputDeviceRemoved(int deviceId) {
				switch (deviceSources) {
					case InputDevice.SOURCE_KEYBOARD:
						// On API 29 and later, only the removal of the recorded keyboard id
						// reports false. Below that, any device removal reports false.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
							if (deviceId == connectedKeyboardDeviceId)
								callback.OnDefaultCallback(false);
						} else callback.OnDefaultCallback(false);
						Log.v("Unity", "onInputDeviceRemoved(keyboard):" + deviceId);
						break;
					case InputDevice.SOURCE_GAMEPAD:
						if (deviceId == connectedGamepadDeviceId)
							callback.OnDefaultCallback(false);
						Log.v("Unity", "onInputDeviceRemoved(gamepad):" + deviceId);
						break;
					case InputDevice.SOURCE_MOUSE:
						if (deviceId == connectedMouseDeviceId)
							callback.OnDefaultCallback(false);
						Log.v("Unity", "onInputDeviceRemoved(mouse):" + deviceId);
						break;
				}

				Log.v("Unity", "onInputDeviceRemoved");
			}

			@Override
			public void onInputDeviceChanged(int deviceId) {

			}

		};
		// A null handler means the callbacks arrive on the looper of the calling thread.
		inputManager.registerInputDeviceListener(listener, null);
		inputDeviceListeners.add(listener);
	}

	/**
	 * Holds the page ids and URLs for each region. RT_PAGE_ID and RT_URL are overwritten by each
	 * GetFacebookPageURL call, so they always hold the last region requested.
	 */
	static public class FacebookLinker
	{
		static public String RT_PAGE_ID = "YOUR_FB_PAGE_ID_DEFAULT";
		static public String RT_URL = "http://www.facebook.com/ExampleGamePage/";
		static public String FB_NEW = "fb://facewebmodal/f?href=" + RT_URL;
		static public String EN_PAGE_ID = "YOUR_FB_PAGE_ID_EN";
		static public String TH_PAGE_ID = "YOUR_FB_PAGE_ID_TH";
		static public String TW_PAGE_ID = "YOUR_FB_PAGE_ID_TW";

		static public String EN_URL = "http://www.facebook.com/ExampleGamePage/";
		static public String TH_URL = "http://www.facebook.com/ExampleGamePageTH/";
		static public String TW_URL = "http://www.facebook.com/ExampleGamePageTW/";

		static public String Facebook = "com.facebook.katana";

		static public String FB_OLD = "fb://page/";

		static public String GetFacebookPageURL(Context context, String region)
		{
			// "THA" and "TWN" choose their own pages, and any other value, including null, chooses
			// the English page.
			if ("THA".equals(region)) {RT_PAGE_ID = TH_PAGE_ID; RT_URL = TH_URL;}
			else if ("TWN".equals(region)) {RT_PAGE_ID = TW_PAGE_ID; RT_URL = TW_URL;}
			else {RT_PAGE_ID = EN_PAGE_ID;RT_URL = EN_URL;}

			PackageManager packageManager = context.getPackageManager();

			try {
				// The package lookup only checks whether the app is installed. If it is, the app
				// link built from the page id is returned; otherwise the lookup throws and the web
				// URL is returned.
				int versionCode = packageManager.getPackageInfo(Facebook, 0).versionCode;

				return FB_OLD + RT_PAGE_ID;
			}

			catch (PackageManager.NameNotFoundException e) {return RT_URL;}
			catch (Exception ex) {return RT_URL;}
		}
	}

	/**
	 * Returns the file length in bytes, or -1 when no file exists at the path.
	 */
	public long GetFileSize(String f)
	{
		long ret = -1;
		File file = new File(f);

		if (file.exists())
		{
			ret = file.length();
		}
		return ret;
	}

	public String GetNetworkOperatorName()
	{
		TelephonyManager manager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getNetworkOperatorName();
	}
	
	/**
	 * A non-null downloaders or unpacker marks a running job. The Start methods refuse to begin
	 * while it is set, and the Stop methods clear it. notification is created on first use by
	 * SendNotification.
	 */
	AssetBundleDownloader[] downloaders = null;
	AssetBundleUnPacker unpacker = null;
	Notification notification = null;

	private static AssetBundleDownloader [] setDownloaders(BundleDownloadInfo bundles)
	{
		// The thread count is at most one less than the core count, capped at 4, no more than the
		// bundle count, and at least 1. With 8 cores and 2 bundles it gives min(7,4)=4, then
		// min(4,2)=2, then 2. With 1 core it gives 0 and then 1.
		int availableProcessors = Runtime.getRuntime().availableProcessors();
		int maxThreadCount = Math.min(availableProcessors - 1, 4);
		int downloadThreadCount = Math.max(1, Math.min(maxThreadCount, bundles.length()));
		
		AssetBundleDownloader [] downloaders_array = new AssetBundleDownloader[downloadThreadCount];
		for (int i = 0; i < downloadThreadCount; i++)
			downloaders_array[i] = new AssetBundleDownloader(bundles);
		return downloaders_array;
	}

	private void startDownloader(AssetBundleDownloader[] downloaders_array)
	{
		// Runs each downloader on the shared thread pool, so they run in parallel rather than one
		// after another.
		for (AssetBundleDownloader downloader : downloaders_array)
			downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void startUnPacker(AssetBundleUnPacker unPacker)
	{
		unPacker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public boolean HasFocus() {
		return hasFocus;
	}

	public void SendNotification(int notificationId, String title, String content) {
		// Nothing is posted while the game window has focus. Exceptions from creating or sending
		// the notification are only printed.
		if (hasFocus) return;

		try {
			if (notification == null)
				notification = new Notification(this);

			notification.SendNotification(notificationId, title, content);
		} catch(Exception e2) {
			e2.printStackTrace();
		}
	}
	public void SendNotification(int notificationId, String title, String content, long total, long progress) {
		if (hasFocus) return;

		try {
			if (notification == null)
				notification = new Notification(this);

			notification.SendNotification(notificationId, title, content, total, progress);
		} catch(Exception e2) {
			e2.printStackTrace();
		}
	}

	public void SetProgress(int notificationId, String format, long total, long progress) {
		// The progress and total text both come from SizeValue.FromLong with 2 as the second
		// argument.
		SetProgress(notificationId, format, total, progress, SizeValue.FromLong(progress, 2), SizeValue.FromLong(total, 2));
	}

	/** Unpacking counts packs: its progress shows the counts as they are ("1 / 3"). */
	void SetCountProgress(int notificationId, String format, long total, long done) {
		SetProgress(notificationId, format, total, done, String.valueOf(done), String.valueOf(total));
	}

	/**
	 * For example "{0:N0} / {1:N0} [Downloading]" loses ":N0", gets the two values filled in, and
	 * then splits into title "x / y " and sub text "[Downloading]", keeping the brackets.
	 */
	private void SetProgress(int notificationId, String format, long total, long progress, String progressText, String totalText) {
		format = format.replace(":N0", "")
			.replace("{0}", progressText)
			.replace("{1}", totalText);

		// A bracketed part of the text becomes the notification's sub text
		int statPos = format.indexOf('[');
		// When there is no '[', statPos is -1 and the check below fails, so the whole text stays
		// as the title. replace removes every copy of the bracketed part.
		int endPos = format.indexOf(']', statPos);
		String subText = "";
		if (statPos >= 0 && endPos > statPos) {
			subText = format.substring(statPos, endPos + 1);
			format = format.replace(subText, "");
		}

		// Goes through the overload with total and progress, so it is also skipped while the
		// window has focus.
		SendNotification(notificationId, format, subText, total, progress);
	}

	public int Patch(String oldPath, String patchPath, String newPath, long oldSize, long patchSize, long newSize) {

		// The buffer is 256 KiB, 262,144 bytes. A nonzero result is logged as a warning and
		// returned to the caller unchanged.
		int result = HPatch.patch(oldPath, patchPath, newPath, 1024 * 256, 0, patchSize);
		if (0 != result)
			Log.w("Unity", "Patch result: " + result);

		return result;
	}

	public boolean StartDownload(String[] downloadFiles, String cachePath, long downloadTotalSize,String title, String failed, String button, int buttonVisibilityTime)
	{
		// Refuses a second download while one is set. Only StopDownload clears the field.
		if (downloaders != null)
			return false;

		int notificationId = Notification.MakeNewId();
		// The downloaders are stored in the field before they are started.
		startDownloader(downloaders = setDownloaders(new BundleDownloadInfo(this)
				.SetNotification(notificationId, title, failed, button, buttonVisibilityTime)
				.SetDownload(downloadFiles, cachePath, downloadTotalSize)
		));
		
		return true;
	}
	public boolean StartDownload(String[] downloadFiles, String cachePath, long downloadTotalSize,
								  String[] packFiles, long[] packFileSizes, String unpackPath,
								  String title, String failed, String button, String unpackFailed, int buttonVisibilityTime)
	{
		if (downloaders != null)
			return false;

		// No pack files means a plain download, and no download files means an unpack only. In
		// that case, a positive buttonVisibilityTime turns on the progress display.
		if (packFiles == null || packFiles.length == 0)
			return StartDownload(downloadFiles, cachePath, downloadTotalSize, title, failed, button, buttonVisibilityTime);

		if (downloadFiles == null || downloadFiles.length ==0)
			return StartUnpack(packFiles, packFileSizes, cachePath, unpackPath, title, failed, unpackFailed, buttonVisibilityTime > 0);

		// The downloaders and the unpacker share one notification id, so both phases update the
		// same notification.
		int notificationId = Notification.MakeNewId();
		BundleDownloadInfo downloadInfo = new BundleDownloadInfo(this)
				.SetNotification(notificationId, title, failed, button, buttonVisibilityTime)
				.SetDownload(downloadFiles, cachePath, downloadTotalSize);

		downloaders = setDownloaders(downloadInfo);

		BundleUnpackInfo unpackInfo = new BundleUnpackInfo(this)
				.SetNotification(notificationId, title, failed, unpackFailed, buttonVisibilityTime > 0)
				.SetPackFiles(packFiles, packFileSizes)
				.SetCachePath(cachePath)
				.SetRootPath(unpackPath);

		// Marked as not final and attached to the download info, so the downloads and the unpacker
		// are linked through it.
		unpacker = new AssetBundleUnPacker(unpackInfo).SetFinal(false);
		downloadInfo.SetUnPacker(unpacker);

		// A patcher is added only when the pack info reports a patch. Its patch info is read now,
		// before the unpacker starts.
		if (unpackInfo.hasPatch)
		{
			BundlePatcher patcher = new BundlePatcher()
				.SetCachePath(cachePath)
				.SetRootPath(unpackPath);
			patcher.readPatchInfo();
			unpacker.SetPatcher(patcher);
		}
		
		// The unpacker is started before the downloaders.
		startUnPacker(unpacker);
		startDownloader(downloaders);

		return true;
	}
	public void StopDownload()
	{
		// Cancels each running downloader and clears the field so StartDownload can run again.
		if (downloaders == null)
			return;
		
		for (AssetBundleDownloader downloader: downloaders)
			downloader.cancel(true);
		downloaders = null;
	}
	public boolean StartUnpack(String[] packFiles, long[] packFileSizes, String cachePath, String unpackPath, String title, String progress, String action, boolean showProgress)
	{
		// Refuses while an unpacker is set, so only one unpack runs at a time.
		if (unpacker != null)
			return false;
		
		int notificationId = Notification.MakeNewId();
		BundleUnpackInfo unpackInfo = new BundleUnpackInfo(this)
			.SetNotification(notificationId, title, progress, action, showProgress)
			.SetPackFiles(packFiles, packFileSizes)
			.SetCachePath(cachePath)
			.SetRootPath(unpackPath);

		// This standalone unpacker is marked final and turns on its own notification, unlike the
		// one created together with a download.
		unpacker = new AssetBundleUnPacker(unpackInfo).SetFinal(true);
		unpacker.EnableNotification();
		if (unpackInfo.hasPatch)
		{
			BundlePatcher patcher = new BundlePatcher()
				.SetCachePath(cachePath)
				.SetRootPath(unpackPath);
			patcher.readPatchInfo();
			unpacker.SetPatcher(patcher);
		}

		startUnPacker(unpacker);
		return true;
	}
	public void StopUnpack()
	{
		stopUnpack();
	}
	/**
	 * Cancels the unpacker, if any, and clears the field so a new unpack can start.
	 */
	private void stopUnpack()
	{
		if (unpacker == null)
			return;

		unpacker.cancel(true);
		unpacker = null;
	}
	
	public void ResetVolumeControlNormal()
	{
		// Volume keys now adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	public void ShowAlertPopup(String title, String label, final String Ok, final String Cancel, final boolean useCancel, final PluginCallback pluginCallback)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
        .setMessage(label);
		
		// The dialog cannot be dismissed by tapping outside it or pressing back, so only its
		// buttons close it.
		builder.setCancelable(false);
		builder.setPositiveButton(Ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
				if (pluginCallback != null)
					pluginCallback.OnOkButtonTouched();
            }
        });
		// The cancel button is added only when requested. A null callback is allowed; the button
		// then just closes the dialog.
		if (useCancel)
		{
			builder.setNegativeButton(Cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					if (pluginCallback != null)
						pluginCallback.OnCancelButtonTouched();
				}
			});
		}

		AlertDialog alertDialog = builder.create();

		alertDialog.show();
	}
}
