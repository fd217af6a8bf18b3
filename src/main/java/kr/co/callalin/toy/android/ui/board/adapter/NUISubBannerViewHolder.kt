/*
 * Shows the sub banners as a grid whose column count comes from the view model and follows
 * orientation changes. The grid and its banner adapter are set up once in init. The callback
 * registered on viewModel.orientation reuses the same GridLayoutManager to change its span count.
 */
package kr.co.callalin.toy.android.ui.board.adapter

import android.content.Context

import androidx.databinding.Observable
import androidx.recyclerview.widget.GridLayoutManager

import com.callalin.npaccount.databinding.NuiCommunitySubBannerViewBinding

import kr.co.callalin.toy.android.ui.board.viewmodel.NUICommunityHomeType4ViewModel

internal class NUISubBannerViewHolder(
    context: Context,
    viewModel: NUICommunityHomeType4ViewModel,
    binding: NuiCommunitySubBannerViewBinding
) : NUIHomeType4ViewHolder(context, viewModel, binding.root) {

    init {

        val recyclerView = binding.subBannerView
        val gridLayoutManager = GridLayoutManager(context, viewModel.getSubBannerSpanCount())

        recyclerView.run {
            // Fixed size tells RecyclerView that banner changes don't alter its own dimensions.
            setHasFixedSize(true)
            layoutManager = gridLayoutManager
            adapter = NUICommunityBannerAdapter(
                context,
                viewModel,
                NUIBannerType.SUB_BANNER
            )
        }

        viewModel.orientation.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                gridLayoutManager.spanCount = viewModel.getSubBannerSpanCount()
            }
        })
    }
}
