package com.callalin.platform.ui.web

/**
 * A page for NUIWebView.load: its URL.
 */
data class NUIWebURLRequest(val url: String)
