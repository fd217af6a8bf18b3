/*
 * Lists the threads of the view model's current page. The row count comes from
 * getCurrentPageThreadSize, and each row binds the thread that getThread returns for its position,
 * so the two must describe the same page. Each row holder sends clicks on its root view to the
 * view model's onThreadClick with the thread it last bound.
 */
package kr.co.callalin.toy.android.ui.board.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.callalin.core_ktx.core.networking.rpcs.community.model.NXPCommunityThread
import com.callalin.npaccount.databinding.NuiCommunityThreadItemType4Binding

import kr.co.callalin.toy.android.ui.board.viewmodel.NUICommunityHomeType4ViewModel

internal class NUICommunityThreadListAdapter(
    private val context: Context,
    private val viewModel: NUICommunityHomeType4ViewModel
) : RecyclerView.Adapter<NUICommunityThreadListAdapter.NUIThreadItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NUIThreadItemViewHolder {
        val binding = NuiCommunityThreadItemType4Binding.inflate(
            LayoutInflater.from(context),
            parent,
            false
        )
        return NUIThreadItemViewHolder(binding, viewModel)
    }

    override fun onBindViewHolder(holder: NUIThreadItemViewHolder, position: Int) {
        holder.bind(this.viewModel.getThread(position))
    }

    override fun getItemCount(): Int {
        return viewModel.getCurrentPageThreadSize()
    }

    inner class NUIThreadItemViewHolder(
        private val binding: NuiCommunityThreadItemType4Binding,
        private val viewModel: NUICommunityHomeType4ViewModel
    ) : RecyclerView.ViewHolder(binding.root) {

        init {

            // The listener is set once per holder and reads binding.thread at click time, so a
            // recycled holder reports its current thread; before the first bind the thread is null
            // and the click is ignored.
            binding.root.setOnClickListener {
                binding.thread?.run {
                    viewModel.onThreadClick(this)
                }
            }
        }

        fun bind(thread: NXPCommunityThread) {

            with(binding) {
                this.thread = thread

                // Main board shows the board title, sub boards show the author's nickname
                threadAuthor = if (viewModel.subBoardThreads.isEmpty()) {
                    thread.boardTitle
                } else {
                    thread.user?.nickname
                }

                // Applies the new values at once so the row is measured with this thread's data
                // rather than the previously bound one.
                executePendingBindings()
            }
        }
    }
}
