/*
 * Callback that receives a text view's changed text as a CharSequence.
 */
package com.callalin.platform.ui.view.listener

interface NUITextViewChangeListener {
    fun onTextViewChanged(sequence: CharSequence)
}
