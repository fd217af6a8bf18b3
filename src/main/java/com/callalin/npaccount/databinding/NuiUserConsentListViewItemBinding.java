/*
 * Keeps five values for one consent row: the consent info, two switch flags, the link title and a
 * click listener. The first four queue a rebind and are written to the views in executeBindings.
 * The listener is read at click time through one wrapper set in the constructor, so it takes
 * effect without a rebind, and a null listener makes clicks do nothing. The switch and the link
 * share that wrapper, so the listener tells them apart by the view it receives.
 */
package com.callalin.npaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.callalin.npaccount.BR;
import com.callalin.npaccount.R;

import kr.co.callalin.toy.android.ui.board.NUIUserConsentListDialog;

/**
 * Binding of a user-consent list row (normally generated): the entry's subtitle and description, the
 * switch's state and whether it may change, the link's title, and one click listener for the switch and link.
 */
public class NuiUserConsentListViewItemBinding extends ViewDataBinding {
    public final TextView subTitleView;
    public final TextView tvDescription;
    public final CompoundButton switchUserAgreement;
    public final TextView tvExternalLink;
    private NUIUserConsentListDialog.UserConsentInfo mUserConsentInfo;
    private boolean mIsSwitchEnabled;
    private boolean mIsUserAgreement;
    private CharSequence mLinkTitle;
    private View.OnClickListener mOnClickListener;

    public NuiUserConsentListViewItemBinding(View root) {
        super(null, root, 0);
        subTitleView = root.findViewById(R.id.subTitleView);
        tvDescription = root.findViewById(R.id.tvDescription);
        switchUserAgreement = root.findViewById(R.id.switchUserAgreement);
        tvExternalLink = root.findViewById(R.id.tvExternalLink);
        // The wrapper reads the field on each click, so setOnClickListener can replace or clear
        // the listener after the views are wired.
        View.OnClickListener click = v -> {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(v);
            }
        };
        switchUserAgreement.setOnClickListener(click);
        tvExternalLink.setOnClickListener(click);
        setRootTag(root);
    }

    public static NuiUserConsentListViewItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Goes through DataBindingUtil, which asks the mapper for the binding that matches this
        // layout id and the view's tag.
        return DataBindingUtil.inflate(inflater, R.layout.nui_user_consent_list_view_item, root, attachToRoot);
    }

    public NUIUserConsentListDialog.UserConsentInfo getUserConsentInfo() {
        return mUserConsentInfo;
    }

    public boolean getIsSwitchEnabled() {
        return mIsSwitchEnabled;
    }

    public boolean getIsUserAgreement() {
        return mIsUserAgreement;
    }

    public CharSequence getLinkTitle() {
        return mLinkTitle;
    }

    public void setUserConsentInfo(NUIUserConsentListDialog.UserConsentInfo userConsentInfo) {
        mUserConsentInfo = userConsentInfo;
        notifyPropertyChanged(BR.userConsentInfo);
        requestRebind();
    }

    public void setIsSwitchEnabled(boolean isSwitchEnabled) {
        mIsSwitchEnabled = isSwitchEnabled;
        notifyPropertyChanged(BR.isSwitchEnabled);
        requestRebind();
    }

    public void setIsUserAgreement(boolean isUserAgreement) {
        mIsUserAgreement = isUserAgreement;
        notifyPropertyChanged(BR.isUserAgreement);
        requestRebind();
    }

    public void setLinkTitle(CharSequence linkTitle) {
        mLinkTitle = linkTitle;
        notifyPropertyChanged(BR.linkTitle);
        requestRebind();
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        // No notify and no rebind are needed, because the wrapper reads this field at click time.
        mOnClickListener = onClickListener;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == BR.userConsentInfo) {
            setUserConsentInfo((NUIUserConsentListDialog.UserConsentInfo) variable);
        } else if (variableId == BR.isSwitchEnabled) {
            // Boolean ids need a Boolean value, which is unboxed into the primitive field.
            setIsSwitchEnabled((Boolean) variable);
        } else if (variableId == BR.isUserAgreement) {
            setIsUserAgreement((Boolean) variable);
        } else if (variableId == BR.linkTitle) {
            setLinkTitle((CharSequence) variable);
        } else if (variableId == BR.onClickListener) {
            setOnClickListener((View.OnClickListener) variable);
        } else {
            // Unknown ids return false and leave every value unchanged.
            return false;
        }
        return true;
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so changes reach the views only through the setters' rebinds.
        return false;
    }

    @Override
    protected void executeBindings() {
        NUIUserConsentListDialog.UserConsentInfo info = mUserConsentInfo;
        // A null info clears both the subtitle and the description text.
        TextViewBindingAdapter.setText(subTitleView, info == null ? null : info.getSubtitle());
        TextViewBindingAdapter.setText(tvDescription, info == null ? null : info.getDescription());
        // A disabled switch still shows its checked state.
        switchUserAgreement.setEnabled(mIsSwitchEnabled);
        // The checked state is reset from mIsUserAgreement on every pass, so a toggle shows only
        // until the next rebind unless the flag is set to match.
        switchUserAgreement.setChecked(mIsUserAgreement);
        // A null link title clears the link text.
        TextViewBindingAdapter.setText(tvExternalLink, mLinkTitle);
    }
}
