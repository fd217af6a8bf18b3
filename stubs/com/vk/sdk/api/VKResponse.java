package com.vk.sdk.api;

import org.json.JSONObject;

/**
 * Stand-in for the VK SDK's API response (see com.vk.sdk.VKSdk): the answer's JSON.
 */
public class VKResponse {
    public JSONObject json;
}
