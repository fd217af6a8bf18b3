package com.callalin.platform.ui.web.interfaces

import com.callalin.platform.ui.model.NUIError

/**
 * Told by NUIWebViewClient when a page starts and finishes loading, and when the main page fails.
 */
interface NUIWebViewListener {
    fun onStartedLoading(url: String?)

    fun onFinishedLoading(url: String?)

    fun onReceivedError(url: String?, result: NUIError?)
}
