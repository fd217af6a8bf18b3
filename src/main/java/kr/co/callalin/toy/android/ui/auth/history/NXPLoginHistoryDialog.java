package kr.co.callalin.toy.android.ui.auth.history;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.request.NXPGetLoginHistoryRequest;
import kr.co.callalin.npaccount.auth.result.NXPGetLoginHistoryResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;

/** The signed-in user's recent sign-ins (login type and time), from the server; a close button. */
public class NXPLoginHistoryDialog extends NPDialogBase {
    private static final String KEY_ALERT_TYPE = "alertType";
    private LinearLayout historyList;

    public static NXPLoginHistoryDialog newInstance(Activity activity, NXPLoginHistoryAlertType alertType) {
        NXPLoginHistoryDialog dialog = new NXPLoginHistoryDialog();
        Bundle args = new Bundle();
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
        historyList = new LinearLayout(activity);
        historyList.setOrientation(LinearLayout.VERTICAL);
        Button close = new Button(activity);
        close.setText(NXToyLocaleManager.getInstance(activity).getString(R.string.confirm));
        close.setOnClickListener(v -> dismiss());
        root.addView(historyList);
        root.addView(close);
        return root;
    }

    @Override
    protected void activityCreated() {
        NXToyRequestPostman.getInstance().postRequest(new NXPGetLoginHistoryRequest(), result -> {
            if (historyList == null) {
                return;
            }
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode() || !(result instanceof NXPGetLoginHistoryResult)) {
                addLine(result.errorText + " (" + result.errorCode + ")");
                return;
            }
            NXPGetLoginHistoryResult history = (NXPGetLoginHistoryResult) result;
            if (history.result.history != null) {
                for (NXPGetLoginHistoryResult.Entry entry : history.result.history) {
                    addLine(entry.time + "  " + NPLoginUIUtil.getNameFromLoginType(entry.loginType));
                }
            }
        });
    }

    private void addLine(String text) {
        TextView line = new TextView(historyList.getContext());
        line.setText(text);
        historyList.addView(line);
    }
}
