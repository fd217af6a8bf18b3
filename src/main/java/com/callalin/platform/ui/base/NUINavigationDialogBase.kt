/*
 * Abstract dialog that hosts a stack of child fragments under a shared title bar with back and
 * close buttons and a progress bar. Once the activity is created, it shows the subclass's root
 * fragment without a back stack entry. navigate replaces the fragment in the container and injects
 * this dialog as the fragment's navigation and progress controller. back pops child entries first
 * and falls through to the dialog's own back handling only when the stack is empty. close reports
 * its source to willCloseDialog before dismissing. While progress is visible, device back can be
 * ignored and the window becomes non-touch-modal.
 */
package com.callalin.platform.ui.base

import com.callalin.platform.ui.interfaces.NUIProgress

import android.app.Fragment
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import com.callalin.npaccount.R
import kr.co.callalin.mdev.android.view.listener.NXClickListener
import kr.co.callalin.toy.android.ui.NPDialogBase

abstract class NUINavigationDialogBase : NPDialogBase(), NUINavigation, NUIProgress {

    private var titleTextView: TextView? = null
    private var backBtn: View? = null
    private var closeBtn: View? = null
    private var progressBar: ProgressBar? = null

    /**
     * When true, device back presses are dropped while the progress bar is visible.
     */
    protected var ignoreDeviceBackEventWhenProgress = true

    enum class CloseEventSource {
        DeviceBackButton,
        CloseButton,
        ChildFragment
    }

    /**
     * Built from the dialog's arguments and shown with addToBackStack false, so it never becomes a
     * back stack entry.
     */
    abstract fun onCreateRootFragment(bundle: Bundle?): NUIFragment

    /**
     * Called before the dialog closes. The default does nothing.
     */
    open fun willCloseDialog(source: CloseEventSource, fragment: Fragment? = null) {

    }

    /**
     * The views are looked up once here. If the layout lacks a view, its field stays null and the
     * title, visibility and progress calls on it do nothing.
     */
    override fun createView(): View {
        val view = View.inflate(applicationContext, R.layout.nui_navigation_dialog_base_view, null)
        titleTextView = view.findViewById(R.id.title)
        backBtn = view.findViewById<View?>(R.id.backBtn)?.also {
            it.setOnClickListener(navigationUIClickHandler)
        }
        closeBtn = view.findViewById<View?>(R.id.closeBtn)?.also {
            it.setOnClickListener(navigationUIClickHandler)
        }
        progressBar = view.findViewById(R.id.progressBar)
        return view
    }

    override fun onBackPressed() {

        if (ignoreDeviceBackEventWhenProgress) {

            progressBar?.let {
                if (it.visibility == View.VISIBLE) {
                    return
                }
            }
        }

        back(this)
    }

    override fun activityCreated() {
        super.activityCreated()
        // At this point the back stack is normally empty, so navigate hides the back button for
        // the root.
        navigate(onCreateRootFragment(arguments), false)
    }

    /**
     * Reads as "" before the view exists.
     */
    override var navigationTitle: String
        get() = titleTextView?.text?.toString() ?: ""
        set(value) { titleTextView?.text = value }

    override var backButtonVisibility: Int
        get() = backBtn?.visibility ?: View.GONE
        set(value) { backBtn?.visibility = value }

    /**
     * When exactly one entry remains, popping it returns to the root, so the back button is hidden
     * first. A back button click also reports DeviceBackButton when the stack is empty.
     */
    override fun back(sender: Fragment?) {

        childFragmentManager.apply {
            if (backStackEntryCount > 0) {
                if (backStackEntryCount == 1) {
                    backButtonVisibility = View.INVISIBLE
                }
                popBackStack()
                return
            }
        }

        willCloseDialog(CloseEventSource.DeviceBackButton, sender)
        super.onBackPressed()
    }

    override fun close(sender: Fragment?) {

        // The sender is only the dialog itself for the close button. Any other sender, including
        // null, is reported as ChildFragment.
        if (sender is NUINavigationDialogBase) {
            willCloseDialog(CloseEventSource.CloseButton, sender)
        }
        else {
            willCloseDialog(CloseEventSource.ChildFragment, sender)
        }

        dismiss()
    }

    override fun navigate(fragment: Fragment, addToBackStack: Boolean) {

        // Only NUIFragment children receive this dialog as their navigation and progress
        // controller. Other fragments are shown without that wiring.
        if (fragment is NUIFragment) {
            fragment.apply {
                navigationController = this@NUINavigationDialogBase
                setProgressController(this@NUINavigationDialogBase)
            }
        }

        childFragmentManager
            .beginTransaction()
            .replace(R.id.fragmentContainerView, fragment, null)
            .apply {
                val addedToBackStack: Boolean
                val backBtnVisibility: Int
                if (addToBackStack) {
                    addToBackStack(null)
                    addedToBackStack = true
                    backBtnVisibility = View.VISIBLE
                }
                else {
                    // Without a new entry, the back button stays visible only if earlier entries
                    // exist. Replacing at count 2 keeps it visible, while the root at count 0
                    // hides it.
                    addedToBackStack = childFragmentManager.backStackEntryCount != 0
                    backBtnVisibility = if (addedToBackStack) {
                        View.VISIBLE
                    }
                    else {
                        View.INVISIBLE
                    }
                }

                // The visibility is set while the transaction is being built, before it is
                // committed.
                backButtonVisibility = backBtnVisibility
            }
            .commitAllowingStateLoss()
    }

    override fun showProgress() {
        progressBar?.let { it.visibility = View.VISIBLE }
        // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog window reach windows behind it
        // while progress shows. hideProgress clears the flag again.
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
    }

    override fun hideProgress() {
        progressBar?.let { it.visibility = View.GONE }
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
    }

    override fun isShowingProgress(): Boolean = progressBar?.visibility == View.VISIBLE

    /**
     * Both buttons pass the dialog as sender, so the close button is reported as CloseButton and
     * the back button goes through the same path as device back.
     */
    private val navigationUIClickHandler = object : NXClickListener() {
        override fun onSwallowClick(v: View) {
            when(v.id) {
                R.id.backBtn -> back(this@NUINavigationDialogBase)
                R.id.closeBtn -> close(this@NUINavigationDialogBase)
            }
        }
    }
}
