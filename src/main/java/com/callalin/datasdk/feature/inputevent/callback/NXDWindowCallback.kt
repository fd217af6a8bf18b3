/*
 * Wraps a window's existing callback so that every window event and menu, panel or action-mode
 * call is passed on to it, and touch events are also handed to NPADisplayEventInfo once
 * NPAStateManager reports a state of at least 2. The wrapped callback may be null. In that case
 * Boolean methods return false, View and ActionMode methods return null, and void methods do
 * nothing, so the window treats the call as unhandled. Event methods stop at a null event before
 * the wrapped callback is reached.
 */
package com.callalin.datasdk.feature.inputevent.callback

import android.view.ActionMode
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SearchEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent

import com.callalin.datasdk.core.NPAStateManager
import com.callalin.datasdk.feature.inputevent.NPADisplayEventInfo

/**
 * localCallback is the callback that every override forwards to. It is nullable, and each method
 * falls back to false, null or a no-op when it is absent.
 */
internal class NXDWindowCallback(
    private val localCallback: Window.Callback?,
) : Window.Callback {
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // The pattern `event ?: return false` leaves the method with false before any delegate
        // call when the event is null. The elvis after the call turns a missing delegate into
        // false.
        return localCallback?.dispatchKeyEvent(event ?: return false) ?: false
    }

    override fun dispatchKeyShortcutEvent(event: KeyEvent?): Boolean {
        return localCallback?.dispatchKeyShortcutEvent(event ?: return false) ?: false
    }

    /**
     * The touch is recorded before it is forwarded. It is therefore captured even when
     * localCallback is null or does not consume the event, and the recording never changes the
     * returned value.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        return event?.let {
            // Touch events are only collected once the state has reached 2
            if (NPAStateManager.getInstance().getCurrentState() >= 2) {
                NPADisplayEventInfo.getInstance().addTouchEvent(event)
            }
            // This result becomes the value of let. A null delegate yields null here, which the
            // outer elvis turns into false, just as a null event does.
            localCallback?.dispatchTouchEvent(event)
        } ?: false
    }

    override fun dispatchTrackballEvent(event: MotionEvent?): Boolean {
        return localCallback?.dispatchTrackballEvent(event ?: return false) ?: false
    }

    override fun dispatchGenericMotionEvent(event: MotionEvent?): Boolean {
        return localCallback?.dispatchGenericMotionEvent(event ?: return false) ?: false
    }

    override fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent?): Boolean {
        return localCallback?.dispatchPopulateAccessibilityEvent(event ?: return false) ?: false
    }

    override fun onCreatePanelView(featureId: Int): View? {
        return localCallback?.onCreatePanelView(featureId)
    }

    override fun onCreatePanelMenu(
        featureId: Int,
        menu: Menu,
    ): Boolean {
        return localCallback?.onCreatePanelMenu(featureId, menu) ?: false
    }

    override fun onPreparePanel(
        featureId: Int,
        view: View?,
        menu: Menu,
    ): Boolean {
        return localCallback?.onPreparePanel(featureId, view, menu) ?: false
    }

    override fun onMenuOpened(
        featureId: Int,
        menu: Menu,
    ): Boolean {
        return localCallback?.onMenuOpened(featureId, menu) ?: false
    }

    override fun onMenuItemSelected(
        featureId: Int,
        item: MenuItem,
    ): Boolean {
        return localCallback?.onMenuItemSelected(featureId, item) ?: false
    }

    override fun onWindowAttributesChanged(attrs: WindowManager.LayoutParams?) {
        // A null attrs returns without notifying the delegate, so the delegate never receives null
        // layout parameters.
        localCallback?.onWindowAttributesChanged(attrs ?: return)
    }

    override fun onContentChanged() {
        localCallback?.onContentChanged()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        localCallback?.onWindowFocusChanged(hasFocus)
    }

    override fun onAttachedToWindow() {
        localCallback?.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        localCallback?.onDetachedFromWindow()
    }

    override fun onPanelClosed(
        featureId: Int,
        menu: Menu,
    ) {
        localCallback?.onPanelClosed(featureId, menu)
    }

    /**
     * The no-argument variant always forwards, while the SearchEvent variant below first drops a
     * null event and returns false.
     */
    override fun onSearchRequested(): Boolean {
        return localCallback?.onSearchRequested() ?: false
    }

    override fun onSearchRequested(searchEvent: SearchEvent?): Boolean {
        return localCallback?.onSearchRequested(searchEvent ?: return false) ?: false
    }

    /**
     * Unlike the event methods, a null ActionMode.Callback is passed through unchanged, and the
     * delegate decides what to do with it.
     */
    override fun onWindowStartingActionMode(callback: ActionMode.Callback?): ActionMode? {
        return localCallback?.onWindowStartingActionMode(callback)
    }

    override fun onWindowStartingActionMode(
        callback: ActionMode.Callback?,
        type: Int,
    ): ActionMode? {
        return localCallback?.onWindowStartingActionMode(callback, type)
    }

    override fun onActionModeStarted(mode: ActionMode?) {
        localCallback?.onActionModeStarted(mode)
    }

    override fun onActionModeFinished(mode: ActionMode?) {
        localCallback?.onActionModeFinished(mode)
    }
}
