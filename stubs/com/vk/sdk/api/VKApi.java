package com.vk.sdk.api;

/**
 * Stand-in for the VK SDK's API methods (see com.vk.sdk.VKSdk), as far as used: users.get.
 */
public final class VKApi {
    private VKApi() {
    }

    public static Users users() {
        return new Users();
    }

    public static final class Users {
        public VKRequest get(VKParameters parameters) {
            return new VKRequest("users.get", parameters);
        }
    }
}
