/*
 * Callback with two outcomes: a community id, or error code, text and detail.
 */
package kr.co.callalin.npaccount.listener;

public interface NXPGetCommunityIdListener {
    void onSuccess(long communityId);

    void onFailure(int errorCode, String errorText, String errorDetail);
}
