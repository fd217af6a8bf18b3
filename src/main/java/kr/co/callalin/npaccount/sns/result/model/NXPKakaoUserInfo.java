package kr.co.callalin.npaccount.sns.result.model;

/** A Kakao user and the game account (npsn, guid) linked to it. */
public class NXPKakaoUserInfo {
    public String guid;
    public long npsn;
    public String playerId;
    public String memberKey;
    public String nickname;
    public String profileImageUrl;
    public String thumbnailImageUrl;
    public boolean isAllowedMessage;
    public int remainingInviteCount;
    public int remainingGroupMessageCount;
    public String accessToken;
}
