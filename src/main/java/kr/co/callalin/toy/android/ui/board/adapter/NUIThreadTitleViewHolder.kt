/*
 * Builds the header row of the type-4 community home list: it fills in localized title and button
 * text, wires the previous, next, back and go-to-board buttons to the view model, and binds the
 * current and last page into the layout. A callback on the view model's subBoardId switches the
 * row between two modes. When the id is above zero, it shows the sub board title with the go and
 * back buttons and hides the page controls. Otherwise it restores the default title and shows the
 * page controls.
 */
package kr.co.callalin.toy.android.ui.board.adapter

import android.content.Context
import android.view.View

import androidx.databinding.Observable

import com.callalin.npaccount.R
import com.callalin.npaccount.databinding.NuiCommunityThreadTitleViewBinding

import kr.co.callalin.npaccount.NXToyLocaleManager
import kr.co.callalin.toy.android.ui.board.viewmodel.NUICommunityHomeType4ViewModel

internal class NUIThreadTitleViewHolder(
    context: Context,
    viewModel: NUICommunityHomeType4ViewModel,
    binding: NuiCommunityThreadTitleViewBinding
) : NUIHomeType4ViewHolder(context, viewModel, binding.root) {
    init {
        binding.titleText.text = NXToyLocaleManager.getInstance()
            .getString(R.string.npres_community_title_text_type4)

        binding.btnGoBoard.text = NXToyLocaleManager.getInstance()
            .getString(R.string.npres_community_view_all)

        binding.previousButton.setOnClickListener {
            viewModel.onPreviousPageButtonClick()
        }

        binding.nextButton.setOnClickListener {
            viewModel.onNextPageButtonClick()
        }

        binding.currentPage = viewModel.currentPage

        // lastPage is read once here and read again in the callback on each subBoardId change.
        binding.lastPage = viewModel.getLastPage()

        binding.btnBackBoard.setOnClickListener {
            viewModel.resetSubBoard()
        }

        binding.btnGoBoard.setOnClickListener {
            viewModel.goBoard()
        }

        // This runs when subBoardId changes, and once here for a sub board chosen before this row
        // was made.
        val subBoardCallback = object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                binding.lastPage = viewModel.getLastPage()

                // Any id of zero or below counts as no sub board. For example, id 0 takes the else
                // branch and restores the paged default view.
                if (viewModel.subBoardId.get() > 0) {
                    // A null title and an empty title both end up as the default board title
                    // string.
                    val title = viewModel.subBoardTitle ?: ""
                    binding.titleText.text = when {
                        title.isNotEmpty() -> title
                        else -> NXToyLocaleManager.getInstance()
                            .getString(R.string.npres_community_default_board_title)
                    }
                    // In sub board mode the page controls give way to the go-to-board and back
                    // buttons. The else branch sets exactly the opposite visibilities, so each
                    // mode shows only one set of controls.
                    binding.btnGoBoard.visibility = View.VISIBLE
                    binding.pageControllerLayout.visibility = View.GONE
                    binding.btnBackBoard.visibility = View.VISIBLE
                } else {
                    binding.titleText.text = NXToyLocaleManager.getInstance()
                        .getString(R.string.npres_community_title_text_type4)

                    binding.btnGoBoard.visibility = View.GONE
                    binding.pageControllerLayout.visibility = View.VISIBLE
                    binding.btnBackBoard.visibility = View.GONE
                }
            }
        }
        // Registration comes before the manual call below, so later changes are picked up too. If
        // the id is 0 at creation, nothing runs and the text set above stays.
        viewModel.subBoardId.addOnPropertyChangedCallback(subBoardCallback)
        if (viewModel.subBoardId.get() > 0) subBoardCallback.onPropertyChanged(null, 0)
    }
}
