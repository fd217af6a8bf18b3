package kr.co.callalin.npaccount.listener;

import java.util.Map;

/**
 * What a base plate reports to the game: a recipe's meta (with the plate's group and the game's params),
 * the user's dismissal, or an error.
 */
public interface NPPlateListener {
    void onClick(String meta, int group, Map<String, Object> params);

    void onDismiss();

    void onError(int errorCode, String errorText);
}
