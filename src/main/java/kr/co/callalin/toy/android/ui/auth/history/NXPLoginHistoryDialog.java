/*
 * Shows the signed-in user's sign-in history in a dialog built in code: an error line, a list that
 * takes the remaining height, and a close button. Once the view is in place, activityCreated sends
 * the history request. The callback either shows the server's error text and code, or turns each
 * history entry into a row paired with the session's e-mail and installs a new list adapter. The
 * adapter's show-email link flips isEmailShown, a flag the dialog hands to that adapter.
 */
package kr.co.callalin.toy.android.ui.auth.history;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;
import com.callalin.platform.ui.auth.history.NXPLoginHistoryListAdapter;
import com.callalin.platform.ui.base.NUIClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.request.NXPGetLoginHistoryRequest;
import kr.co.callalin.npaccount.auth.result.NXPGetLoginHistoryResult;
import kr.co.callalin.npaccount.auth.result.model.NXPToyLoginHistory;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * The signed-in user's recent sign-ins (login type and time), from the server, in the login history list
 * (NXPLoginHistoryListAdapter), whose footer link shows or hides the account's e-mail; a close button.
 */
public class NXPLoginHistoryDialog extends NPDialogBase {
    /**
     * Argument key under which newInstance stores the alert type's enum name.
     */
    private static final String KEY_ALERT_TYPE = "alertType";
    /**
     * Created once per dialog and handed to the adapter; it starts false, with the e-mail hidden.
     */
    private final ObservableBoolean isEmailShown = new ObservableBoolean(false);
    private RecyclerView historyList;
    private TextView errorText;

    public static NXPLoginHistoryDialog newInstance(Activity activity, NXPLoginHistoryAlertType alertType) {
        NXPLoginHistoryDialog dialog = new NXPLoginHistoryDialog();
        Bundle args = new Bundle();
        // Same literal as NPDialogBase's theme key, which onCreate reads back to style the dialog.
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putString(KEY_ALERT_TYPE, alertType.name());
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View createView() {
        Activity activity = getActivity();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        errorText = new TextView(activity);
        errorText.setVisibility(View.GONE);
        historyList = new RecyclerView(activity);
        historyList.setLayoutManager(new LinearLayoutManager(activity));
        Button close = new Button(activity);
        close.setText(NXToyLocaleManager.getInstance(activity).getString(R.string.confirm));
        close.setOnClickListener(v -> dismiss());
        root.addView(errorText);
        // A height of 0 with weight 1 gives the list all the height left after the error text and
        // the close button.
        root.addView(historyList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(close);
        return root;
    }

    @Override
    protected void activityCreated() {
        NXToyRequestPostman.getInstance().postRequest(new NXPGetLoginHistoryRequest(), result -> {
            // The answer may arrive after the fragment is detached or before a view exists.
            // Returning here keeps the code below, including getResources, which needs an attached
            // fragment, from running.
            if (historyList == null || !isAdded()) {
                return;
            }
            // A non-success code, or a result that is not an NXPGetLoginHistoryResult, shows the
            // error. For example, an errorText of "Timeout" with code 5 is shown as "Timeout (5)".
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode() || !(result instanceof NXPGetLoginHistoryResult)) {
                errorText.setText(result.errorText + " (" + result.errorCode + ")");
                errorText.setVisibility(View.VISIBLE);
                return;
            }
            List<NXPGetLoginHistoryResult.Entry> entries = ((NXPGetLoginHistoryResult) result).result.history;
            // no sign-in gives the list's empty row
            List<NXPToyLoginHistory> rows = entries == null || entries.isEmpty() ? null : new ArrayList<>();
            // The same session e-mail is put on every row; each entry supplies only a time and a
            // login type.
            String email = NXToySessionManager.getInstance().getSession().getEmailId();
            if (rows != null) {
                for (NXPGetLoginHistoryResult.Entry entry : entries) {
                    // Each row holds exactly one login type, wrapped in an immutable single-item
                    // list.
                    rows.add(new NXPToyLoginHistory(entry.time, email, Collections.singletonList(entry.loginType)));
                }
            }
            // The orientation is read once, here, into a new ObservableInt, so a later rotation
            // does not update the value this adapter was given.
            NXPLoginHistoryListAdapter adapter = new NXPLoginHistoryListAdapter(getActivity(), rows,
                    new ObservableInt(getResources().getConfiguration().orientation), isEmailShown);
            adapter.setOnSwallowClickShowEmailListener(new NUIClickListener() {
                @Override
                protected void onSwallowClick(View v) {
                    // Each tap inverts the flag, from hidden to shown or from shown to hidden.
                    isEmailShown.set(!isEmailShown.get());
                }
            });
            historyList.setAdapter(adapter);
        });
    }
}
