package kr.co.callalin.toy.android.ui.auth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NXToyLocaleManager;

/**
 * Arena's terms-of-use and privacy links (R.id.tvTermsAndPrivacyPolicyLink and a second link); each link's
 * tag is its text, which the click listener reads to choose the page. Hidden until show().
 */
public class NXPTermsPrivacyPolicyView extends LinearLayout {
    public NXPTermsPrivacyPolicyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(getContext());
        TextView terms = findViewById(R.id.tvTermsAndPrivacyPolicyLink);
        String termsText = localeManager.getString(R.string.npres_auth_arena_terms_of_use_link);
        terms.setText(termsText);
        terms.setTag(termsText);
        terms.setOnClickListener(listener);
        TextView privacy = findViewById(R.id.tvPrivacyPolicyLink);
        String privacyText = localeManager.getString(R.string.npres_auth_arena_privacy_policy_link);
        privacy.setText(privacyText);
        privacy.setTag(privacyText);
        privacy.setOnClickListener(listener);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }
}
