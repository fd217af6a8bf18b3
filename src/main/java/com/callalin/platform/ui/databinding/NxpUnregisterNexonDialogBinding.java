/*
 * Gives typed access to the views of a dialog layout whose root is a ConstraintLayout: two
 * Buttons, six TextViews, two plain Views, a nested ConstraintLayout, a LinearLayout and a
 * RecyclerView. The inflate overloads inflate the layout resource and pass its root to bind, and
 * code that already holds the root can call bind itself. bind resolves the thirteen children in a
 * fixed order and either returns a fully populated object or throws with the id of the first child
 * it could not find. All fields are final and are set once in the private constructor.
 */
package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callalin.platform.ui.R;

public final class NxpUnregisterNexonDialogBinding implements ViewBinding {
    /**
     * The layout root returned by getRoot; bind fills it by casting the view it was given, so it
     * is the same object the caller passed in.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button alertBtnNegative;

    @NonNull
    public final Button alertBtnPositive;

    @NonNull
    public final TextView alertDialogTitle;

    /**
     * Declared as a plain View, as is alertHeaderLine, so bind accepts any view class at these
     * ids.
     */
    @NonNull
    public final View alertFooterLine;

    @NonNull
    public final TextView alertFooterMessage;

    @NonNull
    public final View alertHeaderLine;

    @NonNull
    public final TextView alertPlayGameDescriptionMessage;

    @NonNull
    public final TextView alertPlayGameMessage;

    @NonNull
    public final TextView alertTextHeader;

    @NonNull
    public final TextView alertTextHeaderWarning;

    @NonNull
    public final ConstraintLayout alertViewLayout;

    @NonNull
    public final LinearLayout buttonLayout;

    /**
     * Bound as a bare RecyclerView; this class sets no adapter or layout manager on it.
     */
    @NonNull
    public final RecyclerView playGameList;

    /**
     * Called only from bind once all thirteen lookups have returned non-null views.
     */
    private NxpUnregisterNexonDialogBinding(@NonNull ConstraintLayout rootView,
            @NonNull Button alertBtnNegative, @NonNull Button alertBtnPositive,
            @NonNull TextView alertDialogTitle, @NonNull View alertFooterLine,
            @NonNull TextView alertFooterMessage, @NonNull View alertHeaderLine,
            @NonNull TextView alertPlayGameDescriptionMessage, @NonNull TextView alertPlayGameMessage,
            @NonNull TextView alertTextHeader, @NonNull TextView alertTextHeaderWarning,
            @NonNull ConstraintLayout alertViewLayout, @NonNull LinearLayout buttonLayout,
            @NonNull RecyclerView playGameList) {
        this.rootView = rootView;
        this.alertBtnNegative = alertBtnNegative;
        this.alertBtnPositive = alertBtnPositive;
        this.alertDialogTitle = alertDialogTitle;
        this.alertFooterLine = alertFooterLine;
        this.alertFooterMessage = alertFooterMessage;
        this.alertHeaderLine = alertHeaderLine;
        this.alertPlayGameDescriptionMessage = alertPlayGameDescriptionMessage;
        this.alertPlayGameMessage = alertPlayGameMessage;
        this.alertTextHeader = alertTextHeader;
        this.alertTextHeaderWarning = alertTextHeaderWarning;
        this.alertViewLayout = alertViewLayout;
        this.buttonLayout = buttonLayout;
        this.playGameList = playGameList;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Shortcut for a detached root: with no parent, no container layout params are applied.
     */
    @NonNull
    public static NxpUnregisterNexonDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NxpUnregisterNexonDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach; parent only supplies layout params, and the
        // addView below does the attaching, which needs a non-null parent whenever attachToParent
        // is true.
        View root = inflater.inflate(R.layout.nxp_unregister_nexon_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Any attaching has already happened when bind runs, so a missing child throws with the
        // root already added to parent.
        return bind(root);
    }

    @NonNull
    public static NxpUnregisterNexonDialogBinding bind(@NonNull View rootView) {
        // Any missing child view breaks out with its id so the error can name it.
        int id;
        // Each lookup first stores its id, so a break leaves id naming the view just found
        // missing; lookups after it never run, so only the first absent child is reported.
        missingId: {
            id = R.id.alert_btn_negative;
            Button alertBtnNegative = ViewBindings.findChildViewById(rootView, id);
            if (alertBtnNegative == null) {
                break missingId;
            }

            id = R.id.alert_btn_positive;
            Button alertBtnPositive = ViewBindings.findChildViewById(rootView, id);
            if (alertBtnPositive == null) {
                break missingId;
            }

            id = R.id.alert_dialog_title;
            TextView alertDialogTitle = ViewBindings.findChildViewById(rootView, id);
            if (alertDialogTitle == null) {
                break missingId;
            }

            id = R.id.alert_footer_line;
            View alertFooterLine = ViewBindings.findChildViewById(rootView, id);
            if (alertFooterLine == null) {
                break missingId;
            }

            id = R.id.alert_footer_message;
            TextView alertFooterMessage = ViewBindings.findChildViewById(rootView, id);
            if (alertFooterMessage == null) {
                break missingId;
            }

            id = R.id.alert_header_line;
            View alertHeaderLine = ViewBindings.findChildViewById(rootView, id);
            if (alertHeaderLine == null) {
                break missingId;
            }

            id = R.id.alert_play_game_description_message;
            TextView alertPlayGameDescriptionMessage = ViewBindings.findChildViewById(rootView, id);
            if (alertPlayGameDescriptionMessage == null) {
                break missingId;
            }

            id = R.id.alert_play_game_message;
            TextView alertPlayGameMessage = ViewBindings.findChildViewById(rootView, id);
            if (alertPlayGameMessage == null) {
                break missingId;
            }

            id = R.id.alert_text_header;
            TextView alertTextHeader = ViewBindings.findChildViewById(rootView, id);
            if (alertTextHeader == null) {
                break missingId;
            }

            id = R.id.alert_text_header_warning;
            TextView alertTextHeaderWarning = ViewBindings.findChildViewById(rootView, id);
            if (alertTextHeaderWarning == null) {
                break missingId;
            }

            id = R.id.alert_view_layout;
            // A ConstraintLayout child looked up separately from the root, which is itself never
            // searched for by id, only cast at the return.
            ConstraintLayout alertViewLayout = ViewBindings.findChildViewById(rootView, id);
            if (alertViewLayout == null) {
                break missingId;
            }

            id = R.id.button_layout;
            LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
            if (buttonLayout == null) {
                break missingId;
            }

            id = R.id.play_game_list;
            RecyclerView playGameList = ViewBindings.findChildViewById(rootView, id);
            if (playGameList == null) {
                break missingId;
            }

            // The root is cast rather than looked up, so a root that is not a ConstraintLayout
            // throws ClassCastException here, only after all thirteen children were found.
            return new NxpUnregisterNexonDialogBinding((ConstraintLayout) rootView, alertBtnNegative,
                    alertBtnPositive, alertDialogTitle, alertFooterLine, alertFooterMessage,
                    alertHeaderLine, alertPlayGameDescriptionMessage, alertPlayGameMessage,
                    alertTextHeader, alertTextHeaderWarning, alertViewLayout, buttonLayout, playGameList);
        }
        // Example: a layout lacking play_game_list runs every earlier lookup, breaks with id equal
        // to R.id.play_game_list, and the exception message ends with a name of the form
        // package:id/play_game_list.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
