// Stand-in for the Facebook SDK's sharing (a social service, not rebuilt): see share.widget.ShareDialog.
package com.facebook.share

interface Sharer {
    class Result(val postId: String?)
}
