/*
 * Shows a consent dialog built from a JSON consent-popup response passed in as a fragment
 * argument, and reports the user's choice through resultListener. newInstance stores the JSON and
 * a theme in arguments, onCreate parses the JSON, createView inflates the data-bound layout, and
 * activityCreated binds the response, click listener and button labels before applying
 * orientation-dependent spacing. A button click sends an agree or disagree choice through
 * NXBoardManager and forwards its result, while back press reports a None status instead. The
 * binding exists only from createView until onDestroyView.
 */
package kr.co.callalin.toy.android.ui.board

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil

import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.util.NXJsonUtil
import com.callalin.core_ktx.core.extensions.dpToPx
import com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.model.NXPUserConsentAgreementStatus
import com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.response.NXPGetConsentPopupResponse
import com.callalin.npaccount.R
import com.callalin.npaccount.databinding.NuiUserConsentViewBinding

import kr.co.callalin.mdev.android.view.listener.NXClickListener
import kr.co.callalin.npaccount.board.NXBoardManager
import kr.co.callalin.npaccount.board.result.NXPUserConsentStateResult
import kr.co.callalin.npaccount.listener.NXPUserConsentStateListener
import kr.co.callalin.toy.android.ui.NPDialogBase

class NUIUserConsentDialog : NPDialogBase() {

    /**
     * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var userConsentResponse: NXPGetConsentPopupResponse
    private var binding: NuiUserConsentViewBinding? = null
    /**
     * Receives the NXBoardManager result after a button click, or a locally built None status on
     * back press.
     */
    var resultListener: NXPUserConsentStateListener? = null

    companion object {
        const val TAG = "NUIDataConsentDialog"

        private const val KEY_CONSENT_POPUP_INFO = "consentPopupInfo"
        private const val BUTTON_TYPE_SINGLE = "1"

        /**
         * The raw JSON is stored as a string under KEY_CONSENT_POPUP_INFO and is parsed later in
         * onCreate; the theme goes under the "android:theme" key.
         */
        fun newInstance(activity: Activity, consentPopupInfo: String): NUIUserConsentDialog {
            return NUIUserConsentDialog().apply {

                Bundle().apply {
                    putInt(
                            "android:theme",
                            getToyDefaultTheme(activity)
                    )
                    putString(KEY_CONSENT_POPUP_INFO, consentPopupInfo)
                }.also {
                    arguments = it
                }
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing argument falls back to an empty JSON object rather than null.
        userConsentResponse = NXJsonUtil.fromObject(
                arguments.getString(KEY_CONSENT_POPUP_INFO, "{}"),
                NXPGetConsentPopupResponse::class.java
        )
    }

    /**
     * Inflates without a parent; the binding is kept so that activityCreated and
     * setChangedOrientation can reach its views.
     */
    override fun createView(): View? {
        DataBindingUtil.inflate<NuiUserConsentViewBinding>(
                LayoutInflater.from(activity),
                R.layout.nui_user_consent_view,
                null,
                false
        )
                .also {
                    binding = it
                }
        return binding?.root
    }

    /**
     * Does nothing without a binding. When button_type is "1", the negative button is hidden and
     * the positive one shows single_button_name; otherwise it shows confirm_button_name. A missing
     * contents_info gives an empty label.
     */
    override fun activityCreated() {
        binding?.let {
            it.setConsentPopupResponse(userConsentResponse)
            it.setOnClickListener(clickListener)

            // 버튼 타입이 1개인 경우
            if (userConsentResponse.button_type == BUTTON_TYPE_SINGLE) {
                it.btnNegative.visibility = View.GONE
                it.btnPositive.text = userConsentResponse.contents_info?.single_button_name.orEmpty()

            } else {
                it.btnPositive.text = userConsentResponse.contents_info?.confirm_button_name.orEmpty()
            }

            // Applies the initial layout from the current configuration, because
            // onConfigurationChanged only handles later changes.
            setChangedOrientation(resources.configuration.orientation)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the destroyed view hierarchy is not held; afterwards every binding?.let block
        // is skipped.
        binding = null
    }

    /**
     * Back press is reported as a SUCCESS code with agreement status None and an empty agreedAt,
     * so listeners can tell a dismissal from an explicit choice; the listener runs before super
     * handles the back press.
     */
    override fun onBackPressed() {
        NXPUserConsentStateResult(
                NXToyErrorCode.SUCCESS.code,
                "",
                ""
        ).apply {
            result.agreementStatus = NXPUserConsentAgreementStatus.None.value
            result.agreedAt = ""
            resultListener?.onResult(this)
        }

        super.onBackPressed()
    }

    @Deprecated("Deprecated in Java")
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        setChangedOrientation(newConfig.orientation)
    }

    /**
     * Portrait gets larger spacing: bottom padding 30dp vs 20dp, scroll max height 394dp vs 300dp,
     * title top margin 36dp vs 24dp, while top padding stays 12dp. Any orientation other than
     * portrait gets the smaller values.
     */
    private fun setChangedOrientation(orientation: Int) {
        binding?.let {
            // Scroll View Padding
            it.scrollViewContents.apply {
                setPadding(
                        0,
                        12f.dpToPx().toInt(),
                        0,
                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            30f.dpToPx()
                        } else {
                            20f.dpToPx()
                        }.toInt()
                )
            }

            // Scroll View Max Height
            (it.scrollViewContents.layoutParams as ConstraintLayout.LayoutParams).also { params ->
                params.matchConstraintMaxHeight = if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    394f.dpToPx()
                } else {
                    300f.dpToPx()
                }.toInt()
                // Reassigning layoutParams requests a relayout so the new max height takes effect.
                it.scrollViewContents.layoutParams = params
            }

            // Title Top Margin
            (it.tvTitle.layoutParams as ConstraintLayout.LayoutParams).also { params ->
                params.topMargin = if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    36f.dpToPx()
                } else {
                    24f.dpToPx()
                }.toInt()
                it.tvTitle.layoutParams = params
            }
        }
    }

    /**
     * Shared by every clickable view in the layout through setOnClickListener; the clicked view's
     * id decides the choice.
     */
    private val clickListener = object : NXClickListener() {
        override fun onSwallowClick(v: View?) {

            // Drops clicks while a consent request is pending, so repeated taps do not send
            // duplicate requests.
            if (isShowingProgressDialog) {
                return
            }

            showProgressDialog()

            // Any view other than btnPositive, including a null view, counts as disagreement.
            val agreed = v?.id == R.id.btnPositive

            // An absent placement_code is sent as an empty string. The callback hides the progress
            // dialog, forwards the result and then dismisses this dialog.
            NXBoardManager.getInstance().setUserConsentState(
                    activity.applicationContext,
                    userConsentResponse.placement_code.orEmpty(),
                    agreed
            ) { result ->
                dismissProgressDialog()
                resultListener?.onResult(result)
                dismiss()
            }
        }
    }
}
