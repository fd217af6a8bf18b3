/*
 * Common base type for the rows of the Type4 home adapter, giving each subclass the context and
 * shared view model it was built with.
 */
package kr.co.callalin.toy.android.ui.board.adapter

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import kr.co.callalin.toy.android.ui.board.viewmodel.NUICommunityHomeType4ViewModel

internal sealed class NUIHomeType4ViewHolder(
    protected val context: Context,
    protected val viewModel: NUICommunityHomeType4ViewModel,
    root: View
) : RecyclerView.ViewHolder(root)
