/*
 * Wraps the inflated nui_login_select_view_light layout, whose root is itself the
 * NUILoginSelectView, so no child views are looked up.
 */
package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.callalin.platform.ui.R;
import com.callalin.platform.ui.auth.loginselector.view.NUILoginSelectView;

/**
 * The binding of layout nui_login_select_view_light (its root, a NUILoginSelectView).
 */
public final class NuiLoginSelectViewLightBinding implements ViewBinding {
    private final NUILoginSelectView rootView;

    private NuiLoginSelectViewLightBinding(NUILoginSelectView rootView) {
        this.rootView = rootView;
    }

    @Override
    public NUILoginSelectView getRoot() {
        return rootView;
    }

    public static NuiLoginSelectViewLightBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // parent supplies layout params here, and the view is added to it only when attachToParent
        // is true.
        View root = inflater.inflate(R.layout.nui_login_select_view_light, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The cast requires the layout's root element to be a NUILoginSelectView; any other root
        // throws ClassCastException here.
        return new NuiLoginSelectViewLightBinding((NUILoginSelectView) root);
    }
}
