/*
 * Contract for showing, hiding and querying a progress indicator.
 */
package com.callalin.platform.ui.interfaces

interface NUIProgress {
    fun showProgress()
    fun hideProgress()
    fun isShowingProgress(): Boolean
}
