package com.vk.sdk.api;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKAccessToken;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Stand-in for the VK SDK's API request (see com.vk.sdk.VKSdk): GET {base}/{method}?params&access_token on
 * a worker thread, the answer (or its "error") handed to the listener on the main thread. The base is
 * the system property vk.api.baseURL, else VK's API.
 */
public class VKRequest {
    private final String method;
    private final VKParameters parameters;

    VKRequest(String method, VKParameters parameters) {
        this.method = method;
        this.parameters = parameters;
    }

    public abstract static class VKRequestListener {
        public void onComplete(VKResponse response) {
        }

        public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
        }

        public void onError(VKError error) {
        }
    }

    public void executeWithListener(VKRequestListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                // Only the given parameters and the token are sent here; the VK SDK also adds its
                // API version parameter to each request.
                Uri.Builder uri = Uri.parse(System.getProperty("vk.api.baseURL", "https://api.vk.com/method/") + method).buildUpon();
                for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                    uri.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
                VKAccessToken token = VKAccessToken.currentToken();
                if (token != null) {
                    uri.appendQueryParameter("access_token", token.accessToken);
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
                try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    in.transferTo(body);
                    JSONObject json = new JSONObject(body.toString("UTF-8"));
                    JSONObject error = json.optJSONObject("error");
                    if (error != null) {
                        VKError vkError = new VKError(VKError.VK_API_ERROR);
                        // In this stub, error_msg goes on the outer error and apiError gets only
                        // the code; the VK SDK puts the code and error_msg on apiError.
                        vkError.apiError = new VKError(error.optInt("error_code"));
                        vkError.errorMessage = error.optString("error_msg");
                        main.post(() -> listener.onError(vkError));
                    } else {
                        VKResponse response = new VKResponse();
                        response.json = json;
                        main.post(() -> listener.onComplete(response));
                    }
                }
            } catch (Exception e) {
                VKError vkError = new VKError(VKError.VK_API_ERROR);
                vkError.errorMessage = e.toString();
                main.post(() -> listener.onError(vkError));
            }
        }).start();
    }
}
