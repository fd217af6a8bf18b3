/*
 * Keeps the three title-bar views in step with one title-bar info object. The setter stores the
 * object, sets dirty bit 0x1 and requests a rebind. executeBindings later copies both button
 * visibilities and the title text onto the views. When bit 0x2 is set, which invalidateAll does at
 * construction, it also installs two click callbacks. Each callback carries a source id, 1 for
 * back and 2 for close, and _internalCallbackOnClick passes the click on to the info object's
 * click listener along with the tapped button. The dirty bits are read and cleared under the
 * instance lock.
 */
package com.callalin.npaccount.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.npaccount.BR;

import kr.co.callalin.toy.android.ui.common.model.NXPCommonTitleBarInfo;

public class CommonTitleV2BindingImpl extends CommonTitleV2Binding implements com.callalin.npaccount.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @Nullable
    private final android.view.View.OnClickListener mCallback14;
    @Nullable
    private final android.view.View.OnClickListener mCallback13;

    public CommonTitleV2BindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects 4 views from the tagged layout; with no ids or includes registered,
        // index 0 is the root LinearLayout, 1 the back button, 2 the title and 3 the close button,
        // matching the casts below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private CommonTitleV2BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageButton) bindings[1]
            , (android.widget.ImageButton) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        this.backBtn.setTag(null);
        this.closeBtn.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        // listeners
        mCallback14 = new com.callalin.npaccount.generated.callback.OnClickListener(this, 2);
        mCallback13 = new com.callalin.npaccount.generated.callback.OnClickListener(this, 1);
        // Sets bit 0x2 so that the first executeBindings applies the values and also installs the
        // listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment rather than OR is enough, because 0x2 alone still passes the
                // 0x3 test, so every view is refreshed as well as rewired.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the commonTitleBarInfo id is accepted; any other id returns false, and a value of
        // the wrong type fails the cast with ClassCastException.
        if (BR.commonTitleBarInfo == variableId) {
            setCommonTitleBarInfo((NXPCommonTitleBarInfo) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCommonTitleBarInfo(@Nullable NXPCommonTitleBarInfo CommonTitleBarInfo) {
        // The field is written before the dirty bit is set, so the rebind that follows reads the
        // new object.
        this.mCommonTitleBarInfo = CommonTitleBarInfo;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.commonTitleBarInfo);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so no observable field is watched and no change needs a
        // rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking the snapshot and clearing under the lock means a setter call after this point
            // sets a fresh bit for another pass instead of having it wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        NXPCommonTitleBarInfo commonTitleBarInfo = mCommonTitleBarInfo;
        // These defaults apply when the info object is null: 0 equals View.VISIBLE, so both
        // buttons show and the title is set to null text.
        int commonTitleBarInfoCloseButtonVisibility = 0;
        java.lang.String commonTitleBarInfoTitle = null;
        int commonTitleBarInfoBackButtonVisibility = 0;

        // Example: after only setCommonTitleBarInfo, dirtyFlags is 0x1, and 0x1 & 0x3 is nonzero,
        // so the views refresh; 0x1 & 0x2 is zero, so the listeners are left as they are.
        if ((dirtyFlags & 0x3L) != 0) {



                if (commonTitleBarInfo != null) {
                    // read commonTitleBarInfo.closeButtonVisibility
                    commonTitleBarInfoCloseButtonVisibility = commonTitleBarInfo.getCloseButtonVisibility();
                    // read commonTitleBarInfo.title
                    commonTitleBarInfoTitle = commonTitleBarInfo.getTitle();
                    // read commonTitleBarInfo.backButtonVisibility
                    commonTitleBarInfoBackButtonVisibility = commonTitleBarInfo.getBackButtonVisibility();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.backBtn.setVisibility(commonTitleBarInfoBackButtonVisibility);
            this.closeBtn.setVisibility(commonTitleBarInfoCloseButtonVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, commonTitleBarInfoTitle);
        }
        // The callbacks read mCommonTitleBarInfo when clicked, not when installed, so they need
        // wiring only once, and later setter calls change their target without rewiring.
        if ((dirtyFlags & 0x2L) != 0) {

            this.backBtn.setOnClickListener(mCallback13);
            this.closeBtn.setOnClickListener(mCallback14);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // commonTitleBarInfo != null
        boolean commonTitleBarInfoJavaLangObjectNull = false;
        // commonTitleBarInfo
        NXPCommonTitleBarInfo commonTitleBarInfo = mCommonTitleBarInfo;
        // commonTitleBarInfo.getClickListener() != null
        boolean commonTitleBarInfoGetClickListenerJavaLangObjectNull = false;
        // commonTitleBarInfo.getClickListener()
        kr.co.callalin.mdev.android.view.listener.NXClickListener commonTitleBarInfoGetClickListener = null;



        switch(sourceId) {
            case 2: {
                // A null info object or a null click listener makes the tap do nothing.
                commonTitleBarInfoJavaLangObjectNull = (commonTitleBarInfo) != (null);
                if (commonTitleBarInfoJavaLangObjectNull) {


                    commonTitleBarInfoGetClickListener = commonTitleBarInfo.getClickListener();

                    commonTitleBarInfoGetClickListenerJavaLangObjectNull = (commonTitleBarInfoGetClickListener) != (null);
                    if (commonTitleBarInfoGetClickListenerJavaLangObjectNull) {


                        commonTitleBarInfoGetClickListener.onClick(closeBtn);
                    }
                }
                break;
            }
            case 1: {
                commonTitleBarInfoJavaLangObjectNull = (commonTitleBarInfo) != (null);
                if (commonTitleBarInfoJavaLangObjectNull) {


                    commonTitleBarInfoGetClickListener = commonTitleBarInfo.getClickListener();

                    commonTitleBarInfoGetClickListenerJavaLangObjectNull = (commonTitleBarInfoGetClickListener) != (null);
                    if (commonTitleBarInfoGetClickListenerJavaLangObjectNull) {


                        // Both buttons share the same listener; the view argument, backBtn here
                        // and closeBtn for id 2, is what tells them apart.
                        commonTitleBarInfoGetClickListener.onClick(backBtn);
                    }
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): commonTitleBarInfo
        flag 1 (0x2L): null
    flag mapping end*/
}
