/*
 * Base binding for the login history rows. It holds the observed orientation and e-mail flag and
 * the plain empty-history flag. Each setter stores its value and requests a rebind, and the
 * subclass's executeBindings reads the values through orientation() and isEmailShown(). Subclasses
 * handle their own variables in setVariable before passing the rest here.
 */
package com.callalin.platform.ui.databinding;

import android.content.res.Configuration;
import android.view.View;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import com.callalin.npaccount.BR;

/**
 * What the login history's rows bind in common (normally generated per layout): the screen orientation and
 * whether the e-mails are shown, both watched, and whether the history is empty.
 */
public abstract class NxpLoginHistoryRowBinding extends ViewDataBinding {
    protected ObservableInt mOrientation;
    protected ObservableBoolean mIsEmailShown;
    protected boolean mIsNoData;

    protected NxpLoginHistoryRowBinding(View root) {
        // 2 is the number of observed fields, matching registration ids 0 and 1 in the setters
        // below.
        super(null, root, 2);
        setRootTag(root);
    }

    public void setOrientation(ObservableInt orientation) {
        // updateRegistration stops listening to the previous observable and listens to the new
        // one, so later set() calls on it reach onFieldChange.
        updateRegistration(0, orientation);
        mOrientation = orientation;
        requestRebind();
    }

    public void setIsEmailShown(ObservableBoolean isEmailShown) {
        updateRegistration(1, isEmailShown);
        mIsEmailShown = isEmailShown;
        requestRebind();
    }

    public void setIsNoData(boolean isNoData) {
        mIsNoData = isNoData;
        requestRebind();
    }

    protected int orientation() {
        // When the observables are unset, the defaults are portrait and e-mails hidden.
        return mOrientation == null ? Configuration.ORIENTATION_PORTRAIT : mOrientation.get();
    }

    protected boolean isEmailShown() {
        return mIsEmailShown != null && mIsEmailShown.get();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == BR.orientation) {
            setOrientation((ObservableInt) variable);
        } else if (variableId == BR.isEmailShown) {
            setIsEmailShown((ObservableBoolean) variable);
        } else if (variableId == BR.isNoData) {
            // The value must be a non-null Boolean, because unboxing null throws
            // NullPointerException.
            setIsNoData((Boolean) variable);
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
        // Returning true for every change marks the field as changed, so any change to an observed
        // value leads to a rebind.
        return true;
    }
}
