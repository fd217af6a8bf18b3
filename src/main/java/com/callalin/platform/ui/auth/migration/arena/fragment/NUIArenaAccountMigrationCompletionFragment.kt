package com.callalin.platform.ui.auth.migration.arena.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIFragment
import com.callalin.platform.ui.util.NUILocaleManager

/**
 * The last page of the Arena account migration: its confirm button ends the dialog with success.
 */
class NUIArenaAccountMigrationCompletionFragment : NUIFragment() {
    @Deprecated("Deprecated in Java")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        Button(activity).apply {
            id = R.id.btConfirm
            text = NUILocaleManager.getString(activity, R.string.confirm)
            setOnClickListener { dispatchSuccessResult() }
        }
}
