/*
 * Drives one on-screen text input dialog for the Unity player, through static synchronized entry
 * points that all delegate to a single shared instance. open builds and shows a KBDialog on the UI
 * thread, and close dismisses it there. The dialog reports edits back through the KBInputListener
 * callbacks. These write volatile fields that callers poll through isDone, isCanceled and getText,
 * so results arrive after open has returned.
 */
package com.callalin.maplem.module;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.Editable;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;

import com.unity3d.player.UnityPlayer;

public class AndroidKeyboard implements KBInputListener {
    static final String logTag = "AndroidKeyboard";

    private static final AndroidKeyboard instance = new AndroidKeyboard();
    /**
     * Assigned only inside runnables posted to the UI thread; null before the first open and after
     * close.
     */
    private KBDialog inputDialog = null;

    /**
     * These flags are written by the dialog callbacks and read from the caller's thread, hence
     * volatile.
     */
    private volatile String lastKnownInputText = "";
    private volatile boolean wasActionButtonPressed = false;
    private volatile boolean wasCompleted = false;
    private String prevText = "";
    private int keyPadHeight = 0;
    /**
     * Holds the single layout listener registered by doGetKeybordSizeHeight, so that a later call
     * can remove it before adding a new one.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyPadLayoutListener = null;

    // singleton pattern
    private AndroidKeyboard() {
    }

    /** Opens the KB. */
    public static synchronized  void open(String prevText, boolean doneClose) {
        instance.doOpen(prevText, doneClose);
    }

    /** Closes the KB. */
    public static synchronized void close() {
        instance.doClose();
    }

    /** Returns whether the KB input is done. */
    public static synchronized boolean isDone() {
        return instance.doIsDone();
    }

    /** Returns whether the KB input was canceled. */
    public static synchronized boolean isCanceled() {
        return instance.doIsCanceled();
    }

    /** Returns whether the KB is visible to the user. */
    public static synchronized boolean isVisible() {
        return instance.doIsVisible();
    }

    /** Returns the input text. */
    public static synchronized String getText() {
        return instance.doGetText();
    }

    /** Sets the input text. */
    public static synchronized void setText(String text) {
        instance.doSetText(text);
    }

    /** Return Keyboard Height**/
    public static synchronized int getKeybordSizeHeight() {
        return instance.doGetKeybordSizeHeight();
    }

    private Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    private void doOpen(String prevText, boolean doneClose) {
        // An open while the dialog is showing is ignored: its prevText and doneClose are dropped
        // and the flags are not reset.
        if (doIsVisible()) {
            return;
        }

        // Clearing the flags before the dialog exists stops isDone and isCanceled from reporting
        // the previous session's result.
        wasActionButtonPressed = false;
        wasCompleted = false;
        lastKnownInputText = "";
        this.prevText = prevText;
        getActivity().runOnUiThread(new Runnable() {
            public void run() {

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point screenSize = new Point();
                display.getSize(screenSize);
                // KB screen
                inputDialog = new KBDialog(getActivity(), AndroidKeyboard.this, screenSize, AndroidKeyboard.this.prevText, doneClose);
                inputDialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

                inputDialog.show();
            }
        });
    }

    private void doClose() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // close can run before any open or twice in a row; this check turns the extra
                // calls into no-ops.
                if (inputDialog == null) {
                    return;
                }
                inputDialog.dismiss();
                inputDialog = null;
            }
        });
    }

    private boolean doIsVisible() {
        return (inputDialog != null && inputDialog.isShowing());
    }

    public boolean doIsDone() {
        return wasActionButtonPressed;
    }

    public boolean doIsCanceled() {
        // Trace: onTextCompleted(false, ...) sets wasCompleted and leaves the button flag false,
        // so this returns true while doIsDone returns false.
        return wasCompleted && !wasActionButtonPressed;
    }

    public String doGetText() {
        return lastKnownInputText;
    }

    private void doSetText(String prevText) {
        // Both fields are set at once, so getText returns the new text immediately, before the UI
        // thread updates the dialog; with no dialog, only the cached value changes.
        this.lastKnownInputText = prevText;
        this.prevText = prevText;

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (inputDialog == null) {
                    return;
                }
                inputDialog.setText(AndroidKeyboard.this.prevText);
            }
        });
    }

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        lastKnownInputText = charSequence.toString();
        // Any edit after an action-button press clears the press, so isDone stays true only while
        // the text is unchanged since then.
        wasActionButtonPressed = false;
    }

    public void onTextCompleted(boolean actionButton, boolean doneClose) {
        wasActionButtonPressed = actionButton;
        wasCompleted = true;
    }

    /** Return Keyboard Height
     *
     * @return Keyborad Size
     */
    public int doGetKeybordSizeHeight() {
        // Returns -1 when no dialog is showing. Otherwise it returns the height stored by an
        // earlier layout pass, because the listener runs only after this method returns; before
        // any pass the result is 0.
        if (true == doIsVisible()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View rootview = getActivity().getWindow().getDecorView();
                    Rect rect = new Rect();
                    rootview.getWindowVisibleDisplayFrame(rect);
                    if (keyPadLayoutListener != null) {
                        rootview.getViewTreeObserver().removeOnGlobalLayoutListener(keyPadLayoutListener);
                    }
                    rootview.getViewTreeObserver().addOnGlobalLayoutListener(keyPadLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Rect r = new Rect();
                            rootview.getWindowVisibleDisplayFrame(r);
                            int screenHeight = rootview.getRootView().getHeight();
                            // Height hidden below the visible frame; for example, a 2400 px root
                            // with a visible bottom of 1500 gives 900.
                            int heightDiff = screenHeight - r.bottom;
                            keyPadHeight = heightDiff;
                        }
                    });
                }
            });
            return keyPadHeight;
        }

        return -1;
    }
}
