/*
 * Drives the Type4 community home as a fixed list of four rows: position 0 shows the main banner,
 * 1 the sub banner, 2 the thread title and 3 the thread list. getItemViewType turns a position
 * into an NUIType code, and onCreateViewHolder turns that code back into the matching holder. Each
 * holder gets the parent's context, the shared view model and a freshly inflated binding. The
 * holders read and observe the view model themselves, so onBindViewHolder does no per-position
 * work.
 */
package kr.co.callalin.toy.android.ui.board.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.callalin.npaccount.databinding.NuiCommunityMainBannerViewBinding
import com.callalin.npaccount.databinding.NuiCommunitySubBannerViewBinding
import com.callalin.npaccount.databinding.NuiCommunityThreadListViewType4Binding
import com.callalin.npaccount.databinding.NuiCommunityThreadTitleViewBinding

import kr.co.callalin.toy.android.ui.board.viewmodel.NUICommunityHomeType4ViewModel

internal class NUICommunityHomeType4Adapter(
    private val viewModel: NUICommunityHomeType4ViewModel
) : RecyclerView.Adapter<NUIHomeType4ViewHolder>() {

    /**
     * Each code is the view type value that getItemViewType returns and onCreateViewHolder reads
     * back, so the codes must stay distinct.
     */
    private enum class NUIType(val code: Int) {
        MAIN_BANNER(0),
        SUB_BANNER(1),
        THREAD_TITLE(2),
        THREAD_LIST(3);

        companion object {
            /**
             * Scans the entries in order and returns the first one with a matching code, or null
             * for any other value such as -1 or 7.
             */
            fun valueOrNullOf(code: Int): NUIType? {
                return values().firstOrNull { it.code == code }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NUIHomeType4ViewHolder {
        val context = parent.context
        val layoutInflater = LayoutInflater.from(context)

        // Unknown view types fall back to the thread list
        val nuiType = NUIType.valueOrNullOf(viewType) ?: NUIType.THREAD_LIST

        return when (nuiType) {

            NUIType.MAIN_BANNER -> {
                // Every binding here is inflated with attachToRoot false because RecyclerView
                // attaches the item view to the parent itself.
                NUIMainBannerViewHolder(
                    context,
                    viewModel,
                    NuiCommunityMainBannerViewBinding.inflate(layoutInflater, parent, false)
                )
            }

            NUIType.SUB_BANNER -> {
                NUISubBannerViewHolder(
                    context,
                    viewModel,
                    NuiCommunitySubBannerViewBinding.inflate(layoutInflater, parent, false)
                )
            }

            NUIType.THREAD_TITLE -> {
                NUIThreadTitleViewHolder(
                    context,
                    viewModel,
                    NuiCommunityThreadTitleViewBinding.inflate(layoutInflater, parent, false)
                )
            }

            NUIType.THREAD_LIST -> {
                NUIThreadListViewHolder(
                    context,
                    viewModel,
                    NuiCommunityThreadListViewType4Binding.inflate(layoutInflater, parent, false)
                )
            }

        }
    }

    override fun onBindViewHolder(holder: NUIHomeType4ViewHolder, position: Int) {
    }

    override fun getItemViewType(position: Int): Int {
        // Positions 0 to 2 get fixed rows, and every later position falls to THREAD_LIST, which
        // with a count of four means only position 3.
        return when(position) {
            0 -> NUIType.MAIN_BANNER.code
            1 -> NUIType.SUB_BANNER.code
            2 -> NUIType.THREAD_TITLE.code
            else -> {
                NUIType.THREAD_LIST.code
            }
        }
    }

    override fun getItemCount(): Int {
        return 4
    }
}
