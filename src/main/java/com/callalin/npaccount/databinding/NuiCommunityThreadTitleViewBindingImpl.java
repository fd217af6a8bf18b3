/*
 * Watches an ObservableInt current page as local field 0 and holds a plain int last page. Setting
 * either one queues a rebind, and executeBindings writes both as text. A change to the watched
 * page's value comes back through onFieldChange, which requests the rebind, so the page text
 * follows it with no further setter call.
 */
package com.callalin.npaccount.databinding;

import android.view.View;

import androidx.databinding.ObservableInt;

import com.callalin.npaccount.BR;
import com.callalin.npaccount.R;

/**
 * Binding of the community home's thread title row (normally generated): the page text follows the
 * current page (watched), the last-page text the last page.
 */
public class NuiCommunityThreadTitleViewBindingImpl extends NuiCommunityThreadTitleViewBinding {
    public NuiCommunityThreadTitleViewBindingImpl(Object bindingComponent, View root) {
        super(bindingComponent, root, 1, root.findViewById(R.id.btnBackBoard), root.findViewById(R.id.btnGoBoard),
                root.findViewById(R.id.lastPageText), root.findViewById(R.id.nextButton),
                root.findViewById(R.id.pageControllerLayout), root.findViewById(R.id.pageLayout),
                root.findViewById(R.id.pageText), root.findViewById(R.id.previousButton), root.findViewById(R.id.titleText));
        setRootTag(root);
    }

    @Override
    public void setCurrentPage(ObservableInt currentPage) {
        // Registration comes before the store, so a page object replaced by a new one stops being
        // watched.
        updateRegistration(0, currentPage);
        mCurrentPage = currentPage;
        notifyPropertyChanged(BR.currentPage);
        requestRebind();
    }

    @Override
    public void setLastPage(int lastPage) {
        mLastPage = lastPage;
        notifyPropertyChanged(BR.lastPage);
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == BR.currentPage) {
            setCurrentPage((ObservableInt) variable);
        } else if (variableId == BR.lastPage) {
            // Expects an Integer, which is unboxed into the int last page.
            setLastPage((Integer) variable);
        } else {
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
        // Only a whole-value change of the watched page triggers a rebind. This is the id _all,
        // which ObservableInt.set notifies with.
        return localFieldId == 0 && fieldId == BR._all;
    }

    @Override
    protected void executeBindings() {
        // A null page shows 0. With page 3 of 12, pageText becomes "3" and lastPageText becomes
        // "12".
        pageText.setText(String.valueOf(mCurrentPage == null ? 0 : mCurrentPage.get()));
        lastPageText.setText(String.valueOf(mLastPage));
    }
}
