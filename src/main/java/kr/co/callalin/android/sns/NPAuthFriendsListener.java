package kr.co.callalin.android.sns;

import java.util.ArrayList;

/**
 * A page of the signed-in user's friends on a provider; hasNext tells whether another page follows.
 */
public interface NPAuthFriendsListener {
    void onResult(int errorCode, String errorText, boolean hasNext, ArrayList<NPAuthUser> friends);
}
