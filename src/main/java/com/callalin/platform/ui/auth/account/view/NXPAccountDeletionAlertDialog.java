/*
 * Builds the account-deletion confirmation from texts, game lists and button listeners set on it
 * before it is shown. createView inflates the portrait or landscape binding, fills both the same
 * way, makes the first match of the highlighted footer text bold, and lists mobile games followed
 * by PC games. Both buttons and the back key dismiss first and then call a listener; back uses the
 * negative listener with a null view.
 */
package com.callalin.platform.ui.auth.account.view;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callalin.platform.ui.base.NUIDialogBase;
import com.callalin.platform.ui.databinding.NxpUnregisterNexonDialogBinding;
import com.callalin.platform.ui.databinding.NxpUnregisterNexonDialogLandBinding;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXPUserServiceInfo;

/**
 * Asks before an account is deleted: the texts of the account kind and the games (mobile, then PC) the user
 * plays; each button dismisses the dialog and runs its listener.
 */
public class NXPAccountDeletionAlertDialog extends NUIDialogBase {
    /**
     * Null until their setters run; createView reads them when it builds the view, and a null text
     * shows as empty.
     */
    private String titleText, headerText, headerWarningText, updateIntervalText, currentPlayingGamesText;
    private String footerText, footerHighlightedText, positiveText, negativeText;
    /**
     * Private copies of the caller's lists, which the setters clear and refill.
     */
    private final List<NXPUserServiceInfo> playList = new ArrayList<>();
    private final List<NXPUserServiceInfo> pcPlayList = new ArrayList<>();
    /**
     * May stay null, in which case dismissAndRun only dismisses.
     */
    private View.OnClickListener positiveListener, negativeListener;

    /**
     * The theme id from getToyDefaultTheme goes into the arguments under the key "android:theme".
     */
    public static NXPAccountDeletionAlertDialog newInstance(Activity activity) {
        NXPAccountDeletionAlertDialog dialog = new NXPAccountDeletionAlertDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        dialog.setArguments(args);
        return dialog;
    }

    public void setTitleText(String text) {
        titleText = text;
    }

    public void setHeaderText(String text) {
        headerText = text;
    }

    public void setHeaderWarningText(String text) {
        headerWarningText = text;
    }

    public void setUpdateIntervalText(String text) {
        updateIntervalText = text;
    }

    public void setCurrentPlayingGamesText(String text) {
        currentPlayingGamesText = text;
    }

    /** The question, its highlighted part shown bold. */
    public void setFooterText(String text, String highlightedText) {
        footerText = text;
        footerHighlightedText = highlightedText;
    }

    public void setMobilePlayList(List<NXPUserServiceInfo> list) {
        // Clearing first makes a second call replace the list instead of adding to it; the list
        // passed in must not be null.
        playList.clear();
        playList.addAll(list);
    }

    public void setPcPlayList(List<NXPUserServiceInfo> list) {
        pcPlayList.clear();
        pcPlayList.addAll(list);
    }

    /**
     * The listener is later called with the clicked button as its view.
     */
    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
    }

    @Override
    public View createView() {
        View root;
        TextView title, header, warning, games, interval, footer;
        RecyclerView list;
        Button positive, negative;
        // The two bindings expose the same view ids, so only the inflated layout differs and
        // everything after this branch is shared.
        if (isLandscape()) {
            NxpUnregisterNexonDialogLandBinding binding = NxpUnregisterNexonDialogLandBinding.inflate(getActivity().getLayoutInflater());
            root = binding.getRoot();
            title = binding.alertDialogTitle;
            header = binding.alertTextHeader;
            warning = binding.alertTextHeaderWarning;
            games = binding.alertPlayGameMessage;
            interval = binding.alertPlayGameDescriptionMessage;
            footer = binding.alertFooterMessage;
            list = binding.playGameList;
            positive = binding.alertBtnPositive;
            negative = binding.alertBtnNegative;
        } else {
            NxpUnregisterNexonDialogBinding binding = NxpUnregisterNexonDialogBinding.inflate(getActivity().getLayoutInflater());
            root = binding.getRoot();
            title = binding.alertDialogTitle;
            header = binding.alertTextHeader;
            warning = binding.alertTextHeaderWarning;
            games = binding.alertPlayGameMessage;
            interval = binding.alertPlayGameDescriptionMessage;
            footer = binding.alertFooterMessage;
            list = binding.playGameList;
            positive = binding.alertBtnPositive;
            negative = binding.alertBtnNegative;
        }
        title.setText(titleText);
        header.setText(headerText);
        warning.setText(headerWarningText);
        games.setText(currentPlayingGamesText);
        interval.setText(updateIntervalText);
        // The footer gets a spanned text so that part of it can be bold.
        footer.setText(highlighted(footerText, footerHighlightedText));
        // A new combined list, mobile games first and then PC games, which sets the display order;
        // neither field is changed.
        List<NXPUserServiceInfo> allGames = new ArrayList<>(playList);
        allGames.addAll(pcPlayList);
        // The default LinearLayoutManager is vertical, one game per row.
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(new GameListAdapter(allGames));
        positive.setText(positiveText);
        // The lambda reads the listener field only when the button is clicked, so a listener set
        // after the view is built still runs; the button text, though, is fixed here.
        positive.setOnClickListener(v -> dismissAndRun(positiveListener, v));
        negative.setText(negativeText);
        negative.setOnClickListener(v -> dismissAndRun(negativeListener, v));
        return root;
    }

    @Override
    public void onBackPressed() {
        // Back counts as the negative choice, and its listener gets a null view.
        dismissAndRun(negativeListener, null);
    }

    private void dismissAndRun(View.OnClickListener listener, View view) {
        // The dialog is dismissed even when the listener is null, and the listener runs only after
        // dismiss has been called.
        dismiss();
        if (listener != null) {
            listener.onClick(view);
        }
    }

    /**
     * Bolds only the first match of highlightedText. For example, "Delete account now?" with
     * "Delete" bolds positions 0 to 6. Null text gives an empty result; a null or empty highlight,
     * or no match, leaves the text plain.
     */
    private static CharSequence highlighted(String text, String highlightedText) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        // An empty highlight is ruled out because indexOf("") returns 0 and would give an empty
        // span.
        int start = text == null || highlightedText == null || highlightedText.isEmpty() ? -1 : text.indexOf(highlightedText);
        if (start >= 0) {
            builder.setSpan(new StyleSpan(Typeface.BOLD), start, start + highlightedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * Each row is a bare TextView made in code; the adapter holds the combined list by reference.
     */
    private static class GameListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<NXPUserServiceInfo> games;

        GameListAdapter(List<NXPUserServiceInfo> games) {
            this.games = games;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // An anonymous subclass, because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        /**
         * Each row shows a bullet followed by the game's serviceTitle.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("· " + games.get(position).serviceTitle);
        }

        @Override
        public int getItemCount() {
            // One row per game in the combined mobile and PC list.
            return games.size();
        }
    }
}
