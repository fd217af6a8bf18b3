/*
 * Callback that receives the visible placements as an NXPGetVisibleEvePlacementsResult through
 * onResult.
 */
package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.auth.result.NXPGetVisibleEvePlacementsResult;

public interface NXPGetVisibleEvePlacementsListener {
    void onResult(NXPGetVisibleEvePlacementsResult result);
}
