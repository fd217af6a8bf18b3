package com.callalin.platform.ui.interfaces

import android.view.View

/**
 * A screen that shows its progress in its own view (progressView): shown, hidden, and asked whether it shows.
 */
interface NUIProgressView<T : View> : NUIProgress {
    val progressView: T

    override fun showProgress() {
        progressView.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progressView.visibility = View.GONE
    }

    override fun isShowingProgress(): Boolean = progressView.visibility == View.VISIBLE
}
