/*
 * Navigation contract for hosting dialogs: title, back button visibility, and the back, close and
 * navigate actions.
 */
package com.callalin.platform.ui.base

import android.app.Fragment

interface NUINavigation {
    var navigationTitle: String
    var backButtonVisibility: Int

    fun back(sender: Fragment? = null)
    fun close(sender: Fragment? = null)
    fun navigate(fragment: Fragment, addToBackStack: Boolean = true)
}
