/*
 * Callbacks for a placement's data-consent choice at a list position and for opening a link.
 */
package kr.co.callalin.toy.android.ui.board.view

interface NXPDataUserSettingListener {

    fun setDataConsentState(placementCode: String, isConsent: Boolean, position: Int)

    fun openExternalLink(link: String)
}
