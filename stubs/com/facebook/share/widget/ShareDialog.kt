// Stand-in for the Facebook SDK's share and game-request dialogs (a social service, not rebuilt): no
// Facebook app is here to post to, so showing one reports that error to its callback.
package com.facebook.share.widget

import android.app.Activity
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.GameRequestContent
import com.facebook.share.model.ShareContent

open class FacebookDialogStandIn<RESULT>(@Suppress("unused") val activity: Activity) {
    private var callback: FacebookCallback<RESULT>? = null

    @JvmOverloads
    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<RESULT>, requestCode: Int = 0) {
        this.callback = callback
    }

    protected fun unavailable() { callback?.onError(FacebookException("No Facebook app to share through")) }
}

class ShareDialog(activity: Activity) : FacebookDialogStandIn<Sharer.Result>(activity) {
    fun show(content: ShareContent) = unavailable()
}

class GameRequestDialog(activity: Activity) : FacebookDialogStandIn<GameRequestDialog.Result>(activity) {
    class Result(val requestRecipients: List<String>)

    fun show(content: GameRequestContent) = unavailable()
}
