/*
 * Bridges an Android activity to the native library "ngsm" through one eagerly created singleton.
 * ngsmInit passes the activity, its base context and the singleton to native init, then wraps the
 * window callback so touch-down, drag and release data reach native code before the original
 * callback sees each event. onInitComplete, onRunComplete and onAbuseDetect are public entry
 * points that pass results to the stored listeners or show an abuse report. ngsmRun is refused
 * until onInitComplete has set the completion flag. Further helpers expose screen capture,
 * one-shot sensor reads, tokens and native value storage keyed by a long.
 */
package com.callalin.ngsm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Ngsm {

    /**
     * Created when the class initialises, so the native library loads once, on first use of the
     * class.
     */
    private static Ngsm m_Instance = new Ngsm();

    private Activity m_Activity;
    private Context m_Context;
    private OnInitListener m_initListener;
    private OnRunListener m_runListener;

    /**
     * Held from the moment an abuse dialog is shown until its OK button is pressed, so only one
     * such dialog is open at a time.
     */
    private Lock m_Lock = new ReentrantLock();              // 동기화용 락 객체
    private boolean m_bInit = false;                                 // 초기화 성공 유무
    /**
     * Written on every ShowMsgBox call and read only when OK is pressed, so the latest report
     * decides whether an open dialog's button ends the process.
     */
    private boolean m_bExit = false;                                 //경고창 띄운 후에 프로세스 종료를 설정하는 유무

    // 초기화 완료 유무
    // 초기화 완료 후에 검출기능 활성
    private boolean m_bInitComplete = false;

    private Ngsm() {
        // Throws UnsatisfiedLinkError if the library cannot be loaded, and that error surfaces
        // during class initialisation.
        System.loadLibrary("ngsm");
    }

    public static Ngsm getInst() {
        return m_Instance;
    }

    public String getNativeVersion() {return ngsmNativeVersion();}

    public String GetNgsmToken( String cif, String ncc ) {return ngsmNativeGetNgsmToken(cif, ncc);}

    public interface OnInitListener {
        void onInit(NgsmResult result);
    }

    public interface OnRunListener {
        void onRun(NgsmResult result);
    }

    public interface OnAbuseListener {
        void onAbuseDetected(int abuseIndex, String abuseMessage);
    }


    /**
     * A null activity or showAbuseMessage of 0 returns result code 1 through the listener, with
     * nothing stored. Otherwise the fields are set before native init runs, and the window
     * callback is wrapped only after native init has returned.
     */
    public void ngsmInit(Activity mainActivity, int showAbuseMessage, OnInitListener listener) {
        if (mainActivity == null || showAbuseMessage == 0) {
            if (listener != null) {
                listener.onInit(new NgsmResult(1, "invalid parameters."));
            }
            return;
        }

        m_bInit = true;

        m_Activity = mainActivity;
        m_Context = mainActivity.getBaseContext();

        m_initListener = listener;

        // Passing the singleton gives native code an object to call back into.
        ngsmNativeInit(m_Activity, m_Context, m_Instance, showAbuseMessage);

        // 터치 이벤트를 가로채기 위해 기존 윈도우 콜백을 감싼다
        Window w = m_Activity.getWindow();
        // Every callback method except dispatchTouchEvent is forwarded unchanged, so the
        // activity's own window handling keeps working.
        Window.Callback originalCallback = w.getCallback();
        NgsmWindowCallback myCallback = new NgsmWindowCallback(originalCallback);
        w.setCallback(myCallback);
    }

    /**
     * Wraps an existing Window.Callback. Every method returns the wrapped callback's result, so
     * adding the wrapper never changes which events are consumed.
     */
    public class NgsmWindowCallback implements Window.Callback {

        private Window.Callback localCallback=null ;
        /**
         * Incremented once per finished gesture, so all drag reports from one gesture share one
         * index. For example, the second gesture reports index 1.
         */
        private int nUniqueIndex=0;

        /**
         * Non-null only between an ACTION_DOWN and the following ACTION_UP or ACTION_CANCEL.
         */
        private VelocityTracker mVelocityTracker=null;

        public NgsmWindowCallback(Window.Callback localCallback ) {
            this.localCallback = localCallback;
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            return localCallback.dispatchKeyEvent(event);
        }

        @Override
        public boolean dispatchKeyShortcutEvent(KeyEvent event) {
            return localCallback.dispatchKeyShortcutEvent(event);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {

            // getAction is compared unmasked, so pointer-down and pointer-up events for extra
            // fingers match none of these branches and pass straight through.
            if( event.getAction() == MotionEvent.ACTION_DOWN )   {
                // A tracker left over from a gesture that never ended is cleared and reused
                // instead of being obtained again.
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                } else {
                    mVelocityTracker.clear();
                }
                ngsmNativeSetTouchPosition(event.getX(),event.getY());
            }
            if( event.getAction() ==  MotionEvent.ACTION_MOVE )   {
                if( mVelocityTracker!=null ) {

                    mVelocityTracker.addMovement(event);
                    // A unit of 1 gives velocities in pixels per millisecond. For example, 30 px
                    // of movement over 10 ms gives 3.0.
                    mVelocityTracker.computeCurrentVelocity(1);

                    ngsmNativeSetDragPosition(event.getX(), event.getY(), mVelocityTracker.getXVelocity(), mVelocityTracker.getYVelocity(), nUniqueIndex);
                }
            }
            // If no tracker exists, for example after a missed ACTION_DOWN, nothing is recycled
            // and the gesture index is not advanced.
            if( event.getAction() ==  MotionEvent.ACTION_UP ||  event.getAction() ==  MotionEvent.ACTION_CANCEL)   {
                if( mVelocityTracker!=null ) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                    nUniqueIndex++;
                }
            }

            // Forwarded after the native calls whatever the action, so the app still receives
            // every touch.
            return localCallback.dispatchTouchEvent(event);
        }

        @Override
        public boolean dispatchTrackballEvent(MotionEvent event) {
            return localCallback.dispatchTrackballEvent(event);
        }

        @Override
        public boolean dispatchGenericMotionEvent(MotionEvent event) {
            return localCallback.dispatchGenericMotionEvent(event);
        }

        @Override
        public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
            return localCallback.dispatchPopulateAccessibilityEvent(event);
        }

        @Override
        public View onCreatePanelView(int featureId) {
            return localCallback.onCreatePanelView(featureId);
        }

        @Override
        public boolean onCreatePanelMenu(int featureId, Menu menu) {
            return localCallback.onCreatePanelMenu(featureId, menu);
        }

        @Override
        public boolean onPreparePanel(int featureId, View view, Menu menu) {
            return localCallback.onPreparePanel(featureId, view, menu);
        }

        @Override
        public boolean onMenuOpened(int featureId, Menu menu) {
            return localCallback.onMenuOpened(featureId, menu);
        }

        @Override
        public boolean onMenuItemSelected(int featureId, MenuItem item) {
            return localCallback.onMenuItemSelected(featureId, item);
        }

        @Override
        public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
            localCallback.onWindowAttributesChanged(attrs);
        }

        @Override
        public void onContentChanged() {
            localCallback.onContentChanged();
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            localCallback.onWindowFocusChanged(hasFocus);
        }

        @Override
        public void onAttachedToWindow() {
            localCallback.onAttachedToWindow();
        }

        @Override
        public void onDetachedFromWindow() {
            localCallback.onDetachedFromWindow();
        }

        @Override
        public void onPanelClosed(int featureId, Menu menu) {
            localCallback.onPanelClosed(featureId, menu);
        }

        @Override
        public boolean onSearchRequested() {
            return localCallback.onSearchRequested();
        }

        @Override
        public boolean onSearchRequested(SearchEvent searchEvent) {
            return localCallback.onSearchRequested(searchEvent);
        }

        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
            return localCallback.onWindowStartingActionMode(callback);
        }

        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
            return localCallback.onWindowStartingActionMode(callback, type);
        }

        @Override
        public void onActionModeStarted(ActionMode mode) {
            localCallback.onActionModeStarted(mode);
        }

        @Override
        public void onActionModeFinished(ActionMode mode) {
            localCallback.onActionModeFinished(mode);
        }

        @Override
        public void onPointerCaptureChanged(boolean hasCapture) {
            localCallback.onPointerCaptureChanged(hasCapture);
        }

        @Override
        public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
            localCallback.onProvideKeyboardShortcuts(data, menu, deviceId);
        }
    };

    public int ngsmScreenShot() {
        return ngsmNativeCapture();
    }

    /**
     * Returns null below API 24. Otherwise it returns an ARGB_8888 bitmap sized to the view, after
     * handing it to NgsmCapture.request.
     */
    public Bitmap captureSurfaceView(SurfaceView surfaceView) {
        Bitmap bitmap = null;
        // Only supported on Android 7.0 (API 24) and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            NgsmCapture capture = new NgsmCapture();
            // createBitmap throws IllegalArgumentException if the view has not been laid out and
            // its width or height is 0.
            bitmap = Bitmap.createBitmap(surfaceView.getWidth(), surfaceView.getHeight(), Bitmap.Config.ARGB_8888);
            capture.request(surfaceView, bitmap);
        }
        return bitmap;
    }

    /**
     * Builds a fresh NgsmSensor on each call and blocks the caller for up to one second. Returns
     * null when the device has no sensor of that type or no reading arrives in time. Uses the
     * context stored by ngsmInit.
     */
    public float[] getSensorValues(int sensorType) {
        NgsmSensor sensorEx = new NgsmSensor(m_Context, sensorType);
        sensorEx.requestSensorValues();
        return sensorEx.getSensorValues();
    }

    /**
     * The init check runs first, so before initialisation completes even invalid arguments get
     * code 2, not 1. The listener is stored only when native run is actually started.
     */
    public void ngsmRun(String path, String cert, OnRunListener listener) {

        if (!m_bInitComplete) {
            if( listener != null ) {
                listener.onRun(new NgsmResult(2, "init is not finish"));
            }
            return;
        }
        if (path == null || path.isEmpty() || cert == null || cert.isEmpty()) {
            if( listener != null ) {
                listener.onRun(new NgsmResult(1, "invalid parameters."));
            }
            return;
        }

        m_runListener = listener;
        ngsmNativeRun(path, cert);

    }

    public void ngsmLoad() {
    }

    public void ngsmResume() {
        ngsmNativeResume();
    }

    public void ngsmPause() {
        ngsmNativePause();
    }

    /**
     * If the activity implements OnAbuseListener, its public onAbuseDetected(int, String) is
     * called by reflection and bQuit is ignored. If that call fails in any way, the code falls
     * back to the dialog.
     */
    public void onAbuseDetect(int abuseIndex, String abuseMsg, boolean bQuit) {

        if( m_Activity instanceof OnAbuseListener ) {
            if (ShowMsgBoxFromGame(abuseIndex, abuseMsg, "onAbuseDetected")) {
                return;
            }
        }
        ShowMsgBox(abuseMsg, bQuit);

    }


    /**
     * The flag is set before the listener runs, so the listener may call ngsmRun at once. The
     * message text is fixed whatever the result code.
     */
    public void onInitComplete(int result) {

        // 초기화 완료 유무
        // 초기화 완료 후에 검출기능 활성화
        m_bInitComplete = true;

        if( m_initListener != null ) {
            m_initListener.onInit(new NgsmResult(result, "ngsm initialize fail."));
        }
    }

    public void onRunComplete(int result) {

        if( m_runListener != null ) {
            // As in onInitComplete, the message is fixed and only the code varies.
            m_runListener.onRun(new NgsmResult(result, "ngsm running fail."));
        }
    }

    /**
     * getMethod finds only public methods, including inherited ones. An exception thrown by the
     * callback itself arrives wrapped in InvocationTargetException, so it also returns false and
     * the dialog is shown as well.
     */
    private boolean ShowMsgBoxFromGame(int abuseIndex, final String strAbuseMessage, final String strCallbackName) {
        try {
            Class cParams[] = new Class[2];
            cParams[0] = int.class;
            cParams[1] = String.class;
            Method ShowMsgBox = m_Activity.getClass().getMethod(strCallbackName, cParams);
            ShowMsgBox.invoke(m_Activity, abuseIndex, strAbuseMessage);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void ShowMsgBox(String strAbuseMsg, boolean bQuit) {

        // Stored before the null and destroyed checks, so the exit flag changes even when no
        // dialog can be shown.
        m_bExit = bQuit;

        if( m_Activity == null ) {
            return;
        }
        if (m_Activity.isDestroyed() == true) {
            return;
        }

        m_Activity.runOnUiThread(new Runnable() {
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(m_Activity);
                // An empty message is replaced with a default text.
                builder.setMessage(strAbuseMsg.length() == 0 ? "SecurityEvent" : strAbuseMsg)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // The process kill is scheduled before the lock is released.
                                if (m_bExit == true) {
                                    finishGame();
                                }
                                try {
                                    // Unlocking from a thread that does not hold the lock throws
                                    // IllegalMonitorStateException. The catch keeps that from
                                    // escaping the click handler.
                                    m_Lock.unlock();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                // A ReentrantLock lets its holder lock again, so tryLock alone would succeed on
                // the UI thread while a dialog is already open. The isHeldByCurrentThread check
                // makes later reports build a dialog and then return without showing it. The cast
                // holds because the field is always created as a ReentrantLock.
                boolean bComplete = !((ReentrantLock) m_Lock).isHeldByCurrentThread() && m_Lock.tryLock();

                if (!bComplete) {
                    return;
                }

                builder.show();
            }
        });
    }

    /**
     * Starts the home screen as a new task, then kills the process from a background thread after
     * 300 ms, so the switch to home begins first.
     */
    private void finishGame() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        m_Activity.startActivity(intent);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        t.start();
    }

    // Native
    private native String ngsmNativeGetNgsmToken( String cif, String ncc);

    private native String ngsmNativeVersion();

    private native void ngsmNativeInit(Activity taiMainActivity, Context context, Ngsm ngsm, int showAbuseMessage);
    private native void ngsmNativeRun(String nxfPath, String taiCertPath);
    private native void ngsmNativeResume();
    private native void ngsmNativePause();

    public native int ngsmNativeCapture();

    private native void ngsmNativeSetTouchPosition(float x,float y) ;
    private native void ngsmNativeSetDragPosition(float x,float y,float velocityX,float velocityY,int nIndex) ;

    /**
     * Returns a long of the type the SecuData methods below take as cryptoKey. Long, float and
     * double variants each offer add, subtract, set and get, and one key or all keys can be
     * released.
     */
    public native long ngsmNativeCreateSecuData(int nCallerId /* 호출자 id */);
    public native boolean ngsmNativeAddSecuData(long cryptoKey, long value);
    public native boolean ngsmNativeSubSecuData(long cryptoKey,long value);
    public native boolean ngsmNativeSetSecuData(long cryptoKey,long value);
    public native long ngsmNativeGetSecuData(long cryptoKey);

    public native boolean ngsmNativeAddSecuDataFloat(long cryptoKey, float value);
    public native boolean ngsmNativeSubSecuDataFloat(long cryptoKey,float value);
    public native boolean ngsmNativeSetSecuDataFloat(long cryptoKey,float value);
    public native float ngsmNativeGetSecuDataFloat(long cryptoKey);

    public native boolean ngsmNativeAddSecuDataDouble(long cryptoKey, double value);
    public native boolean ngsmNativeSubSecuDataDouble(long cryptoKey,double value);
    public native boolean ngsmNativeSetSecuDataDouble(long cryptoKey,double value);
    public native double ngsmNativeGetSecuDataDouble(long cryptoKey);


    public native void ngsmNativeReleaseSecuDataAll();
    public native void ngsmNativeReleaseSecuData(long cryptoKey);
}
