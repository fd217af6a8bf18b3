/*
 * Shows the current page of threads, or an empty-state icon and text when the view model reports
 * no threads. Init fills the list with a NUICommunityThreadListAdapter and sets the empty flag,
 * text and margins for the present state. It then registers callbacks on the view model so later
 * changes update the same binding and adapter. Page and sub board changes, and inserts into or
 * removals from subBoardThreads, recompute the empty flag and reload the whole list, while
 * orientation changes only move the empty-state views.
 */
package kr.co.callalin.toy.android.ui.board.adapter

import android.content.Context
import android.content.res.Configuration

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import androidx.databinding.Observable
import androidx.databinding.ObservableList
import androidx.recyclerview.widget.LinearLayoutManager

import com.callalin.core_ktx.core.extensions.dpToPx
import com.callalin.core_ktx.core.networking.rpcs.community.model.NXPCommunityThread
import com.callalin.npaccount.R
import com.callalin.npaccount.databinding.NuiCommunityThreadListViewType4Binding

import kotlin.math.roundToInt

import kr.co.callalin.npaccount.NXToyLocaleManager
import kr.co.callalin.toy.android.ui.board.viewmodel.NUICommunityHomeType4ViewModel

internal class NUIThreadListViewHolder(
    context: Context,
    viewModel: NUICommunityHomeType4ViewModel,
    binding: NuiCommunityThreadListViewType4Binding
) : NUIHomeType4ViewHolder(context, viewModel, binding.root) {

    init {

        // Set now because the callbacks below fire only on later changes.
        binding.isThreadEmpty = viewModel.isThreadEmpty()

        // One adapter per holder, shared by the RecyclerView and every callback that reloads it.
        val adapter = NUICommunityThreadListAdapter(context, viewModel)

        // The starting text follows the current sub board. The subBoardId callback switches it once a
        // sub board is chosen.
        binding.emptyThreadText.setText(
            NXToyLocaleManager.getInstance().getString(
                if (viewModel.subBoardId.get() > 0) {
                    // Any id above 0 selects the no-posts text; 0 or below selects the main-board
                    // text.
                    R.string.npres_community_no_posts
                } else {
                    R.string.npres_community_no_main_news_type4
                }
            )
        )

        binding.threadListRecyclerview.run {
            layoutManager = LinearLayoutManager(
                context,
                LinearLayoutManager.VERTICAL,
                false
            )
            this.adapter = adapter

        }

        // Applies the margins for the orientation at creation, since the orientation callback
        // reacts only to later changes.
        updateEmptyThreadViewPosition(binding, viewModel)

        viewModel.orientation.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                updateEmptyThreadViewPosition(binding, viewModel)
            }
        })

        viewModel.currentPage.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {

                // The flag is updated before the reload so the empty view and the list are
                // switched for the same page.
                binding.isThreadEmpty = viewModel.isThreadEmpty()

                adapter.notifyDataSetChanged()
            }
        })

        viewModel.subBoardId.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                binding.isThreadEmpty = viewModel.isThreadEmpty()

                // Uses the same id test as init, so the text always matches the chosen board.
                binding.emptyThreadText.setText(
                    NXToyLocaleManager.getInstance().getString(
                        if (viewModel.subBoardId.get() > 0) {
                            R.string.npres_community_no_posts
                        } else {
                            R.string.npres_community_no_main_news_type4
                        }
                    )
                )

                adapter.notifyDataSetChanged()
            }
        })

        // Only insertions and removals refresh here; onChanged, range changes and moves leave both
        // the list and the empty flag untouched.
        viewModel.subBoardThreads.addOnListChangedCallback(object :
            ObservableList.OnListChangedCallback<ObservableList<NXPCommunityThread>>() {
            override fun onChanged(sender: ObservableList<NXPCommunityThread>?) {
            }

            override fun onItemRangeChanged(
                sender: ObservableList<NXPCommunityThread>?,
                positionStart: Int,
                itemCount: Int
            ) {
            }

            override fun onItemRangeInserted(
                sender: ObservableList<NXPCommunityThread>?,
                positionStart: Int,
                itemCount: Int
            ) {
                binding.isThreadEmpty = viewModel.isThreadEmpty()
                adapter.notifyDataSetChanged()
            }

            override fun onItemRangeMoved(
                sender: ObservableList<NXPCommunityThread>?,
                fromPosition: Int,
                toPosition: Int,
                itemCount: Int
            ) {
            }

            override fun onItemRangeRemoved(
                sender: ObservableList<NXPCommunityThread>?,
                positionStart: Int,
                itemCount: Int
            ) {
                binding.isThreadEmpty = viewModel.isThreadEmpty()
                adapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * Places the empty icon and text by orientation: landscape uses a 30 dp top margin and a 27 dp
     * bottom margin, and any other value uses 97 dp and 125 dp, each converted with dpToPx and
     * rounded to whole pixels.
     */
    private fun updateEmptyThreadViewPosition(
        binding: NuiCommunityThreadListViewType4Binding,
        viewModel: NUICommunityHomeType4ViewModel
    ) {
        // updateLayoutParams reassigns the changed params to the view, which makes it lay out
        // again.
        binding.emptyThreadIcon.updateLayoutParams<ConstraintLayout.LayoutParams> {
            topMargin = if (viewModel.orientation.get() == Configuration.ORIENTATION_LANDSCAPE) {
                30f.dpToPx().roundToInt()
            } else {
                97f.dpToPx().roundToInt()
            }
        }

        binding.emptyThreadText.updateLayoutParams<ConstraintLayout.LayoutParams> {
            bottomMargin = if (viewModel.orientation.get() == Configuration.ORIENTATION_LANDSCAPE) {
                27f.dpToPx().roundToInt()
            } else {
                125f.dpToPx().roundToInt()
            }
        }
    }
}
