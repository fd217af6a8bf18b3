/*
 * Supplies banner item views to a RecyclerView, reading banners and counts from a shared
 * NUICommunityHomeType4ViewModel according to a fixed NUIBannerType. Each view holder copies
 * orientation, type, width and a localized error text into its binding once at creation. After
 * that, onBindViewHolder only swaps the banner. Clicks go back to the view model together with the
 * banner currently bound.
 */
package kr.co.callalin.toy.android.ui.board.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.callalin.npaccount.R
import com.callalin.npaccount.databinding.NuiCommunityBannerItemBinding

import kr.co.callalin.npaccount.NXToyLocaleManager
import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner
import kr.co.callalin.toy.android.ui.board.viewmodel.NUICommunityHomeType4ViewModel

class NUICommunityBannerAdapter(
    private val context: Context,
    private val viewModel: NUICommunityHomeType4ViewModel,
    private val bannerType: NUIBannerType,
) : RecyclerView.Adapter<NUICommunityBannerAdapter.NUIBannerItemViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): NUIBannerItemViewHolder {
        return NUIBannerItemViewHolder(
            NuiCommunityBannerItemBinding.inflate(LayoutInflater.from(context), parent, false),
            viewModel,
            bannerType,
        )
    }

    override fun onBindViewHolder(holder: NUIBannerItemViewHolder, position: Int) {
        // bind accepts a nullable banner and passes it to the layout unchanged.
        val banner = when (bannerType) {
            NUIBannerType.MAIN_BANNER -> viewModel.getMainBanner(position)
            NUIBannerType.SUB_BANNER -> viewModel.getSubBanner(position)
        }

        holder.bind(
            banner = banner,
        )
    }

    /**
     * For MAIN_BANNER, an empty main banner list reports getMainBannerCount(), while a non-empty
     * one reports a fixed 1000, so getMainBanner receives positions from 0 to 999.
     */
    override fun getItemCount(): Int = when (bannerType) {
        NUIBannerType.MAIN_BANNER -> if (viewModel.isMainBannerEmpty()) {
            viewModel.getMainBannerCount()
        } else {
            1000
        }
        NUIBannerType.SUB_BANNER -> viewModel.getSubBannerCount()
    }

    class NUIBannerItemViewHolder(
        private val binding: NuiCommunityBannerItemBinding,
        viewModel: NUICommunityHomeType4ViewModel,
        bannerType: NUIBannerType,
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            binding.orientation = viewModel.orientation
            binding.type = bannerType
            binding.errorText.text = NXToyLocaleManager.getInstance()
                .getString(R.string.npres_community_no_event_type4)
            binding.mainBannerWidth = viewModel.mainBannerWidth

            // Reads the banner at click time, so a recycled holder reports its latest banner; a
            // click with no banner bound does nothing.
            binding.root.setOnClickListener {
                binding.banner?.let { banner -> viewModel.onBannerClick(banner) }
            }
        }

        fun bind(banner: NXToyCommunityBanner?) {
            binding.banner = banner
            // Applies the bindings at once so a recycled view shows the new banner before it is
            // measured.
            binding.executePendingBindings()
        }
    }
}
