/*
 * Wraps an inflated sign-in layout and looks up its children by id on each call, so every setter
 * needs the layout's views to be inflated first. A caller sets the membership list and then calls
 * updateMembershipUI. That call builds the login-button grid, with one column in portrait and two
 * otherwise. Each click passes the button's tag, as a string, to the login listener. The history
 * button's side of the top bar and the terms links are set on demand.
 */
package kr.co.callalin.toy.android.ui.auth.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.toy.android.ui.auth.adapter.NXPLoginViewAdapter;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;

/**
 * The sign-in selector (R.layout.nxp_login_select_view): title, description, one button per login type
 * (its tag is the login type), Arena's terms links, the login history and close buttons.
 */
public class NXPLoginSelectView extends LinearLayout {
    public interface NXPLoginButtonClickListener {
        void onClick(String loginTypeTag);
    }

    /**
     * Never null: setMembershipList replaces null with an empty list, so the adapter then shows
     * zero buttons.
     */
    private List<Integer> membershipList = new ArrayList<>();
    private NXPLoginButtonClickListener loginButtonClickListener;

    public NXPLoginSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleText(String text) {
        ((TextView) findViewById(R.id.title)).setText(text);
    }

    public void setTitleTextVisibility(int visibility) {
        findViewById(R.id.title).setVisibility(visibility);
    }

    public void setTitleImageVisibility(int visibility) {
        findViewById(R.id.loginSelectTitleImage).setVisibility(visibility);
    }

    public void setDescriptionText(String text) {
        ((TextView) findViewById(R.id.loginSelectDescription)).setText(text);
    }

    public void setTermsAndPrivacyPolicy(View.OnClickListener listener) {
        NXPTermsPrivacyPolicyView view = findViewById(R.id.account_menu_change_terms_policy_layout);
        view.setButtonClickListener(listener);
        view.show();
    }

    public void setMembershipList(List<Integer> membershipList) {
        // The list is kept by reference, and the adapter built later holds that same list.
        this.membershipList = membershipList == null ? new ArrayList<>() : membershipList;
    }

    /**
     * Call after setMembershipList. Each call builds a fresh layout manager and adapter, so
     * calling it again picks up a changed list or a new orientation.
     */
    public void updateMembershipUI(Activity activity) {
        RecyclerView recyclerView = findViewById(R.id.midContainer);
        // Any orientation other than portrait, including an undefined one, gets two columns.
        // Because the layout manager is set before the adapter, the adapter's own one-column
        // fallback never applies here.
        int spanCount = NPLoginUIUtil.getOrientation(activity) == Configuration.ORIENTATION_PORTRAIT ? 1 : 2;
        recyclerView.setLayoutManager(new GridLayoutManager(activity, spanCount));
        // The listener field is read at click time, so setting it after this call still takes
        // effect; while it is null, clicks do nothing.
        recyclerView.setAdapter(new NXPLoginViewAdapter(membershipList, v -> {
            if (loginButtonClickListener != null) {
                // The adapter sets the tag as an Integer, so a login type of 3 arrives as "3".
                loginButtonClickListener.onClick(String.valueOf(v.getTag()));
            }
        }));
    }

    public void setOnLoginButtonClickListener(NXPLoginButtonClickListener listener) {
        loginButtonClickListener = listener;
    }

    public void setOnCloseButtonClickListener(View.OnClickListener listener) {
        findViewById(R.id.closeBtn).setOnClickListener(listener);
    }

    /** Moves the login history button from the left end of the top bar to the right end. */
    public void setLoginHistoryButtonToRight() {
        View historyButton = findViewById(R.id.btnLoginHistory);
        // The button's parent must be a LinearLayout, or the cast throws.
        LinearLayout bar = (LinearLayout) historyButton.getParent();
        // Removing and re-adding puts the button at the last index, the right end of a horizontal
        // bar; a second call leaves it there.
        bar.removeView(historyButton);
        bar.addView(historyButton);
    }

    public void setOnHistoryRequestClickListener(View.OnClickListener listener) {
        findViewById(R.id.btnLoginHistory).setOnClickListener(listener);
    }
}
