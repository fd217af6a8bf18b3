/*
 * Shows a dialog listing consent entries parsed from a JSON argument and lets the user change each
 * entry's agreement through NXBoardManager. newInstance packs the theme, title and JSON into the
 * arguments, onCreate parses them into userConsentInfoList, createView inflates the binding, and
 * activityCreated sets the title bar, fetches stored states for entries with buttonType 2 and then
 * attaches the adapter. Toggles come back through dataUserSettingListener, which writes the
 * server's answer into the shared list. The progress dialog also acts as a busy flag: while it
 * shows, new toggles and back presses are ignored.
 */
package kr.co.callalin.toy.android.ui.board

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.reflect.TypeToken
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.toylog.ToyLog
import com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.model.NXPUserConsentAgreementStatus
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.core_ktx.core.utils.NXPNetworkUtil
import com.callalin.core_ktx.core.utils.NXPToastUtil
import com.callalin.npaccount.R
import com.callalin.npaccount.databinding.NuiUserConsentListViewBinding

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import kr.co.callalin.mdev.android.view.listener.NXClickListener
import kr.co.callalin.npaccount.NXToyLocaleManager
import kr.co.callalin.npaccount.board.NXBoardManager
import kr.co.callalin.npaccount.board.result.NXPUserConsentStateResult
import kr.co.callalin.npaccount.listener.NXPUserConsentStateListener
import kr.co.callalin.toy.android.ui.NPDialogBase
import kr.co.callalin.toy.android.ui.board.adapter.NUIUserConsentListAdapter
import kr.co.callalin.toy.android.ui.board.view.NXPDataUserSettingListener
import kr.co.callalin.toy.android.ui.common.model.NXPCommonTitleBarInfo

class NUIUserConsentListDialog : NPDialogBase() {
    /**
     * One list row. agreement is the only mutable field, so state results are written into these
     * same objects, which the adapter also holds.
     */
    data class UserConsentInfo(
        val buttonType: Int = 0,
        val buttonName: String = "",
        val externalLink: String = "",
        val subtitle: String = "",
        val popupId: String = "",
        val description: String = "",
        var agreement: Int = NXPUserConsentAgreementStatus.None.value,
        val placementCode: String = ""
    )
    private var binding: NuiUserConsentListViewBinding? = null
    private lateinit var title: String
    /**
     * Set in onCreate; reading it earlier throws because it is lateinit.
     */
    internal lateinit var userConsentInfoList: List<UserConsentInfo>
    /**
     * Callbacks from the adapter rows: opening a row's link and sending a toggle to the server.
     */
    private val dataUserSettingListener = object : NXPDataUserSettingListener {
        override fun openExternalLink(link: String) {
            try {
                val linkIntent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                linkIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // Any failure here, such as no app able to handle the link, is logged and
                // otherwise ignored.
                activity.startActivity(linkIntent)
            } catch (ex: Exception) {
                ToyLog.e("Exception occurred while openExternalLink :$ex")
                ex.printStackTrace()
            }
        }

        override fun setDataConsentState(placementCode: String, isConsent: Boolean, position: Int) {
            // At most one state request is in flight; a toggle made during a request is dropped.
            if (isShowingProgressDialog()) {
                return
            }
            showProgressDialog()
            NXBoardManager.getInstance().setUserConsentState(
                activity.applicationContext,
                placementCode,
                isConsent
            ) {
                dismissProgressDialog()
                if (it.errorCode != NXToyErrorCode.SUCCESS.code) {
                    // On failure the touched row is rebound from its unchanged agreement value,
                    // and nothing in the list is modified.
                    binding?.recyclerViewConsentList?.adapter?.notifyItemChanged(position)
                    showErrorToast(it.errorCode)
                    return@setUserConsentState
                }
                // Several rows can share a placement code, so every match takes the returned
                // status. The row at position is not re-notified on success; rows at other indices
                // are.
                userConsentInfoList.forEachIndexed { index, userConsentInfo ->
                    if (userConsentInfo.placementCode == placementCode) {
                        userConsentInfo.agreement = it.result.agreementStatus
                        if (position != index) {
                            binding?.recyclerViewConsentList?.adapter?.notifyItemChanged(index)
                        }
                    }
                }
            }
        }
    }

    companion object {
        const val KEY_TITLE = "title"
        const val KEY_USER_CONSENT_INFO = "userConsentInfo"
        var titleName = ""

        /**
         * userConsent is a JSON array of UserConsentInfo entries; it is parsed later in onCreate,
         * not here.
         */
        fun newInstance(activity: Activity, title: String, userConsent: String): NUIUserConsentListDialog {
            val dialog = NUIUserConsentListDialog()
            val bundle = Bundle().apply {
                putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity))
                putString(KEY_TITLE, title)
                putString(KEY_USER_CONSENT_INFO, userConsent)
            }
            dialog.arguments = bundle
            return dialog
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = arguments.getString(KEY_TITLE, "")
        // A missing argument falls back to "{}", which is an object rather than an array.
        val userConsentInfoString = arguments.getString(KEY_USER_CONSENT_INFO, "{}")
        // The list's element type has to be given at runtime, because the generic type is erased
        // and the parser needs to know it should build UserConsentInfo elements.
        val listType = TypeToken.getParameterized(
            MutableList::class.java,
            UserConsentInfo::class.java
        ).type
        val userConsentInfoList: List<UserConsentInfo>? = NXPJsonUtil.fromObject(userConsentInfoString, listType)
        // A null parse result becomes an empty list, so later code never has to check for null.
        this.userConsentInfoList = userConsentInfoList ?: emptyList()
    }

    /**
     * Inflated without a parent; the binding is kept until onDestroyView clears it.
     */
    override fun createView(): View? {
        binding = DataBindingUtil.inflate(
            LayoutInflater.from(activity),
            R.layout.nui_user_consent_list_view,
            null,
            false
        )
        return binding?.root
    }

    override fun activityCreated() {
        // If the view was never created, no title bar, state fetch or list is set up.
        binding?.let { binding ->
            val title = title
            val clickListener = object: NXClickListener(){
                override fun onSwallowClick(view: View) {
                    // Closing from the title bar dismisses the whole dialog.
                    this@NUIUserConsentListDialog.dismiss()
                }
            }
            binding.userConsentListTitle.setCommonTitleBarInfo(
                NXPCommonTitleBarInfo(title = title, titleIconType = 4, clickEventListener = clickListener)
            )
            // On the main thread: the progress dialog and toasts touch views; the state requests do not block it.
            CoroutineScope(Dispatchers.Main).launch {
                showProgressDialog()
                // Load the current state of every checkbox entry before the list is shown
                val checkBoxList = userConsentInfoList.filter { it.buttonType == 2 }
                var errorResult:NXPUserConsentStateResult? = null
                // Requests run one after another, each suspending until its result arrives, and
                // the loop stops at the first failure.
                for (checkBoxInfo in checkBoxList) {
                    val result = getUserConsentState(checkBoxInfo.placementCode)
                    if(result.errorCode != NXToyErrorCode.SUCCESS.code) {
                        errorResult = result
                        break
                    }
                    checkBoxInfo.agreement = result.result.agreementStatus
                }
                // Any failure marks every checkbox entry Unknown, including those already fetched.
                // Example: with three entries, if the second fails, the first's fetched value is
                // overwritten and the third is never requested; a single toast is shown.
                if(errorResult != null) {
                    checkBoxList.forEach { it.agreement = NXPUserConsentAgreementStatus.Unknown.value }
                    showErrorToast(errorResult.errorCode)
                }
                dismissProgressDialog()
                // The adapter is attached only after the fetch finishes, so the first draw already
                // shows the fetched or Unknown states.
                launch(Dispatchers.Main) {
                    binding.recyclerViewConsentList.adapter =
                        NUIUserConsentListAdapter(
                            activity.applicationContext,
                            userConsentInfoList,
                            dataUserSettingListener
                        )
                    binding.recyclerViewConsentList.layoutManager =
                        LinearLayoutManager(activity.applicationContext)
                    binding.recyclerViewConsentList.setHasFixedSize(true)
                    binding.recyclerViewConsentList.addItemDecoration(
                        DividerItemDecoration(
                            activity.applicationContext,
                            DividerItemDecoration.VERTICAL
                        )
                    )
                }
            }
        }
    }

    override fun onBackPressed() {
        // Back is ignored while a request is running, so the dialog cannot close during that time.
        if (isShowingProgressDialog()) {
            return
        }
        super.onBackPressed()
    }

    @Deprecated("Deprecated in Java")
    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding makes later callbacks, which use binding?., skip their view
        // updates.
        binding = null
    }

    private fun showErrorToast(errorCode: Int) {
        NXPToastUtil.show(
            activity, if (NXPNetworkUtil.isNetworkError(errorCode)) {
                NXToyLocaleManager.getInstance(activity.applicationContext)
                    .getString(R.string.npres_check_network)
            } else {
                NXToyLocaleManager.getInstance(activity.applicationContext)
                    .getString(R.string.npres_request_failed)
            }, Toast.LENGTH_LONG
        )
    }
    /**
     * Turns the listener callback into a suspend call. The caller stays suspended until onResult
     * runs, and a second onResult call would throw, because a continuation can be resumed only
     * once.
     */
    private suspend fun getUserConsentState(placementCode: String) : NXPUserConsentStateResult = suspendCoroutine { continuation ->
        NXBoardManager.getInstance().getUserConsentState(activity.applicationContext, placementCode, object : NXPUserConsentStateListener{
            override fun onResult(result: NXPUserConsentStateResult) {
                continuation.resume(result)
            }
        })
    }
}
