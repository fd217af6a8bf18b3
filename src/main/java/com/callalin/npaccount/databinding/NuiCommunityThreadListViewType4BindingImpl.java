/*
 * Concrete binding for the thread list. It maps the four views of the layout, stores the
 * isThreadEmpty flag and, on each rebind, shows either the list or the empty notice, never both.
 * Bit 0x1 of mDirtyFlags marks a new flag value and 0x2 a full refresh. The setter raises its bit
 * and requests a rebind, and executeBindings takes and clears the bits under the lock before it
 * touches any view.
 */
package com.callalin.npaccount.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.npaccount.BR;

public class NuiCommunityThreadListViewType4BindingImpl extends NuiCommunityThreadListViewType4Binding   {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Null because every view this binding needs is found through its binding tag, and none is
        // found by id alone.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public NuiCommunityThreadListViewType4BindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: 0 is the root, 1 the RecyclerView, 2 the empty icon and 3 the empty text.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private NuiCommunityThreadListViewType4BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            );
        this.emptyThreadIcon.setTag(null);
        this.emptyThreadText.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.threadListRecyclerview.setTag(null);
        setRootTag(root);
        // The full-refresh bit makes the first pass apply the default false flag, which shows the
        // list.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        if (BR.isThreadEmpty == variableId) {
            // Unboxes the value to a boolean, so the variable has to be a Boolean; other BR ids
            // return false.
            setIsThreadEmpty((boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setIsThreadEmpty(boolean IsThreadEmpty) {
        this.mIsThreadEmpty = IsThreadEmpty;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.isThreadEmpty);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and zeroing the flags together means a flag set during this pass raises its
            // bit again and schedules another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean isThreadEmpty = mIsThreadEmpty;
        int isThreadEmptyViewVISIBLEViewGONE = 0;
        int isThreadEmptyViewGONEViewVISIBLE = 0;

        if ((dirtyFlags & 0x3L) != 0) {
            // Bits 0x4 to 0x20 only record which branch was taken; nothing reads them afterwards.
            if((dirtyFlags & 0x3L) != 0) {
                if(isThreadEmpty) {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x4L;
                        dirtyFlags |= 0x10L;
                }
            }

                // the list is hidden and the empty notice shown when there are no threads
                isThreadEmptyViewGONEViewVISIBLE = (isThreadEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE);
                isThreadEmptyViewVISIBLEViewGONE = (isThreadEmpty) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Example: isThreadEmpty true makes the icon and text VISIBLE and the RecyclerView
            // GONE, and false reverses all three.
            this.emptyThreadIcon.setVisibility(isThreadEmptyViewVISIBLEViewGONE);
            this.emptyThreadText.setVisibility(isThreadEmptyViewVISIBLEViewGONE);
            this.threadListRecyclerview.setVisibility(isThreadEmptyViewGONEViewVISIBLE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
