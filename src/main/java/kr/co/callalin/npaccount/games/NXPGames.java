/*
 * Forwards the game server code to the platform's Games singleton and sends the two meta-info
 * requests through NXToyRequestPostman. setMetaInfo passes the postman's result unchanged to an
 * optional listener. getMetaInfoListByNpsns always hands its listener an
 * NXPGameMetaInfoListResult.
 */
package kr.co.callalin.npaccount.games;

import android.app.Activity;
import android.content.Context;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.platform.games.Games;

import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.games.request.NXPGetMetaInfoListByNpsnsRequest;
import kr.co.callalin.npaccount.games.request.NXPSetMetaInfoRequest;
import kr.co.callalin.npaccount.games.result.NXPGameMetaInfoListResult;
import kr.co.callalin.npaccount.listener.NXPGameMetaInfoListListener;
import kr.co.callalin.npaccount.listener.NXPGameMetaInfoListener;

/**
 * The game's identifiers as the legacy SDK reaches them (they are kept in {@link Games}), and the
 * accounts' game meta info on the toy server.
 */
public class NXPGames {
    /**
     * The instance is built eagerly when the class loads, so getInstance needs no lock.
     */
    private static final NXPGames instance = new NXPGames();

    public static NXPGames getInstance() {
        return instance;
    }

    public void setGameServerCode(String gameServerCode) {
        Games.getInstance().setGameServerCode(gameServerCode);
    }

    public void setMetaInfo(Activity activity, String key, String value, Map<String, String> publicFlags, NXPGameMetaInfoListener listener) {
        NXToyRequestPostman.getInstance().postRequest(new NXPSetMetaInfoRequest(key, value, publicFlags), result -> {
            // The listener is optional here; with a null listener the result is dropped.
            if (listener != null) {
                listener.onResult(result);
            }
        });
    }

    public void getMetaInfoListByNpsns(Context context, List<String> npsns, NXPGameMetaInfoListListener listener) {
        // A result of another class, such as an error answer, is rebuilt by copy so the listener's
        // type holds. Its result.contents is then null.
        NXToyRequestPostman.getInstance().postRequest(new NXPGetMetaInfoListByNpsnsRequest(npsns),
                result -> listener.onResult(result instanceof NXPGameMetaInfoListResult ? (NXPGameMetaInfoListResult) result
                        : copy(result)));
    }

    /**
     * Carries over only the three error fields. For example, an answer with errorCode 5 becomes a
     * list result with errorCode 5, its text and detail, and an empty ResultSet.
     */
    private static NXPGameMetaInfoListResult copy(com.callalin.core.requestpostman.result.NXToyResult result) {
        NXPGameMetaInfoListResult listResult = new NXPGameMetaInfoListResult();
        listResult.errorCode = result.errorCode;
        listResult.errorText = result.errorText;
        listResult.errorDetail = result.errorDetail;
        return listResult;
    }
}
