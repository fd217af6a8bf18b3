/*
 * Hosts a navigation dialog that walks the user from a migration notice fragment to a completion
 * fragment. It reports one outcome through Callback. newInstance packs the previous account's data
 * and token into the arguments, and the root notice fragment is built from them. Every NUIFragment
 * navigated to gets a shared callback that reports the result and dismisses. Reaching the
 * completion fragment marks the migration done, so back presses and closing then count as success
 * instead of a user cancel.
 */
package com.callalin.platform.ui.auth.migration.arena

import android.app.Activity
import android.app.Fragment
import android.os.Bundle
import kr.co.callalin.npaccount.auth.AuthErrorCode
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.migration.arena.fragment.NUIArenaAccountMigrationCompletionFragment
import com.callalin.platform.ui.auth.migration.arena.fragment.NUIArenaAccountMigrationNoticeFragment
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.base.NUIFragment
import com.callalin.platform.ui.base.NUIFragmentCallback
import com.callalin.platform.ui.base.NUINavigationDialogBase
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.util.NUILocaleManager

class NUIArenaAccountMigrationDialog : NUINavigationDialogBase() {

    interface Callback {
        fun onComplete()
        fun onFailure(errorCode: Int, errorMessage: String?)
    }

    companion object {
        const val TAG: String = "NUIArenaAccountMigrationDialog"

        const val KEY_PREV_GUID: String = "prevGuid"
        const val KEY_PREV_MEMBER_ID: String = "prevMemberID"
        const val KEY_PREV_MEMBER_TYPE: String = "prevMemberType"
        const val KEY_MIGRATION_TOKEN: String = "migrationToken"
        const val KEY_CURRENT_PROVIDER_CODE: String = "currentProviderCode"
        const val KEY_ACCOUNT_EMAIL: String = "accountEmail"
        const val KEY_TPA_EMAIL: String = "tpaEmail"

        /**
         * The theme is stored under "android:theme" in the arguments along with the migration
         * data. This factory does not set KEY_ACCOUNT_EMAIL or KEY_TPA_EMAIL.
         */
        @JvmStatic
        fun newInstance(
            activity: Activity,
            prevGuid: String,
            prevMemberID: String,
            prevMemberType: Int,
            token: String,
            currentProviderCode: Int,
        ): NUIArenaAccountMigrationDialog {
            return NUIArenaAccountMigrationDialog().apply {
                arguments = Bundle().apply {
                    putInt("android:theme", NUIDialogBase.getToyDefaultTheme(activity))
                    putString(KEY_PREV_GUID, prevGuid)
                    putString(KEY_PREV_MEMBER_ID, prevMemberID)
                    putInt(KEY_PREV_MEMBER_TYPE, prevMemberType)
                    putString(KEY_MIGRATION_TOKEN, token)
                    putInt(KEY_CURRENT_PROVIDER_CODE, currentProviderCode)
                }
            }
        }
    }

    /**
     * One-shot listener: dispatching a result sets it to null, so later dispatches on other close
     * paths deliver nothing.
     */
    var callback: Callback? = null
    /**
     * Set in navigate once the completion fragment is shown; it never resets to false.
     */
    private var didCompleteMigration = false
    private val fragmentCallback = object : NUIFragmentCallback {
        override fun onSuccess(result: Any) {
            dispatchSuccessResult()
            dismiss()
        }

        override fun onFailure(error: NUIError) {
            dispatchFailResult(error.code, error.message)
            dismiss()
        }
    }

    /**
     * After completion, back reports success and skips the default back handling.
     */
    override fun onBackPressed() {
        if (didCompleteMigration) {
            dispatchSuccessResult()
            return
        }
        super.onBackPressed()
    }

    /**
     * Missing arguments fall back to "" for strings and 0 for ints.
     */
    override fun onCreateRootFragment(bundle: Bundle?): NUIFragment {
        val args = bundle ?: Bundle.EMPTY

        return NUIArenaAccountMigrationNoticeFragment.newInstance(
            args.getString(KEY_PREV_GUID) ?: "",
            args.getString(KEY_PREV_MEMBER_ID) ?: "",
            args.getString(KEY_MIGRATION_TOKEN) ?: "",
            args.getInt(KEY_PREV_MEMBER_TYPE),
            args.getInt(KEY_CURRENT_PROVIDER_CODE),
        )
    }

    /**
     * Closing before completion is reported as a failure with AuthErrorCode.UserCancel and the
     * localized login-cancel text.
     */
    override fun willCloseDialog(source: CloseEventSource, fragment: Fragment?) {
        if (didCompleteMigration) {
            dispatchSuccessResult()
        } else {
            dispatchFailResult(
                AuthErrorCode.UserCancel.value,
                NUILocaleManager.getString(applicationContext, R.string.npres_logincancel)
            )
        }
    }

    /**
     * The callback is attached before super.navigate, so the fragment has it as soon as it is
     * shown.
     */
    override fun navigate(fragment: Fragment, addToBackStack: Boolean) {
        (fragment as? NUIFragment)?.apply {
            setFragmentCallback(fragmentCallback)
        }

        if (fragment is NUIArenaAccountMigrationCompletionFragment) {
            didCompleteMigration = true
        }

        super.navigate(fragment, addToBackStack)
    }

    private fun dispatchSuccessResult() {
        callback?.onComplete()
        callback = null
    }

    private fun dispatchFailResult(errorCode: Int, errorMessage: String?) {
        callback?.onFailure(errorCode, errorMessage)
        callback = null
    }
}
