package kr.co.callalin.npaccount.eve;

/**
 * <p>
 *     위저드에서 처리하는 요청을 위한 게임서버정보 클래스입니다.<br>
 *     {@link NXPEveInfo#eveCommandInfo}로 사용됩니다.<br>
 * </p>
 */
public class NXPEveCommandInfo {
    /**
     * {@link NXPEveCommandInfo}의 생성자
     * @param gameServerID 게임 서버 아이디
     * @param gameUserID 게임 유저 아이디
     * @param gameCharacterID 게임 캐릭터 아이디
     */
    @Deprecated
    public NXPEveCommandInfo(String gameServerID, String gameUserID, String gameCharacterID) {
        this.gameServerID = gameServerID;
        this.gameUserID = gameUserID;
        this.gameCharacterID = gameCharacterID;
    }

    /**
     * The fields have no setters, so an instance keeps the IDs it was built with. The two-argument
     * NXPEveInfo.Builder passes empty strings for all three.
     */
    private String gameServerID;
    private String gameUserID;
    private String gameCharacterID;

    /**
     * @return 게임서버 아이디
     */
    public String getGameServerID() {
        return gameServerID;
    }

    /**
     * @return 게임유저 아이디
     */
    public String getGameUserID() {
        return gameUserID;
    }

    /**
     * @return 게임캐릭터 아이디
     */
    public String getGameCharacterID() {
        return gameCharacterID;
    }

    /**
     * @return {@link NXPEveCommandInfo}를 문자열 형태로 반환<br>
     */
    @Override
    public String toString() {
        // All three IDs are written out as-is. NXPEveInfo.toString embeds this text, so logging
        // either object logs these IDs.
        return "NXPEveCommandInfo { gameServerID:" + gameServerID
                + ", gameUserID:" + gameUserID
                + ",gameCharacterID:" + gameCharacterID + " }";
    }
}
