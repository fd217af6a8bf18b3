package kr.co.callalin.npaccount.games;

import com.callalin.platform.games.Games;

/**
 * The game's identifiers as the legacy SDK reaches them; they are kept in {@link Games}.
 */
public class NXPGames {
    private static final NXPGames instance = new NXPGames();

    public static NXPGames getInstance() {
        return instance;
    }

    public void setGameServerCode(String gameServerCode) {
        Games.getInstance().setGameServerCode(gameServerCode);
    }
}
