/*
 * Pushes one text change listener onto the root input view through a binding adapter function. The
 * setter stores the listener, sets dirty bit 0x1 and requests a rebind. executeBindings then
 * passes the current listener, which may be null, to setInputTextChangeListener on the root view.
 * The edit text and the clear button are found by their view ids, not by binding tags.
 */
package com.callalin.npaccount.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.npaccount.BR;
import com.callalin.npaccount.R;

public class NuiCommonInputTextViewBindingImpl extends NuiCommonInputTextViewBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Registers the two child views by id, so mapBindings puts the edit text at index 1 and
        // the clear button at index 2, with the root at index 0.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.inputEditText, 1);
        sViewsWithIds.put(R.id.clearBtn, 2);
    }
    // views
    @NonNull
    private final kr.co.callalin.toy.android.ui.common.view.NUICommonInputTextView mboundView0;

    public NuiCommonInputTextViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private NuiCommonInputTextViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageButton) bindings[2]
            , (android.widget.EditText) bindings[1]
            );
        this.mboundView0 = (kr.co.callalin.toy.android.ui.common.view.NUICommonInputTextView) bindings[0];
        // Only the root's tag is cleared; the two children were found by id and carry no binding
        // tag.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 makes the next executeBindings pass the listener field to the root view
                // even if no setter has run.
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
        // Any other variable id returns false, and a value of the wrong type fails the cast.
        if (BR.textChangeListener == variableId) {
            setTextChangeListener((com.callalin.platform.ui.view.listener.NUITextViewChangeListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setTextChangeListener(@Nullable com.callalin.platform.ui.view.listener.NUITextViewChangeListener TextChangeListener) {
        this.mTextChangeListener = TextChangeListener;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.textChangeListener);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so no observable field is watched.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.callalin.platform.ui.view.listener.NUITextViewChangeListener textChangeListener = mTextChangeListener;

        // Either bit reaches the adapter: the first pass has 0x2 and a later setter sets 0x1, and
        // both give 0x3 a nonzero result. Before any setter call the adapter receives null.
        if ((dirtyFlags & 0x3L) != 0) {

            com.callalin.platform.ui.view.bindingadapter.NUICommonBindingAdapterKt.setInputTextChangeListener(this.mboundView0, textChangeListener);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): textChangeListener
        flag 1 (0x2L): null
    flag mapping end*/
}
