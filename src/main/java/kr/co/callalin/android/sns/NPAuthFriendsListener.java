package kr.co.callalin.android.sns;

import java.util.ArrayList;

/** A page of a provider's friends; hasNext tells whether another page follows. */
public interface NPAuthFriendsListener {
    void onResult(int code, String detail, boolean hasNext, ArrayList<NPAuthUser> friends);
}
