// Stand-in for the Facebook SDK's share and game-request contents: plain builders of what is shared.
package com.facebook.share.model

import android.graphics.Bitmap
import android.net.Uri

/**
 * Holds nothing here, unlike the Facebook SDK's base, which carries shared fields such as a
 * hashtag.
 */
open class ShareContent

class ShareLinkContent(val quote: String?, val contentUrl: Uri?) : ShareContent() {
    class Builder {
        private var quote: String? = null
        private var contentUrl: Uri? = null
        fun setQuote(quote: String?) = apply { this.quote = quote }
        fun setContentUrl(contentUrl: Uri?) = apply { this.contentUrl = contentUrl }
        fun build() = ShareLinkContent(quote, contentUrl)
    }
}

class SharePhoto(val bitmap: Bitmap?) {
    class Builder {
        private var bitmap: Bitmap? = null
        fun setBitmap(bitmap: Bitmap?) = apply { this.bitmap = bitmap }
        fun build() = SharePhoto(bitmap)
    }
}

class SharePhotoContent(val photos: List<SharePhoto>) : ShareContent() {
    class Builder {
        private val photos = mutableListOf<SharePhoto>()
        fun addPhoto(photo: SharePhoto) = apply { photos.add(photo) }
        fun build() = SharePhotoContent(photos.toList())
    }
}

class GameRequestContent(val to: String?, val message: String?, val title: String?, val objectId: String?, val actionType: ActionType?) {
    /**
     * Only SEND is defined here; the Facebook SDK's action types also include ASKFOR and TURN.
     */
    enum class ActionType { SEND }

    class Builder {
        private var to: String? = null
        private var message: String? = null
        private var title: String? = null
        private var objectId: String? = null
        private var actionType: ActionType? = null
        fun setTo(to: String?) = apply { this.to = to }
        fun setMessage(message: String?) = apply { this.message = message }
        fun setTitle(title: String?) = apply { this.title = title }
        fun setObjectId(objectId: String?) = apply { this.objectId = objectId }
        fun setActionType(actionType: ActionType?) = apply { this.actionType = actionType }
        fun build() = GameRequestContent(to, message, title, objectId, actionType)
    }
}
