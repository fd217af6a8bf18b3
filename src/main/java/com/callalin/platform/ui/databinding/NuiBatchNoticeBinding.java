/*
 * Holds the views of the batch notice layout, each looked up by id once, when the binding is built
 * from an inflated root.
 */
package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.callalin.platform.ui.R;
import com.callalin.platform.ui.web.NUIWebView;

/**
 * The binding of layout nui_batch_notice: the box (root_view) holding the notice's web view and its close
 * button.
 */
public final class NuiBatchNoticeBinding implements ViewBinding {
    private final View root;
    public final View rootView;
    public final NUIWebView webView;
    public final View btnClose;

    private NuiBatchNoticeBinding(View root) {
        this.root = root;
        this.rootView = root.findViewById(R.id.root_view);
        this.webView = root.findViewById(R.id.web_view);
        this.btnClose = root.findViewById(R.id.btn_close);
    }

    @Override
    public View getRoot() {
        // Returns the inflated layout root; rootView is a separate view found by the id root_view.
        return root;
    }

    public static NuiBatchNoticeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is inflated without attaching and added to the parent only when asked, so
        // parent supplies layout params, and it must not be null when attachToParent is true.
        View root = inflater.inflate(R.layout.nui_batch_notice, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new NuiBatchNoticeBinding(root);
    }
}
