/*
 * Picks the WebSocket session endpoint for the current environment. getEnvironment uses the
 * inherited default when no session-specific environment is stored, and getUrl maps that
 * environment to one of four URL prefixes.
 */
package kr.co.callalin.core.requestpostman.request;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.request.NXPServerURL;

public class NXPSessionURL extends NXPServerURL
{

    /**
     * Each prefix ends with an empty uuid query parameter, completed by appending a value.
     */
    public static final String LIVE_SESSION_URL = "wss://msession.example/ws/sdk/v1/connect?uuid=";
    public static final String QA_SESSION_URL = "wss://qa-msession.example/ws/sdk/v1/connect?uuid=";
    public static final String PRE_SESSION_URL = "wss://pre-msession.example/ws/sdk/v1/connect?uuid=";
    // AWS ALB와 열결 되어있음.
    public static final String ALPHA_SESSION_URL = "ws://alpha-session-api.example/ws/sdk/v1/connect?uuid=";

    /**
     * Static, so it is shared by every instance; while null, getEnvironment falls back to
     * getDefaultEnvironment().
     */
    private static Environment sessionServerEvn;

    @NonNull
    @Override
    public Environment getEnvironment()
    {
        return sessionServerEvn == null ? getDefaultEnvironment() : sessionServerEvn;
    }

    @NonNull
    @Override
    public String getUrl()
    {
        switch(getEnvironment())
        {
            case Live:
                return LIVE_SESSION_URL;
            case QA:
                return QA_SESSION_URL;
            case Pre:
                return PRE_SESSION_URL;
            case Alpha:
                return ALPHA_SESSION_URL;
            // Any environment not listed above resolves to the live URL.
            default:
                return LIVE_SESSION_URL;
        }
    }
}
