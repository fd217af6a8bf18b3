package kr.co.callalin.android.sns.nxcom;

import android.app.Activity;

import kr.co.callalin.android.sns.NPAuthListener;

/**
 * What the Nexon.com sign-in dialog leaves to its host: sign-up (simple or normal, which give the new id,
 * and for the simple one the Base64 password, in "key_nexon_id" / "base64EncodedPassword") and the id and
 * password searches.
 */
public interface NXPNexonComEventDelegate {
    void onSimpleSignUp(Activity activity, NPAuthListener listener);

    void onSignUpNXCom(Activity activity, NPAuthListener listener);

    void onSearchID(Activity activity);

    void onSearchPassword(Activity activity);
}
