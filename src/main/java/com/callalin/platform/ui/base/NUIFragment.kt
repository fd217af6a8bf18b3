/*
 * Base fragment for the navigation dialog. It caches the application context, holds the navigation
 * and progress controllers that its host injects, and delivers one result through a callback.
 * onDestroy drops all three references. Each dispatch method clears the callback after firing it,
 * so only the first result reaches the caller.
 */
package com.callalin.platform.ui.base

import com.callalin.platform.ui.interfaces.NUIProgress
import com.callalin.platform.ui.model.NUIError

import android.app.Fragment
import android.content.Context
import android.os.Bundle

open class NUIFragment : Fragment() {

    /**
     * Assigned in onCreate. Reading it earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var applicationContext: Context
        private set
    var navigationController: NUINavigation? = null
    protected var progressController: NUIProgress? = null
        private set
    private var fragmentCallback: NUIFragmentCallback? = null

    fun setProgressController(progress: NUIProgress?) {
        progressController = progress
    }

    fun setFragmentCallback(callback: NUIFragmentCallback?) {
        fragmentCallback = callback
    }

    @Deprecated("Deprecated in Java")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applicationContext = activity.applicationContext
    }

    @Deprecated("Deprecated in Java")
    override fun onDestroy() {
        super.onDestroy()
        navigationController = null
        progressController = null
        fragmentCallback = null
    }

    protected fun dispatchSuccessResult(result: Any = Unit) {
        fragmentCallback?.onSuccess(result)
        // Clearing the callback makes later success or failure dispatches no-ops.
        fragmentCallback = null
    }

    protected fun dispatchFailureResult(code: Int, message: String, detail: String? = null) {
        fragmentCallback?.onFailure(NUIError(code, message, detail))
        fragmentCallback = null
    }
}
