/*
 * Maps a layout resource id and a view's tag to the binding for that layout, and maps a tag back
 * to its layout id, for the same seventeen layouts. getDataBinder needs both the id and the exact
 * "layout/<name>_0" tag to agree, and otherwise returns null; getLayoutId looks at the tag alone.
 * Bindings whose constructor takes a component get it passed through, and the rest are built from
 * the view only. The three login-history rows use binding classes from the platform UI package
 * with this module's layout ids.
 */
package com.callalin.npaccount;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.callalin.npaccount.databinding.CommonTitleV2BindingImpl;
import com.callalin.npaccount.databinding.NuiCommunityBannerItemBindingImpl;
import com.callalin.npaccount.databinding.NuiCommunityHomeType4ViewBindingImpl;
import com.callalin.npaccount.databinding.NuiCommunityMainBannerViewBindingImpl;
import com.callalin.npaccount.databinding.NuiCommunitySubBannerViewBindingImpl;
import com.callalin.npaccount.databinding.NuiCommunityThreadItemType4BindingImpl;
import com.callalin.npaccount.databinding.NuiCommunityThreadListViewType4BindingImpl;
import com.callalin.npaccount.databinding.NuiCommunityThreadTitleViewBindingImpl;
import com.callalin.npaccount.databinding.NuiUserConsentListViewBinding;
import com.callalin.npaccount.databinding.NuiUserConsentListViewItemBinding;
import com.callalin.npaccount.databinding.NuiUserConsentViewBindingImpl;
import com.callalin.npaccount.databinding.NuiArenaAccountEmailVerificationViewBinding;
import com.callalin.npaccount.databinding.NxpStoreMultiQuantityPaymentCautionViewBindingImpl;
import com.callalin.npaccount.databinding.NxpStoreMultiQuantitySelectionViewBinding;
import com.callalin.platform.ui.databinding.NxpLoginHistoryDataRowBinding;
import com.callalin.platform.ui.databinding.NxpLoginHistoryFooterRowBinding;
import com.callalin.platform.ui.databinding.NxpLoginHistoryHeaderRowBinding;

/** This module's bound layouts and their bindings (normally generated), the platform UI's among them. */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Checks the layouts one at a time and returns the first where both id and tag match. Each tag
     * names exactly one layout, so the order of checks does not change the result.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // A view without a tag gives null, which equals no literal below, so every check fails and
        // the method returns null.
        Object tag = view.getTag();
        // Both conditions must hold: the requested id, and the tag string of this layout's first
        // variant.
        if (layoutId == R.layout.nui_arena_account_email_verification_view
                && "layout/nui_arena_account_email_verification_view_0".equals(tag)) {
            // This binding takes no component, so the one passed in is not used.
            return new NuiArenaAccountEmailVerificationViewBinding(view);
        }
        if (layoutId == R.layout.nxp_store_multi_quantity_payment_caution_view
                && "layout/nxp_store_multi_quantity_payment_caution_view_0".equals(tag)) {
            // Impl bindings receive the component for their superclass constructor.
            return new NxpStoreMultiQuantityPaymentCautionViewBindingImpl(component, view);
        }
        if (layoutId == R.layout.nxp_store_multi_quantity_selection_view
                && "layout/nxp_store_multi_quantity_selection_view_0".equals(tag)) {
            // Built from the view alone, like the e-mail verification binding.
            return new NxpStoreMultiQuantitySelectionViewBinding(view);
        }
        if (layoutId == R.layout.common_title_v2 && "layout/common_title_v2_0".equals(tag)) {
            return new CommonTitleV2BindingImpl(component, view);
        }
        if (layoutId == R.layout.nui_user_consent_list_view && "layout/nui_user_consent_list_view_0".equals(tag)) {
            // The list binding also binds its included title bar inside its own constructor.
            return new NuiUserConsentListViewBinding(view);
        }
        if (layoutId == R.layout.nui_user_consent_list_view_item && "layout/nui_user_consent_list_view_item_0".equals(tag)) {
            // The row binding built here is also what its static inflate method gets back through
            // DataBindingUtil.
            return new NuiUserConsentListViewItemBinding(view);
        }
        if (layoutId == R.layout.nui_user_consent_view && "layout/nui_user_consent_view_0".equals(tag)) {
            return new NuiUserConsentViewBindingImpl(component, view);
        }
        if (layoutId == R.layout.nxp_login_history_header_row && "layout/nxp_login_history_header_row_0".equals(tag)) {
            // The header, footer and data rows are built from the view only, with no component.
            return new NxpLoginHistoryHeaderRowBinding(view);
        }
        if (layoutId == R.layout.nxp_login_history_footer_row && "layout/nxp_login_history_footer_row_0".equals(tag)) {
            return new NxpLoginHistoryFooterRowBinding(view);
        }
        if (layoutId == R.layout.nxp_login_history_data_row && "layout/nxp_login_history_data_row_0".equals(tag)) {
            return new NxpLoginHistoryDataRowBinding(view);
        }
        if (layoutId == R.layout.nui_community_banner_item && "layout/nui_community_banner_item_0".equals(tag)) {
            // From here to the end, the community layouts all get the component.
            return new NuiCommunityBannerItemBindingImpl(component, view);
        }
        if (layoutId == R.layout.nui_community_home_type4_view && "layout/nui_community_home_type4_view_0".equals(tag)) {
            return new NuiCommunityHomeType4ViewBindingImpl(component, view);
        }
        if (layoutId == R.layout.nui_community_main_banner_view && "layout/nui_community_main_banner_view_0".equals(tag)) {
            return new NuiCommunityMainBannerViewBindingImpl(component, view);
        }
        if (layoutId == R.layout.nui_community_sub_banner_view && "layout/nui_community_sub_banner_view_0".equals(tag)) {
            return new NuiCommunitySubBannerViewBindingImpl(component, view);
        }
        if (layoutId == R.layout.nui_community_thread_item_type4 && "layout/nui_community_thread_item_type4_0".equals(tag)) {
            return new NuiCommunityThreadItemType4BindingImpl(component, view);
        }
        if (layoutId == R.layout.nui_community_thread_list_view_type4 && "layout/nui_community_thread_list_view_type4_0".equals(tag)) {
            return new NuiCommunityThreadListViewType4BindingImpl(component, view);
        }
        if (layoutId == R.layout.nui_community_thread_title_view && "layout/nui_community_thread_title_view_0".equals(tag)) {
            return new NuiCommunityThreadTitleViewBindingImpl(component, view);
        }
        // An unknown id, or a known id whose view carries a different tag, yields null.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Binds only the first view. An empty array yields null instead of an index error.
        return views.length == 0 ? null : getDataBinder(component, views[0], layoutId);
    }

    @Override
    public int getLayoutId(String tag) {
        // Compares only the tag text. A null tag matches no literal and falls through to the final
        // 0.
        if ("layout/nxp_login_history_header_row_0".equals(tag)) {
            return R.layout.nxp_login_history_header_row;
        }
        if ("layout/nxp_login_history_footer_row_0".equals(tag)) {
            return R.layout.nxp_login_history_footer_row;
        }
        if ("layout/nxp_login_history_data_row_0".equals(tag)) {
            return R.layout.nxp_login_history_data_row;
        }
        if ("layout/nui_community_banner_item_0".equals(tag)) {
            return R.layout.nui_community_banner_item;
        }
        if ("layout/nui_community_home_type4_view_0".equals(tag)) {
            return R.layout.nui_community_home_type4_view;
        }
        if ("layout/nui_community_main_banner_view_0".equals(tag)) {
            return R.layout.nui_community_main_banner_view;
        }
        if ("layout/nui_community_sub_banner_view_0".equals(tag)) {
            return R.layout.nui_community_sub_banner_view;
        }
        if ("layout/nui_community_thread_item_type4_0".equals(tag)) {
            return R.layout.nui_community_thread_item_type4;
        }
        if ("layout/nui_community_thread_list_view_type4_0".equals(tag)) {
            return R.layout.nui_community_thread_list_view_type4;
        }
        if ("layout/nui_community_thread_title_view_0".equals(tag)) {
            return R.layout.nui_community_thread_title_view;
        }
        // The order here differs from getDataBinder but covers the same tags, and the order has no
        // effect because each tag is checked for equality.
        if ("layout/common_title_v2_0".equals(tag)) {
            return R.layout.common_title_v2;
        }
        if ("layout/nui_user_consent_list_view_0".equals(tag)) {
            return R.layout.nui_user_consent_list_view;
        }
        if ("layout/nui_user_consent_list_view_item_0".equals(tag)) {
            return R.layout.nui_user_consent_list_view_item;
        }
        if ("layout/nui_arena_account_email_verification_view_0".equals(tag)) {
            return R.layout.nui_arena_account_email_verification_view;
        }
        if ("layout/nui_user_consent_view_0".equals(tag)) {
            return R.layout.nui_user_consent_view;
        }
        if ("layout/nxp_store_multi_quantity_payment_caution_view_0".equals(tag)) {
            return R.layout.nxp_store_multi_quantity_payment_caution_view;
        }
        // 0 is the no-match result for any tag not listed above.
        return "layout/nxp_store_multi_quantity_selection_view_0".equals(tag) ? R.layout.nxp_store_multi_quantity_selection_view : 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        // Only viewModel and _all have names here; every other id, such as currentPage or
        // linkTitle, returns null.
        return id == BR.viewModel ? "viewModel" : id == BR._all ? "_all" : null;
    }
}
