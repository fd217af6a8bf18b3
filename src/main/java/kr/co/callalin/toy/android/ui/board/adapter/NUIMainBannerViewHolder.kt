/*
 * Builds the community home's main banner row as a horizontal RecyclerView fed by
 * NUICommunityBannerAdapter in MAIN_BANNER mode, flanked by left and right indicators. On each
 * layout change of the root it publishes a per-banner width to the view model, found by dividing
 * the root width by the banner count. Scroll events then toggle each indicator by whether the list
 * can still scroll that way.
 */
package kr.co.callalin.toy.android.ui.board.adapter

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.callalin.npaccount.databinding.NuiCommunityMainBannerViewBinding
import kr.co.callalin.toy.android.ui.board.viewmodel.NUICommunityHomeType4ViewModel
import kotlin.math.roundToInt

internal class NUIMainBannerViewHolder(
    context: Context,
    viewModel: NUICommunityHomeType4ViewModel,
    binding: NuiCommunityMainBannerViewBinding
) : NUIHomeType4ViewHolder(context, viewModel, binding.root) {

    init {
        binding.orientation = viewModel.orientation
        // Example: a root 1080 px wide with a count of 3 sets mainBannerWidth to 360, while 1000
        // px with 3 gives 333.33, rounded to 333.
        binding.root.addOnLayoutChangeListener { view: View, _: Int, _: Int, _: Int, _: Int, _: Int, _: Int, _: Int, _: Int ->
            viewModel.mainBannerWidth.set((view.width.toDouble() / viewModel.getMainBannerCount()).roundToInt())
        }
        val mainBannerRecyclerView = binding.mainBannerRecyclerview
        val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        mainBannerRecyclerView.setHasFixedSize(true)
        mainBannerRecyclerView.adapter = NUICommunityBannerAdapter(
            context, viewModel,
            NUIBannerType.MAIN_BANNER
        )
        mainBannerRecyclerView.layoutManager = layoutManager
        // For a non-empty list only the right indicator is switched on here, and the left one is
        // left to the scroll listener.
        if (viewModel.isMainBannerEmpty()) {
            binding.leftIndicator.visibility = View.GONE
            binding.rightIndicator.visibility = View.GONE
        } else {
            binding.rightIndicator.visibility = View.VISIBLE
            mainBannerRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Shows each indicator only while the banner list can still scroll that way.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    binding.leftIndicator.visibility =
                        if (recyclerView.canScrollHorizontally(-1)) View.VISIBLE else View.GONE
                    binding.rightIndicator.visibility =
                        if (recyclerView.canScrollHorizontally(1)) View.VISIBLE else View.GONE
                }
            })
        }
    }
}
