/*
 * Builds the Play Now account-menu screen: a localized title, a description whose "Play Now"
 * phrase is bolded, and a link-account button. It then sets the spacing and height of its sections
 * for the current orientation. Close clicks reach closeButtonClickListener and link-account clicks
 * reach buttonClickListener through one id-based dispatcher, and the back button is hidden.
 * initView applies the orientation layout once, and onConfigurationChanged(Context) reapplies it
 * whenever it is called.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuOnClickListener;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;

/**
 * Account Menu playnow 뷰 
 */
public class NXPAccountMenuPlayNowView extends NXPLinearLayout implements NXPAccountMenuOnClickListener {

	private View.OnClickListener buttonClickListener, closeButtonClickListener;
	private NXToyLocaleManager localeManager;

	public NXPAccountMenuPlayNowView(Context context) {
		// The one-argument constructor delegates here, so both paths obtain the locale manager.
		this(context, null);
	}

	public NXPAccountMenuPlayNowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The locale manager is fetched once, through the context-taking getInstance, and initView
		// uses it for every string.
		localeManager = NXToyLocaleManager.getInstance(context);
	}

	@Override
	protected void initView() {
		View backBtn = findViewById(R.id.backBtn);
		if (backBtn != null)
			backBtn.setVisibility(View.INVISIBLE);

		View closeBtn = findViewById(R.id.closeBtn);
		if (closeBtn != null)
			closeBtn.setOnClickListener(onSwallowClickListener);

		TextView titleTextView = findViewById(R.id.title);
		String titleString = localeManager.getString(R.string.npres_account_menu_title);
		// An empty localized title leaves the title text as it was.
		if (NXStringUtil.isNotEmpty(titleString) && titleTextView != null) {
			titleTextView.setText(titleString);
		}

		TextView playnowDescTextView = findViewById(R.id.account_menu_play_now_description);
		// The phrase is formatted in, then searched for so exactly its characters are bolded. The
		// span end is start plus length because setSpan's end is exclusive. Example: "Try Play
		// Now" bolds 4 to 12. If the localized text has no placeholder, the phrase is not found
		// and the text stays plain.
		String desc = String.format(localeManager.getString(R.string.npres_account_menu_play_now_description), "Play Now");
		String boldText = "Play Now";
		int boldTextStart = desc.indexOf(boldText);
		SpannableString sb = new SpannableString(desc);
		if (boldTextStart >= 0)
			sb.setSpan(new StyleSpan(Typeface.BOLD), boldTextStart, boldTextStart + boldText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		if (NXStringUtil.isNotEmpty(sb) && playnowDescTextView != null) {
			playnowDescTextView.setText(sb);
		}

		Button btnChangeLoginAccount = findViewById(R.id.account_menu_playnow_change_account);
		if (btnChangeLoginAccount != null) {
			btnChangeLoginAccount.setText(localeManager.getString(R.string.npres_account_menu_link_account_btn));
			btnChangeLoginAccount.setOnClickListener(onSwallowClickListener);
		}
		// Applies the orientation-specific margin and height once at setup.
		onConfigurationChanged(getContext());
	}

	@Override
	public void setOnClickListener(View.OnClickListener onClickListener) {
		buttonClickListener = onClickListener;
	}

	@Override
	public void setCloseButtonClickListener(View.OnClickListener onClickListener) {
		closeButtonClickListener = onClickListener;
	}

	/**
	 * Any orientation other than portrait, including an undefined one, gets the landscape layout.
	 */
	public void onConfigurationChanged(Context context) {
		int orientation = NPLoginUIUtil.getOrientation(context);

		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			setPortraitLayout();
		} else {
			setLandscapeLayout();
		}
	}

	/**
	 * In portrait, the top separator gets the portrait bottom margin and the contents section
	 * wraps its content. Params are set back so the change is applied, and a section absent from
	 * the layout is skipped.
	 */
	private void setPortraitLayout() {
		LinearLayout topSeparatorLinearLayout = findViewById(R.id.account_menu_top_separator);
		if (topSeparatorLinearLayout != null) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topSeparatorLinearLayout.getLayoutParams();
			layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.account_menu_play_now_layout_title_margin_bottom_portrait);
			topSeparatorLinearLayout.setLayoutParams(layoutParams);
		}

		LinearLayout playnowContentsLinearLayout = findViewById(R.id.account_menu_play_now_contents_layout);
		if (playnowContentsLinearLayout != null) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) playnowContentsLinearLayout.getLayoutParams();
			layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			playnowContentsLinearLayout.setLayoutParams(layoutParams);
		}
	}

	/**
	 * In landscape, the separator gets the landscape bottom margin and the contents section fills
	 * the parent's height.
	 */
	private void setLandscapeLayout() {
		LinearLayout topSeparatorLinearLayout = findViewById(R.id.account_menu_top_separator);
		if (topSeparatorLinearLayout != null) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topSeparatorLinearLayout.getLayoutParams();
			layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.account_menu_play_now_layout_title_margin_bottom_landscape);
			topSeparatorLinearLayout.setLayoutParams(layoutParams);
		}

		LinearLayout playnowContentsLinearLayout = findViewById(R.id.account_menu_play_now_contents_layout);
		if (playnowContentsLinearLayout != null) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) playnowContentsLinearLayout.getLayoutParams();
			layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
			playnowContentsLinearLayout.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Close clicks go to closeButtonClickListener. The link-account button, the only other view
	 * registered here, goes to buttonClickListener.
	 */
	private final NXClickListener onSwallowClickListener = new NXClickListener() {
		@Override
		protected void onSwallowClick(View v) {
			int viewID = v.getId();

			if (viewID == R.id.closeBtn)
				closeButtonClickListener.onClick(v);
			else
				buttonClickListener.onClick(v);
		}
	};

}
