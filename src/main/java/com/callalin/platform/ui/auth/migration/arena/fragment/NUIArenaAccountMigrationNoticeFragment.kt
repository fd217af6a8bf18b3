/*
 * Shows the former account's member id with confirm and cancel buttons inside the migration
 * dialog, and confirm posts a MigrateRequest. The arguments bundle, filled only by newInstance, is
 * the shared state: the view reads prevMemberID from it, and MigrateRequest copies its five values
 * into the request body. The result code picks the next step through the navigation controller,
 * and the verification route calls migrate again after verification reports back.
 */
package com.callalin.platform.ui.auth.migration.arena.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.requestpostman.constants.NXToyCryptoType
import com.callalin.core.requestpostman.constants.NXToyRequestMethod
import com.callalin.core.requestpostman.request.NXToyBoltV2Request
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIFragment
import com.callalin.platform.ui.util.NUILocaleManager
import kr.co.callalin.npaccount.auth.AuthErrorCode
import kr.co.callalin.toy.android.ui.auth.arena.migration.fragment.NUIArenaAccountEmailVerificationFragment

/**
 * The notice of the Arena account migration: names the former account and, on confirm, asks the toy
 * server to move it to the current one (POST /sdk/v2/migrateArenaAccount.nx with the migration token);
 * success goes on to the completion page, an unverified e-mail to its verification (then the move again),
 * a failure ends the dialog with the server's error.
 */
class NUIArenaAccountMigrationNoticeFragment : NUIFragment() {

    companion object {
        @JvmStatic
        fun newInstance(
            prevGuid: String, prevMemberID: String, migrationToken: String,
            prevMemberType: Int, currentProviderCode: Int,
        ): NUIArenaAccountMigrationNoticeFragment = NUIArenaAccountMigrationNoticeFragment().apply {
            // These keys must match the ones read in onCreateView and MigrateRequest. A missing
            // key reads back as null for strings and 0 for ints.
            arguments = Bundle().apply {
                putString("prevGuid", prevGuid)
                putString("prevMemberID", prevMemberID)
                putString("migrationToken", migrationToken)
                putInt("prevMemberType", prevMemberType)
                putInt("currentProviderCode", currentProviderCode)
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = activity
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // Shows prevMemberID exactly as stored.
            addView(TextView(context).apply { text = arguments.getString("prevMemberID") })
            addView(Button(context).apply {
                id = R.id.btConfirm
                text = NUILocaleManager.getString(context, R.string.confirm)
                setOnClickListener { migrate() }
            })
            addView(Button(context).apply {
                id = R.id.btCancel
                text = NUILocaleManager.getString(context, R.string.npres_cancel)
                // Cancel closes this page through the navigation controller; it sends nothing and
                // dispatches no result.
                setOnClickListener { navigationController?.close(this@NUIArenaAccountMigrationNoticeFragment) }
            })
        }
    }

    private fun migrate() {
        // The progress indicator is hidden first thing in the callback, so every result path hides
        // it.
        progressController?.showProgress()
        NXToyRequestPostman.getInstance().postRequest(MigrateRequest(arguments)) { result ->
            progressController?.hideProgress()
            // Code 0 is success.
            if (result.errorCode == 0) {
                navigationController?.navigate(NUIArenaAccountMigrationCompletionFragment(), false)
            } else if (result.errorCode == AuthErrorCode.ArenaAuthNeedEmailVerification.value) {
                // The former Arena account (its member id is its e-mail) is verified first, then moved.
                navigationController?.navigate(NUIArenaAccountEmailVerificationFragment.newInstance(arguments.getString("prevMemberID") ?: "") {
                    // The verification page is popped before migrate runs again with the same
                    // arguments. A second unverified answer would lead through verification once
                    // more.
                    navigationController?.back()
                    migrate()
                })
            } else {
                // A null errorText becomes an empty string, and the code and detail pass through
                // unchanged.
                dispatchFailureResult(result.errorCode, result.errorText ?: "", result.errorDetail)
            }
        }
    }

    /**
     * The session credential is read when the request is built, which happens on each confirm
     * click and each retry. Both crypto types are COMMON.
     */
    private class MigrateRequest(args: Bundle) : NXToyBoltV2Request(
        NXToySessionManager.getInstance().authRequestCredential, NXToyCryptoType.COMMON, NXToyCryptoType.COMMON
    ) {
        init {
            method = NXToyRequestMethod.POST
            // prevMemberType and providerCode go into the body as ints; the other three values go
            // in as strings, or as null if they are missing from the bundle.
            setMessageBody(hashMapOf<String, Any?>(
                "prevGuid" to args.getString("prevGuid"), "prevMemberID" to args.getString("prevMemberID"),
                "prevMemberType" to args.getInt("prevMemberType"), "migrationToken" to args.getString("migrationToken"),
                "providerCode" to args.getInt("currentProviderCode"),
            ))
            // Only errorCode, errorText and errorDetail of the parsed result are used.
            setResultClass(NXToyResult::class.java)
        }

        override fun getEndPoint(): String = "migrateArenaAccount"
    }
}
