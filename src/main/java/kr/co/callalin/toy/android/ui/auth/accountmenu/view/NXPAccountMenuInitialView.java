/*
 * Shows the first account-menu screen for the current login: a description with a bold part, a
 * login-type icon and one action button, all set by setLoginType. Guests get a bracketed bold
 * phrase and a link-account button. Other logins get their session display name in bold, plus a
 * sign-out button in the arena environment or a change-account button otherwise. Close clicks
 * reach closeButtonClickListener and action-button clicks reach buttonClickListener through one
 * id-based dispatcher. The back button is hidden.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuOnClickListener;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;

/**
 * Account Menu 초기뷰
 */
public class NXPAccountMenuInitialView extends NXPLinearLayout implements NXPAccountMenuOnClickListener {

	private ImageView loginTypeIcon;
	private TextView accountMenuDescription;
	private View.OnClickListener buttonClickListener, closeButtonClickListener;
	private NXToyLocaleManager localeManager;

	public NXPAccountMenuInitialView(Context context) {
		super(context);
	}

	public NXPAccountMenuInitialView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initView() {
		loginTypeIcon = findViewById(R.id.account_menu_current_login_type);
		accountMenuDescription = findViewById(R.id.account_menu_desc);

		// INVISIBLE hides the back button but still reserves its space in the layout.
		View backBtn = findViewById(R.id.backBtn);
		if (backBtn != null)
			backBtn.setVisibility(View.INVISIBLE);

		View closeBtn = findViewById(R.id.closeBtn);
		if (closeBtn != null)
			closeBtn.setOnClickListener(onSwallowClickListener);

	}

	@Override
	public void setOnClickListener(View.OnClickListener onClickListener) {
		buttonClickListener = onClickListener;
	}

	@Override
	public void setCloseButtonClickListener(View.OnClickListener onClickListener) {
		closeButtonClickListener = onClickListener;
	}

	public void setLoginType(int loginType) {
		TextView titleTextView = findViewById(R.id.title);
		if (titleTextView != null)
			titleTextView.setText(getLocaleString(R.string.npres_account_menu_title));

		if (accountMenuDescription != null) {
			SpannableString sb = null;

			// The guest text is the formatted description plus a guest line, and it is bolded from
			// the first '[' to the first ']' inclusive. Example: with '[' at 11 and ']' at 17,
			// indices 11 to 17 are bolded, brackets included. A missing bracket gives -1 and no
			// bold.
			if (loginType == NPAccount.LoginTypeGuest) {
				String desc = String.format(getLocaleString(R.string.npres_account_menu_desc), NPLoginUIUtil.getNameFromLoginType(loginType));

				desc += "\n" + getLocaleString(R.string.npres_account_menu_desc_guset);

				int boldTextStart = desc.indexOf("[");
				int boldTextEnd = desc.indexOf("]");

				sb = createBoldSpannableString(desc, boldTextStart, boldTextEnd);
			} else {
				NXToySession nxSession = NXToySessionManager.getInstance().getSession();
				String userName = nxSession.getDisplayName();
				// With an empty name, indexOf returns 0 and end is -1, so no span is set.
				if (userName == null)
					userName = "";
				String localUserName = NPLoginUIUtil.getUserNameAsLoginTypeText(NXToyLoginType.convertIntLoginTypeToEnumLoginType(nxSession.getType()), userName);

				// The display name is located inside the localized text, and the end index is its
				// last character, inclusive. Example: name "abc" found at index 5 gives end 7, and
				// the span covers 5 to 8. If the name is not found, start is -1 and no bold is
				// applied.
				int boldTextStart = localUserName.indexOf(userName);
				int boldTextEnd = userName.length() + boldTextStart - 1;

				sb = createBoldSpannableString(localUserName, boldTextStart, boldTextEnd);
			}

			accountMenuDescription.setText(sb);
		}
		
		// Only a positive resource id replaces the icon; otherwise the icon is left unchanged.
		int loginIcon = NPLoginUIUtil.loginIconType(loginType);
		if (loginIcon > 0)
			loginTypeIcon.setImageResource(loginIcon);

		Button btnGoRefChange = findViewById(R.id.account_menu_etc_link_account_btn);
		Button btnAccountTab = findViewById(R.id.account_menu_sign_out_btn);

		boolean changeAccountEnableCountry = NXToyCommonPreferenceController.getInstance().isAvailableGbArenaEnvironment();
		// In the arena environment a non-guest gets only the sign-out button, and the early return
		// leaves the link/change button unconfigured.
		if (btnAccountTab != null && changeAccountEnableCountry && loginType != NPAccount.LoginTypeGuest) {
			btnAccountTab.setText(getLocaleString(R.string.npres_auth_arena_account_menu_logout_button_text));
			btnAccountTab.setVisibility(View.VISIBLE);
			btnAccountTab.setOnClickListener(onSwallowClickListener);
			return;
		}

		if (btnGoRefChange != null) {
			// Guests get the link-account wording; every other login type gets the change-account
			// wording. Both buttons report to buttonClickListener.
			if (loginType == NPAccount.LoginTypeGuest) {
				btnGoRefChange.setText(getLocaleString(R.string.npres_account_menu_link_account_btn));
			} else {
				btnGoRefChange.setText(getLocaleString(R.string.npres_account_menu_change_account_btn));
			}
			btnGoRefChange.setVisibility(View.VISIBLE);
			btnGoRefChange.setOnClickListener(onSwallowClickListener);
		}
	}

	/**
	 * Fetches the locale manager on first use and reuses it afterwards.
	 */
	private String getLocaleString(int resourcesId) {
		if (localeManager == null)
			localeManager = NXToyLocaleManager.getInstance();
		return localeManager.getString(resourcesId);
	}

	/**
	 * boldTextEnd is inclusive, so the exclusive span end is boldTextEnd + 1. A negative index, or
	 * a start past the end, leaves the text unstyled.
	 */
	private SpannableString createBoldSpannableString(String source, int boldTextStart, int boldTextEnd) {
		SpannableString sb = new SpannableString(source);

		if (boldTextStart >= 0 && boldTextEnd >= 0 && boldTextStart <= boldTextEnd) {
			sb.setSpan(new StyleSpan(Typeface.BOLD), boldTextStart, boldTextEnd + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return sb;
	}

	/**
	 * Close clicks go to closeButtonClickListener. Every other click routed here, from the
	 * sign-out or link/change button, goes to buttonClickListener.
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
