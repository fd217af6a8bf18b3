/*
 * Lets layouts set an inputTextChangeListener attribute on NUICommonInputTextView, handing the
 * listener, or null, directly to setTextViewChangeListener.
 */
package com.callalin.platform.ui.view.bindingadapter

import androidx.databinding.BindingAdapter

import com.callalin.platform.ui.view.listener.NUITextViewChangeListener

import kr.co.callalin.toy.android.ui.common.view.NUICommonInputTextView

@BindingAdapter("inputTextChangeListener")
fun setInputTextChangeListener(inputText: NUICommonInputTextView, textChangeListener: NUITextViewChangeListener?){
    inputText.setTextViewChangeListener(textChangeListener)
}
