package kr.co.callalin.npaccount.sns.result.model;

import java.util.List;

import kr.co.callalin.npaccount.games.result.model.NXPGameMetaInfo;

/** A Kakao friend who plays the game, with the game meta info the friend set. */
public class NXPKakaoFriendInfo extends NXPKakaoUserInfo {
    public List<NXPGameMetaInfo> metaList;
}
