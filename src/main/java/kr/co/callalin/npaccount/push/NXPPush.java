/*
 * Push settings menu: opening it stores the exact-alarm choice, builds the shown rows from the
 * labels the option gives, and starts each box from the stored value; each tick is written at
 * once, and closing answers the listener.
 */
package kr.co.callalin.npaccount.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.toy.listener.NPListener;

/**
 * The push settings of this device: a switch per labelled setting (push, SMS, night push, e-mail), kept in the
 * "NXPPush" preferences with the exact-alarm choice. The listener gets a result when the menu closes.
 */
public class NXPPush {
    static final String PREFERENCES = "NXPPush";

    public static void showPushSettingDialog(Activity activity, NXPPushMenuOption option, NPListener listener) {
        SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
        // Written each time the menu opens, before the dialog shows.
        preferences.edit().putBoolean("useExactAlarm", option.useExactAlarm).apply();
        List<String> keys = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        String[][] settings = {{"push", option.pushLabelName}, {"sms", option.smsLabelName},
                {"nightPush", option.nightPushLabelName}, {"email", option.emailLabelName}};
        // A null or empty label drops its row; keys and labels are added together, so list index
        // matches dialog index. With only push and email labelled, keys are [push, email] and row
        // 1 writes "email".
        for (String[] setting : settings) {
            if (setting[1] != null && !setting[1].isEmpty()) {
                keys.add(setting[0]);
                labels.add(setting[1]);
            }
        }
        boolean[] checked = new boolean[keys.size()];
        // A setting never stored starts unticked.
        for (int i = 0; i < checked.length; i++) checked[i] = preferences.getBoolean(keys.get(i), false);
        // There is no confirm button: each tick is saved as it happens, so closing the menu never
        // discards a change.
        new AlertDialog.Builder(activity).setTitle(option.title)
                .setMultiChoiceItems(labels.toArray(new String[0]), checked,
                        (dialog, which, isChecked) -> preferences.edit().putBoolean(keys.get(which), isChecked).apply())
                .setOnDismissListener(dialog -> {
                    // Every close answers errorCode 0, whether or not anything changed; a null
                    // listener is skipped.
                    if (listener != null) listener.onResult(new NXToyResult(0, "", ""));
                })
                .show();
    }
}
