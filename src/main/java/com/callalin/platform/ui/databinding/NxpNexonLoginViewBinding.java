/*
 * Wraps an inflated login layout so callers reach its two input fields, title image, buttons,
 * containers and nested app-bar binding through typed fields instead of repeated id lookups.
 * Callers either use an inflate overload, which inflates the layout resource and passes its root
 * to bind, or call bind on a root view they already hold. bind looks up each required child in a
 * fixed order and stops at the first one it cannot find, throwing an exception that names that id.
 * Otherwise it hands every view to the private constructor, and the resulting object only holds
 * final references that never change afterwards.
 */
package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callalin.platform.ui.R;
import com.callalin.platform.ui.auth.provider.kr.view.NUINexonLoginView;
import com.callalin.platform.ui.legacy.view.NXInputEditView;

public final class NxpNexonLoginViewBinding implements ViewBinding {
    /**
     * Same object as rootLayout, because bind casts the single root view it is given into both
     * fields.
     */
    @NonNull
    private final NUINexonLoginView rootView;

    @NonNull
    public final NXInputEditView etIdInput;

    @NonNull
    public final NXInputEditView etPasswordInput;

    @NonNull
    public final ImageView loginTitle;

    @NonNull
    public final RelativeLayout midContainer;

    @NonNull
    public final TextView nploginJoinBtn;

    @NonNull
    public final Button nploginLoginBtn;

    @NonNull
    public final TextView nploginSearchidBtn;

    @NonNull
    public final TextView nploginSearchpwBtn;

    @NonNull
    public final NUINexonLoginView rootLayout;

    @NonNull
    public final LinearLayout signupLayout;

    /**
     * Child binding built over the app-bar subtree rather than a bare view, so callers reach that
     * bar's inner views through it.
     */
    @NonNull
    public final NuiTopAppBarBinding topContainer;

    @NonNull
    public final LinearLayout tvButtonListLayout;

    /**
     * Only bind calls this, and only after every lookup has succeeded, which is why each parameter
     * can be marked non-null.
     */
    private NxpNexonLoginViewBinding(@NonNull NUINexonLoginView rootView,
            @NonNull NXInputEditView etIdInput, @NonNull NXInputEditView etPasswordInput,
            @NonNull ImageView loginTitle, @NonNull RelativeLayout midContainer,
            @NonNull TextView nploginJoinBtn, @NonNull Button nploginLoginBtn,
            @NonNull TextView nploginSearchidBtn, @NonNull TextView nploginSearchpwBtn,
            @NonNull NUINexonLoginView rootLayout, @NonNull LinearLayout signupLayout,
            @NonNull NuiTopAppBarBinding topContainer, @NonNull LinearLayout tvButtonListLayout) {
        this.rootView = rootView;
        this.etIdInput = etIdInput;
        this.etPasswordInput = etPasswordInput;
        this.loginTitle = loginTitle;
        this.midContainer = midContainer;
        this.nploginJoinBtn = nploginJoinBtn;
        this.nploginLoginBtn = nploginLoginBtn;
        this.nploginSearchidBtn = nploginSearchidBtn;
        this.nploginSearchpwBtn = nploginSearchpwBtn;
        this.rootLayout = rootLayout;
        this.signupLayout = signupLayout;
        this.topContainer = topContainer;
        this.tvButtonListLayout = tvButtonListLayout;
    }

    @Override
    @NonNull
    public NUINexonLoginView getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a container and is left
     * unattached.
     */
    @NonNull
    public static NxpNexonLoginViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NxpNexonLoginViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach; parent only supplies layout params, and the
        // addView below does the attaching, which throws NullPointerException when attachToParent
        // is true but parent is null.
        View root = inflater.inflate(R.layout.nxp_nexon_login_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attaching, so a missing child is still reported even though the root
        // has already been added to parent.
        return bind(root);
    }

    @NonNull
    public static NxpNexonLoginViewBinding bind(@NonNull View rootView) {
        // Any missing child view breaks out with its id so the error can name it.
        int id;
        // The labeled block is left by break at the first missing view, so id then holds exactly
        // that view's id and the later lookups are skipped; reaching the return inside the block
        // means all eleven lookups succeeded.
        missingId: {
            id = R.id.etIdInput;
            NXInputEditView etIdInput = ViewBindings.findChildViewById(rootView, id);
            if (etIdInput == null) {
                break missingId;
            }

            id = R.id.etPasswordInput;
            NXInputEditView etPasswordInput = ViewBindings.findChildViewById(rootView, id);
            if (etPasswordInput == null) {
                break missingId;
            }

            id = R.id.login_title;
            ImageView loginTitle = ViewBindings.findChildViewById(rootView, id);
            if (loginTitle == null) {
                break missingId;
            }

            id = R.id.midContainer;
            RelativeLayout midContainer = ViewBindings.findChildViewById(rootView, id);
            if (midContainer == null) {
                break missingId;
            }

            id = R.id.nplogin_join_btn;
            TextView nploginJoinBtn = ViewBindings.findChildViewById(rootView, id);
            if (nploginJoinBtn == null) {
                break missingId;
            }

            id = R.id.nplogin_login_btn;
            Button nploginLoginBtn = ViewBindings.findChildViewById(rootView, id);
            if (nploginLoginBtn == null) {
                break missingId;
            }

            id = R.id.nplogin_searchid_btn;
            TextView nploginSearchidBtn = ViewBindings.findChildViewById(rootView, id);
            if (nploginSearchidBtn == null) {
                break missingId;
            }

            id = R.id.nplogin_searchpw_btn;
            TextView nploginSearchpwBtn = ViewBindings.findChildViewById(rootView, id);
            if (nploginSearchpwBtn == null) {
                break missingId;
            }

            // The root is not looked up but cast to the login view type, so a root of another
            // class throws ClassCastException here, after the eight children above were already
            // found.
            NUINexonLoginView rootLayout = (NUINexonLoginView) rootView;

            id = R.id.signup_layout;
            LinearLayout signupLayout = ViewBindings.findChildViewById(rootView, id);
            if (signupLayout == null) {
                break missingId;
            }

            id = R.id.topContainer;
            View topContainer = ViewBindings.findChildViewById(rootView, id);
            if (topContainer == null) {
                break missingId;
            }
            // The app-bar subtree is checked here only for presence; its inner views are resolved
            // by NuiTopAppBarBinding.bind, not by this method.
            NuiTopAppBarBinding binding_topContainer = NuiTopAppBarBinding.bind(topContainer);

            id = R.id.tvButtonListLayout;
            LinearLayout tvButtonListLayout = ViewBindings.findChildViewById(rootView, id);
            if (tvButtonListLayout == null) {
                break missingId;
            }

            // rootView is cast again for the private root field, so getRoot and rootLayout return
            // the same instance.
            return new NxpNexonLoginViewBinding((NUINexonLoginView) rootView, etIdInput,
                    etPasswordInput, loginTitle, midContainer, nploginJoinBtn, nploginLoginBtn,
                    nploginSearchidBtn, nploginSearchpwBtn, rootLayout, signupLayout,
                    binding_topContainer, tvButtonListLayout);
        }
        // Example: if signup_layout is absent, the block exits with id set to R.id.signup_layout,
        // and getResourceName turns it into a name of the form package:id/signup_layout for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
