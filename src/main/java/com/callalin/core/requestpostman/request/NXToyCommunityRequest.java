package com.callalin.core.requestpostman.request;

import com.callalin.core.android.NXPApplicationConfigInterface.ServerType;
import com.callalin.core.session.NXToySessionManager;

/**
 * A request to the community (forum) server: plain JSON both ways, sent with the session's
 * credential.
 */
public abstract class NXToyCommunityRequest extends NXToyRequest {
    protected NXToyCommunityRequest() {
        super(ServerType.Community, NXToySessionManager.getInstance().getAuthRequestCredential(), null, null);
    }
}
