package com.vk.sdk;

/**
 * Stand-in for the VK SDK's access token (see VKSdk): the signed-in VK user's token, id and email.
 */
public class VKAccessToken {
    static VKAccessToken current;

    public final String accessToken;
    public final String userId;
    public final String email;

    VKAccessToken(String accessToken, String userId, String email) {
        this.accessToken = accessToken;
        this.userId = userId;
        this.email = email;
    }

    public static VKAccessToken currentToken() {
        return current;
    }
}
