/*
 * Shows a scrolling alert built from two inflated views: an outer alert view that holds a content
 * view with three text lines, a positive and a negative button, and a button that opens the
 * PlayNow code screen. Callers set the texts and click callbacks through the setters before the
 * dialog builds its view, because createView copies them into the content view only once. Both
 * buttons run their callback and then dismiss, and back press runs the negative callback.
 * Orientation changes are passed to both views so each can update its layout.
 */
package kr.co.callalin.toy.android.ui.dialog;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.auth.playnow.NXPPlayNowSelector;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.auth.view.NXPPlayNowCodeAlertContentView;
import kr.co.callalin.toy.android.ui.common.view.NXPPlayNowCodeAlertView;

/**
 * PlayNow 코드 안내 팝업
 */
public class NXPPlayNowCodeAlertDialog extends NPDialogBase {
    public static final String TAG = "NXPPlayNowCodeAlertDialog";

    private String positiveButtonText;
    private String negativeButtonText;
    private String line1Text;
    private String line2Text;
    private String line3Text;
    /**
     * Both callbacks are optional. When one is null, its button only dismisses the dialog.
     */
    private Runnable positiveButtonClickRunnable;
    private Runnable negativeButtonClickRunnable;

    private NXPPlayNowCodeAlertContentView contentView;
    private NXPPlayNowCodeAlertView alertView;

    /**
     * Only the default toy theme for the activity goes into the arguments. Texts and callbacks
     * live only in the fields.
     */
    public static NXPPlayNowCodeAlertDialog newInstance(Activity activity) {
        NXPPlayNowCodeAlertDialog dialog = new NXPPlayNowCodeAlertDialog();
        Bundle arguments = new Bundle();
        arguments.putInt("android:theme", getToyDefaultTheme(activity));
        dialog.setArguments(arguments);
        return dialog;
    }

    /**
     * Runs once, from createView, after both views are inflated. Setter calls made after this
     * point do not reach the views.
     */
    private void initView() {
        contentView.setShowPlayNowCodeButtonClickListener(() -> showPlayNowCode());
        contentView.setPositiveButtonText(positiveButtonText);
        contentView.setNegativeButtonText(negativeButtonText);
        // The callback runs first and dismiss always follows, so a click closes the dialog even
        // when no callback was set.
        contentView.setPositiveButtonClickListener(() -> {
            if (positiveButtonClickRunnable != null) {
                positiveButtonClickRunnable.run();
            }
            dismiss();
        });

        contentView.setNegativeButtonClickListener(() -> {
            if (negativeButtonClickRunnable != null) {
                negativeButtonClickRunnable.run();
            }
            dismiss();
        });
        contentView.setLine1Text(line1Text);
        contentView.setLine2Text(line2Text);
        contentView.setLine3Text(line3Text);

        // The content goes inside the alert's scroll view. The current orientation is applied here
        // because onConfigurationChanged only covers later changes.
        alertView.setScrollViewContents(contentView);
        updateLayoutParams(getResources().getConfiguration().orientation);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // Both views are inflated without attaching to the container. Only alertView is returned
        // as the dialog's root.
        alertView = (NXPPlayNowCodeAlertView) inflater.inflate(R.layout.nxp_play_now_code_alert_view, container, false);
        contentView = (NXPPlayNowCodeAlertContentView) inflater.inflate(R.layout.nxp_play_now_code_alert_content_view, container, false);
        initView();
        return alertView;
    }

    private void showPlayNowCode() {
        NXPPlayNowSelector selector = new NXPPlayNowSelector();
        selector.showPlayNowCode(getActivity(), null);
    }

    /**
     * The null checks cover an orientation change that arrives before createView has inflated the
     * views.
     */
    private void updateLayoutParams(int configurationOrientation) {
        if (alertView != null) {
            alertView.updateLayoutParams(configurationOrientation);
        }

        if (contentView != null) {
            contentView.updateLayoutParams(configurationOrientation);
        }
    }

    @Override
    public void onBackPressed() {
        // Back press counts as the negative choice. Unlike the negative button, it leaves closing
        // the dialog to the base class.
        if (negativeButtonClickRunnable != null) {
            negativeButtonClickRunnable.run();
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutParams(newConfig.orientation);
    }

    /**
     * Call this before the dialog is shown (see initView). Later calls change only the field.
     */
    public void setPositiveButton(String buttonText, Runnable clickRunnable) {
        positiveButtonText = buttonText;
        positiveButtonClickRunnable = clickRunnable;
    }

    public void setNegativeButton(String buttonText, Runnable clickRunnable) {
        negativeButtonText = buttonText;
        negativeButtonClickRunnable = clickRunnable;
    }

    public void setLine1Text(String line1Text) {
        this.line1Text = line1Text;
    }

    public void setLine2Text(String line2Text) {
        this.line2Text = line2Text;
    }

    public void setLine3Text(String line3Text) {
        this.line3Text = line3Text;
    }
}
