/*
 * Hosts a RecyclerView whose adapter reads everything from one view model, and routes data in from
 * callers. Community home data, click listeners, the link handler, the screen orientation and
 * sub-board threads are written into that view model, and the adapter reads them from there. The
 * child views are reached through a view binding that is created lazily. Loading sub-board threads
 * hides the progress indicator.
 */
package kr.co.callalin.toy.android.ui.board.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.callalin.core_ktx.core.networking.rpcs.community.response.NXPGetCommunityThreadsResponse
import com.callalin.npaccount.databinding.NuiCommunityHomeType4ViewBinding
import kr.co.callalin.npaccount.board.result.NXToyGetCommunityResult
import kr.co.callalin.toy.android.ui.board.adapter.NUICommunityBindingAdapter
import kr.co.callalin.toy.android.ui.board.adapter.NUICommunityHomeType4Adapter
import kr.co.callalin.toy.android.ui.board.viewmodel.NUICommunityHomeType4ViewModel

class NUICommunityHomeType4View @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    NXPCommunityHomeViewBase(context, attrs, defStyleAttr),
    NXPCommunityContentView {

    /**
     * One instance is handed to the adapter in initView, so every setter below reaches the list
     * only through this object.
     */
    private val viewModel = NUICommunityHomeType4ViewModel()
    /**
     * The first access looks up child views by id, so it must come after this view's layout
     * content is present.
     */
    private val binding by lazy { NuiCommunityHomeType4ViewBinding.bind(this) }

    override fun initView() {
        NUICommunityBindingAdapter.initImageLoader(context)
        // Tells the RecyclerView that adapter content changes never alter its own size, so it can
        // skip re-measuring itself.
        binding.homeRecyclerView.setHasFixedSize(true)
        binding.homeRecyclerView.adapter = NUICommunityHomeType4Adapter(viewModel)
        val layoutManager = LinearLayoutManager(binding.homeRecyclerView.context)
        binding.homeRecyclerView.layoutManager = layoutManager
    }

    /**
     * A null result or home leaves the view model untouched, and communityHome there is lateinit,
     * so its getters throw until a home arrives here.
     */
    override fun setCommunityInfo(communityInfo: NXToyGetCommunityResult?) {
        communityInfo?.communityHome?.let {
            viewModel.setListWithCommunityHome(it)
        }
    }

    /**
     * Null listeners are ignored rather than clearing the current one, and the two setters below
     * work the same way.
     */
    override fun setBannerListener(listener: NXPCommunityBannerListener?) {
        listener?.let {
            viewModel.onBannerClickListener = listener
        }
    }

    override fun setThreadListener(listener: NXPCommunityThreadListener?) {
        listener?.let {
            viewModel.onThreadClickListener = listener
        }
    }

    fun setLinkHandler(handler: NXPCommunityLinkHandler?) {
        handler?.let {
            viewModel.linkHandler = handler
        }
    }

    override fun setScreenOrientation(orientation: Int) {
        viewModel.orientation.set(orientation)
    }

    /**
     * The list is replaced in place with clear then addAll, so observers of the same
     * ObservableList see the change. A positive subBoardId makes the view model's thread getters
     * read this list instead of home threads.
     */
    fun setSubBoardThreads(subBoardId: Int, threadsResponse: NXPGetCommunityThreadsResponse) {
        viewModel.subBoardTitle = threadsResponse.boardTitle
        viewModel.subBoardId.set(subBoardId)
        viewModel.subBoardThreads.clear()
        viewModel.subBoardThreads.addAll(threadsResponse.threads)

        setProgress(View.GONE)
    }

    fun setProgress(visibility: Int) {
        binding.progress.visibility = visibility
    }
}
