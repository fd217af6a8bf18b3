/*
 * Builds the account-change screen: a title and a link-account description chosen by login type, a
 * terms and privacy link, a login-history button and a grid of membership login options. Back,
 * close, login-history and grid-item clicks all pass through one internal listener, which routes
 * them by view id to three listeners the caller supplies. The grid adapter is built from
 * membershipList, so setMembershipList has to run before the first updateMembershipUI. Later
 * updateMembershipUI calls only resize and refresh the grid.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXPConstraintLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuOnClickListener;
import kr.co.callalin.toy.android.ui.auth.adapter.NXPLoginViewAdapter;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;
import kr.co.callalin.toy.android.ui.auth.view.NXPTermsPrivacyPolicyView;

/**
 *  Account Menu 계정 변경뷰
 */
public class NXPAccountMenuChangeView extends NXPConstraintLayout implements NXPAccountMenuOnClickListener {

	private TextView accountMenuLinkAccountDesc;
	private ImageButton btnLoginHistory;
	/**
	 * Caller-supplied targets for routed clicks; buttonClickListener receives every click that is
	 * neither close nor login history, including the back button and grid items.
	 */
	private View.OnClickListener buttonClickListener, closeButtonClickListener, loginHistoryClickListener;
	private ImageView loginTitleImageView;
	private List<Integer> membershipList;

	public NXPAccountMenuChangeView(Context context) {
		super(context);
	}

	public NXPAccountMenuChangeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initView() {
		loginTitleImageView = findViewById(R.id.account_menu_selector_title_image);
		accountMenuLinkAccountDesc = findViewById(R.id.account_menu_link_account_desc);

		View backBtn = findViewById(R.id.backBtn);
		if (backBtn != null)
			backBtn.setOnClickListener(onSwallowClickListener);

		View closeBtn = findViewById(R.id.closeBtn);
		if (closeBtn != null)
			closeBtn.setOnClickListener(onSwallowClickListener);

		btnLoginHistory = findViewById(R.id.btnLoginHistory);
		if (btnLoginHistory != null)
			btnLoginHistory.setOnClickListener(onSwallowClickListener);
	}

	@Override
	public void setOnClickListener(View.OnClickListener onClickListener) {
		buttonClickListener = onClickListener;
	}

	@Override
	public void setCloseButtonClickListener(View.OnClickListener onClickListener) {
		closeButtonClickListener = onClickListener;
	}

	public void setLoginHistoryClickListener(View.OnClickListener onClickListener) {
		loginHistoryClickListener = onClickListener;
	}

	/**
	 * Only a guest login gets the guest wording. Game Center and every other type share the common
	 * text, so the first branch gives the same result as the fallback.
	 */
	public void setAccountDescription(int loginType) {
		NXToyLocaleManager nxLocaleManager = NXToyLocaleManager.getInstance(getContext());
		String linkAccountDesc;

		TextView titleTextView = findViewById(R.id.title);
		if (titleTextView != null) {
			titleTextView.setText(nxLocaleManager.getString(R.string.npres_account_menu_title));
		}

		if (loginType == NPAccount.LoginTypeGameCenter)
			linkAccountDesc = nxLocaleManager.getString(R.string.npres_account_menu_link_account_common);
		else if (loginType == NPAccount.LoginTypeGuest)
			linkAccountDesc = nxLocaleManager.getString(R.string.npres_account_menu_link_account_guest);
		else
			linkAccountDesc = nxLocaleManager.getString(R.string.npres_account_menu_link_account_common);

		accountMenuLinkAccountDesc.setText(linkAccountDesc);
	}

	/**
	 * The link text is recoloured black before the layout is shown. The caller's listener goes to
	 * the terms view itself, not through this view's click dispatch.
	 */
	public void setTermsAndPrivacyPolicy(View.OnClickListener onClickListener) {
		NXPTermsPrivacyPolicyView termsPrivacyLayout = findViewById(R.id.account_menu_change_terms_policy_layout);
		TextView tvTermsPrivacy = termsPrivacyLayout.findViewById(R.id.tvTermsAndPrivacyPolicyLink);
		tvTermsPrivacy.setTextColor(Color.BLACK);
		tvTermsPrivacy.setLinkTextColor(Color.BLACK);
		termsPrivacyLayout.setButtonClickListener(onClickListener);
		termsPrivacyLayout.show();
	}

	public void setTitleImageVisibility(int visibility) {
		if (loginTitleImageView != null) {
			loginTitleImageView.setVisibility(visibility);
		}
	}

	public void setMembershipList(List<Integer> membershipList){
		ToyLog.d("setMembershipList :" + membershipList);

		if(membershipList == null)
			ToyLog.d("membershipList is null");

		// A null argument becomes a new empty list, so the adapter built in updateMembershipUI
		// receives a list rather than null.
		this.membershipList = membershipList == null ? new ArrayList<>() : membershipList;
	}

	/**
	 * The left anchor is cleared so it no longer pins the button to the parent's left, and the
	 * right edge is pinned to the parent. setLayoutParams is called again so the changed
	 * constraints take effect.
	 */
	public void setLoginHistoryButtonToRight() {
		if (btnLoginHistory == null) {
			return;
		}

		ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) btnLoginHistory.getLayoutParams();
		layoutParams.leftToLeft = ConstraintLayout.LayoutParams.UNSET;
		layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
		btnLoginHistory.setLayoutParams(layoutParams);
	}

	public void updateMembershipUI(Context context) {
		RecyclerView recyclerView = findViewById(R.id.midContainer);

		// The span count changes only when the RecyclerView already has a GridLayoutManager. For
		// example, portrait gives one column and landscape two.
		if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
			// 현재 orientation을 기반으로 적절한 spanCount 설정
			int spanCount = NPLoginUIUtil.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT ? 1 : 2;
			((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(spanCount);
		}

		// The adapter and the spacing decoration are created only on the first call. Adding the
		// decoration on every call would stack extra spacing, so later calls only tell the
		// existing adapter to redraw.
		if (recyclerView.getAdapter() == null) {
			NXPLoginViewAdapter loginViewAdapter = new NXPLoginViewAdapter(membershipList, onSwallowClickListener);
			NXPLoginViewAdapter.GridSpacingItemDecoration itemDecoration = new NXPLoginViewAdapter.GridSpacingItemDecoration(context);
			recyclerView.setAdapter(loginViewAdapter);
			recyclerView.addItemDecoration(itemDecoration);
		} else {
			recyclerView.getAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * Routes clicks by view id: closeBtn goes to closeButtonClickListener and btnLoginHistory to
	 * loginHistoryClickListener. Anything else, such as backBtn or a grid item, goes to
	 * buttonClickListener, whose handler must tell these apart by id.
	 */
	private NXClickListener onSwallowClickListener = new NXClickListener() {
		@Override
		protected void onSwallowClick(View v) {
			int viewID = v.getId();

			if (viewID == R.id.closeBtn)
				closeButtonClickListener.onClick(v);
			else if (viewID == R.id.btnLoginHistory)
				loginHistoryClickListener.onClick(v);
			else 
				buttonClickListener.onClick(v);
		}
	};
}
