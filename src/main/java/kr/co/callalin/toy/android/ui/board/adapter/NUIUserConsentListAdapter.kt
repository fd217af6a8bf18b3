/*
 * Shows a list of user consent entries in a RecyclerView, one row per item, with every row
 * inflated from the same binding layout. Binding a row first resets visibilities and subtitle
 * margins in initView. It then hides or shapes parts of the row according to the item's
 * description and buttonType: no control, an agreement switch, or an underlined link. Clicks on
 * the switch or the link go through one listener set on the binding. They are forwarded to the
 * optional NXPDataUserSettingListener, either as the item's placement code, new state and list
 * index, or as its external link.
 */
package kr.co.callalin.toy.android.ui.board.adapter

import android.content.Context
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView

import com.callalin.core_ktx.core.extensions.dpToPx
import com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.model.NXPUserConsentAgreementStatus
import com.callalin.npaccount.databinding.NuiUserConsentListViewItemBinding

import kr.co.callalin.toy.android.ui.board.NUIUserConsentListDialog
import kr.co.callalin.toy.android.ui.board.view.NXPDataUserSettingListener

class NUIUserConsentListAdapter(
    val context: Context,
    val items: List<NUIUserConsentListDialog.UserConsentInfo>,
    val dataUserSettingListener: NXPDataUserSettingListener?
) : RecyclerView.Adapter<NUIUserConsentListAdapter.ConsentItemViewHolderBase>() {

    /**
     * These values are compared with each item's buttonType in bind. Any other value leaves both
     * the switch and the link visible, as initView set them.
     */
    companion object {
        const val BUTTON_TYPE_NONE = 1
        const val BUTTON_TYPE_SWITCH = 2
        const val BUTTON_TYPE_LINK = 3
    }

    inner class ConsentItemViewHolderBase(var binding: NuiUserConsentListViewItemBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * This is set on every bind, and the click listener reads it at click time, so clicks act
         * on the item last bound to this recycled holder.
         */
        lateinit var item: NUIUserConsentListDialog.UserConsentInfo
        init {
            // Shared listener bound through the layout; dispatches on the clicked view
            binding.setOnClickListener {
                when (it) {
                    binding.tvExternalLink -> {
                        dataUserSettingListener?.openExternalLink(item.externalLink)
                    }
                    binding.switchUserAgreement -> {
                        // isChecked is read when the click arrives, after the switch has already
                        // toggled, so the state sent is the new one.
                        val state = binding.switchUserAgreement.isChecked
                        // indexOf compares by equality, so if two items are equal, the index of
                        // the first one is reported.
                        dataUserSettingListener?.setDataConsentState(item.placementCode, state, items.indexOf(item))
                    }
                }
            }
        }

        fun bind(item: NUIUserConsentListDialog.UserConsentInfo) {
            this.item = item

            // Rows are recycled, so everything this method may hide or resize is first put back to
            // its default. Without this, a row that once held an item with no description or no
            // button would keep those views hidden.
            initView()

            binding.userConsentInfo = item

            if (item.description.isEmpty()) {
                binding.tvDescription.visibility = View.GONE

                // Without a description, the subtitle gets 18dp margins instead of the 16dp that
                // initView sets.
                binding.subTitleView.updateLayoutParams<ConstraintLayout.LayoutParams> {
                    topMargin = 18f.dpToPx().toInt()
                    bottomMargin = 18f.dpToPx().toInt()
                }
            }

            when (item.buttonType) {
                BUTTON_TYPE_NONE -> {
                    binding.switchUserAgreement.visibility = View.GONE
                    binding.tvExternalLink.visibility = View.GONE
                }
                BUTTON_TYPE_SWITCH -> {
                    binding.tvExternalLink.visibility = View.GONE
                    // An Unknown agreement leaves the switch disabled. Only Agree turns it on, so
                    // any other known value shows an enabled switch in the off position.
                    binding.isSwitchEnabled = item.agreement != NXPUserConsentAgreementStatus.Unknown.value
                    binding.isUserAgreement = item.agreement == NXPUserConsentAgreementStatus.Agree.value
                }
                BUTTON_TYPE_LINK -> {
                    binding.switchUserAgreement.visibility = View.GONE
                    SpannableString(item.buttonName).apply {
                        // The underline spans the whole button name, from index 0 to its length.
                        setSpan(UnderlineSpan(), 0, item.buttonName.length, 0)
                    }.also {
                        binding.linkTitle = it
                    }
                }
            }
        }

        private fun initView() {
            binding.switchUserAgreement.visibility = View.VISIBLE
            binding.tvExternalLink.visibility = View.VISIBLE
            binding.tvDescription.visibility = View.VISIBLE

            binding.subTitleView.updateLayoutParams<ConstraintLayout.LayoutParams> {
                topMargin = 16f.dpToPx().toInt()
                bottomMargin = 16f.dpToPx().toInt()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConsentItemViewHolderBase {
        // viewType is ignored and every row uses the same layout. The inflater comes from the
        // adapter's context, not from the parent's.
        return ConsentItemViewHolderBase(NuiUserConsentListViewItemBinding.inflate(LayoutInflater.from(context), parent, false))
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ConsentItemViewHolderBase, position: Int) {
        holder.bind(items[position])
    }
}
