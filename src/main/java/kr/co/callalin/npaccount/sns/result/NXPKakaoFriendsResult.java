/*
 * Result type for a list of friends: ResultSet holds the friends, a total count and whether more
 * follow.
 */
package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.sns.result.model.NXPKakaoFriendInfo;

/** The Kakao friends who play the game, with their game meta info. */
public class NXPKakaoFriendsResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXPKakaoFriendsResult() {
    }

    public NXPKakaoFriendsResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    public NXPKakaoFriendsResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    /**
     * The only constructor here that also takes a request tag, passed on to NXToyResult.
     */
    public NXPKakaoFriendsResult(int errorCode, String errorText, String errorDetail, int requestTag) {
        super(errorCode, errorText, errorDetail, requestTag);
    }

    public static class ResultSet {
        /**
         * No initializer: friends stays null until the result is filled.
         */
        public List<NXPKakaoFriendInfo> friends;
        public int totalCount;
        public boolean hasNext;
    }
}
