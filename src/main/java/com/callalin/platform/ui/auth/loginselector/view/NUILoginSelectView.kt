/*
 * Builds the login selector in code as a vertical LinearLayout. Its children are created once in
 * init, and the owning screen then configures them through setters. The sign-in buttons are the
 * only dynamic part: setMembershipList and setFormerLoginType only store values, and no button
 * changes until updateMembershipUI rebuilds the column from them. Sign-in clicks go to the one
 * registered NUILoginButtonClickListener with the button's tag. The history, close and terms views
 * take plain View.OnClickListener instances.
 */
package com.callalin.platform.ui.auth.loginselector.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.util.NUILoginUtil
import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil

/**
 * The login selector's view: a title (text or image), a description, one sign-in button per
 * membership (its tag is the login type; the former login type first), the terms link, the login
 * history button and a close button.
 */
class NUILoginSelectView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface NUILoginButtonClickListener {
        fun onClick(tag: String)
    }

    private val titleText = TextView(context)
    /**
     * The image starts hidden while the title text starts visible; the screen switches between
     * them with the two visibility setters.
     */
    private val titleImage = ImageView(context).apply { setImageResource(R.drawable.ic_account_nexon); visibility = View.GONE }
    private val descriptionText = TextView(context)
    private val loginSelectLayout = LinearLayout(context).apply { orientation = VERTICAL }
    /**
     * Stays GONE until setTermsAndPrivacyPolicy fills it in.
     */
    private val termsLink = TextView(context).apply { visibility = View.GONE }
    private val historyButton = Button(context).apply { id = R.id.btHistory }
    private val closeButton = Button(context).apply { id = R.id.btBack; text = "X" }
    /**
     * These two fields are the inputs of updateMembershipUI. A former type of 0 moves no button
     * forward unless a membership is itself 0.
     */
    private var membershipList: List<Int> = emptyList()
    private var formerLoginType = 0
    private var loginButtonClickListener: NUILoginButtonClickListener? = null

    /**
     * The add order fixes the order from top to bottom: close, image, title, description, sign-in
     * buttons, terms, history.
     */
    init {
        orientation = VERTICAL
        addView(closeButton)
        addView(titleImage)
        addView(titleText)
        addView(descriptionText)
        addView(loginSelectLayout)
        addView(termsLink)
        addView(historyButton)
    }

    fun setTitleTextVisibility(visibility: Int) { titleText.visibility = visibility }
    fun setTitleImageVisibility(visibility: Int) { titleImage.visibility = visibility }
    fun setTitleText(text: String) { titleText.text = text }
    fun setDescriptionText(text: String) { descriptionText.text = text }
    /**
     * Only stores the list; call updateMembershipUI afterwards for the buttons to change.
     */
    fun setMembershipList(list: List<Int>) { membershipList = list }
    fun setFormerLoginType(loginType: Int) { formerLoginType = loginType }
    fun setLoginSelectLayoutVisibility(visibility: Int) { loginSelectLayout.visibility = visibility }
    fun setLoginHistoryButtonVisibility(visibility: Int) { historyButton.visibility = visibility }
    fun setLoginHistoryButtonToRight() { historyButton.textAlignment = View.TEXT_ALIGNMENT_VIEW_END }
    fun setOnHistoryRequestClickListener(listener: View.OnClickListener) { historyButton.setOnClickListener(listener) }
    fun setOnCloseButtonClickListener(listener: View.OnClickListener) { closeButton.setOnClickListener(listener) }
    /**
     * Each button reads this field when it is clicked, so the listener may be set before or after
     * updateMembershipUI. With no listener set, clicks do nothing.
     */
    fun setOnLoginButtonClickListener(listener: NUILoginButtonClickListener) { loginButtonClickListener = listener }

    /** Shows the terms link; the listener reads the terms URL from the link's tag. */
    fun setTermsAndPrivacyPolicy(listener: View.OnClickListener) {
        termsLink.text = context.getString(R.string.npres_auth_arena_terms_of_use_link)
        termsLink.tag = NXPArenaUtil.getTermURL()
        termsLink.visibility = View.VISIBLE
        termsLink.setOnClickListener(listener)
    }

    /** One button per membership, the former login type first. */
    fun updateMembershipUI(activity: Activity) {
        // Clearing the column first makes repeated calls replace the buttons rather than append to
        // them.
        loginSelectLayout.removeAllViews()
        // sortedBy is stable, so only the former type moves. For example, [1, 5, 9] with former 5
        // gets keys [1, 0, 1] and becomes [5, 1, 9]. If the former type is absent, the order is
        // unchanged.
        val ordered = membershipList.sortedBy { if (it == formerLoginType) 0 else 1 }
        for (loginType in ordered) {
            val background = NUILoginUtil.getLoginSelectorResourceId(loginType)
            loginSelectLayout.addView(Button(activity).apply {
                // The tag is the login type as a decimal string, such as "5"; the click handler
                // casts it back to String and passes it on.
                tag = loginType.toString()
                text = NUILoginUtil.getLoginButtonDisplayText(activity, loginType)
                // A result of 0 or less means there is no selector drawable, so the button keeps
                // its default background.
                if (background > 0) setBackgroundResource(background)
                setOnClickListener { loginButtonClickListener?.onClick(it.tag as String) }
            })
        }
    }
}
