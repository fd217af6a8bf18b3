package kr.co.callalin.npaccount.plate;

import android.app.Activity;

import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import kr.co.callalin.npaccount.auth.result.model.NXToyPlateInfo;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.sns.NXPKakaoSocialManager;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The screens that base plate recipes of the SDK's own open.
 */
public class NXToyPlateManager {
    private static final NXToyPlateManager instance = new NXToyPlateManager();

    public static NXToyPlateManager getInstance() {
        return instance;
    }

    /** The account deletion of the signed-in user (NXToyAuthManager.deleteAccount). */
    public void showNexonUnregister(Activity activity, String title, NPListener listener) {
        NXToyAuthManager.getInstance().deleteAccount(activity, listener);
    }

    /** The Kakao settings of the connected Kakao account. */
    public void showKakaoAccountSettings(Activity activity) {
        NXPKakaoSocialManager.getInstance().showKakaoMessageSettings(activity, result -> { });
    }

    /** The game's information page (its rating among it), the recipe's meta as its query. */
    public void showGameInfo(Activity activity, NXToyPlateInfo plateInfo) {
        NXBoardManager.getInstance().showPage(activity, "game-info", plateInfo.title, plateInfo.meta, null);
    }
}
