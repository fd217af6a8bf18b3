/*
 * Reads the current session from NXToySessionManager and checks it. It then either reports an
 * error code at once or shows a one-button alert whose dismissal reports the close code. Both
 * outcomes go through the same helper, which tolerates a null listener.
 */
package kr.co.callalin.npaccount.auth.playnow;

import android.app.Activity;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.auth.AuthErrorCode;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * PlayNow screens. showPlayNowCode shows the signed-in PlayNow account's code; the listener, if
 * any, hears PlayNowCodeGuidePageClosed once it is closed, or PlayNowLocalCredentialNotFound when
 * there is no PlayNow code to show.
 */
public class NXPPlayNowSelector {
    public void showPlayNowCode(Activity activity, NPListener listener) {
        NXToySession session = NXToySessionManager.getInstance().getSession();
        // Any one of three cases sends the not-found code: no session, a session of another login
        // type, or a code that is null or empty. For example, a session of another type fails the
        // type check even if it carries a code.
        if (session == null || session.getType() != NXToyLoginType.LoginTypePlayNow.getValue()
                || NXStringUtil.isNullOrEmpty(session.getNpaCode())) {
            dispatch(listener, AuthErrorCode.PlayNowLocalCredentialNotFound);
            return;
        }

        NXPAlertDialog dialog = new NXPAlertDialog.Builder(activity)
                .setMessage(session.getNpaCode())
                .setPositiveButton(activity.getString(R.string.confirm), null)
                .create();
        dialog.setTitle(activity.getString(R.string.nxp_play_now_code_title));
        // The result is sent on dismiss, not from the button, whose click listener is null. So the
        // listener hears from any dismissal, not only the confirm button.
        dialog.setOnDismissListener(d -> dispatch(listener, AuthErrorCode.PlayNowCodeGuidePageClosed));
        dialog.show();
    }

    private static void dispatch(NPListener listener, AuthErrorCode errorCode) {
        if (listener != null) {
            // The enum's value becomes the result code and its constant name the message, for
            // example "PlayNowCodeGuidePageClosed".
            listener.onResult(new NXToyResult(errorCode.value, errorCode.name()));
        }
    }
}
