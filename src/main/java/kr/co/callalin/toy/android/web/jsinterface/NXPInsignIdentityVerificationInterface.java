/*
 * Bridges a web page shown in a dialog to native code. The page calls successInsignService or
 * failInsignService with a Base64 string that decodes to JSON whose "parameter" object may hold a
 * "callback" function name and a "result" object. Each entry point first answers the page by
 * evaluating that callback with a Base64-encoded JSON response, then reads the result and hands it
 * to interfaceCallback. getParameterString runs first on both paths, the other helpers work on its
 * output, and each helper returns an empty string when its input does not parse as a JSON object.
 */
package kr.co.callalin.toy.android.web.jsinterface;

import android.app.Activity;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.google.gson.JsonObject;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.mdev.android.web.jsinterface.NXPWebJavascriptInterface;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

public class NXPInsignIdentityVerificationInterface implements NXPWebJavascriptInterface {

    private final NXPWebDialog webDialog;
    private final NXToyLocaleManager localeManager;
    /**
     * Public and non-final, so it can be replaced after construction; both entry points call it
     * without a null check.
     */
    public InsignIdentityVerificationInterfaceCallback interfaceCallback;

    public interface InsignIdentityVerificationInterfaceCallback {
        void onSuccess(String result);
        void onFail(int code, String name, String message);
    }

    /**
     * Name under which this object is exposed to page scripts, returned by getName.
     */
    private static final String NAME = "ToyNative";
    private static final String FEATURE_TYPE = "featureType";
    private static final String PARAMETER = "parameter";
    private static final String CALLBACK = "callback";
    private static final String RESULT = "result";

    public NXPInsignIdentityVerificationInterface(Activity activity, NXPWebDialog webDialog, InsignIdentityVerificationInterfaceCallback interfaceCallback) {
        this.webDialog = webDialog;
        this.interfaceCallback = interfaceCallback;
        localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Takes the re-serialized "parameter" JSON and returns its "result" member serialized back to
     * a string, which the caller parses a second time.
     */
    private String getResultString(String parameterString) {
        JsonObject jsonObjectParameter = NXJsonUtil.fromJsonString(parameterString);
        if (jsonObjectParameter == null) {
            return "";
        }

        return NXJsonUtil.toDefaultJsonString(jsonObjectParameter.get(RESULT));
    }

    /**
     * Decodes the raw message the same way as the entry points and reads "featureType" from its
     * parameter object.
     */
    private String getFeatureType(String message) {
        String parameterString = getParameterString(message);
        JsonObject jsonObject = NXJsonUtil.fromJsonString(parameterString);
        if (jsonObject == null) {
            return "";
        }

        return NXJsonUtil.getStringFromJsonObject(jsonObject, FEATURE_TYPE);
    }

    /**
     * The message is Base64 text without line wraps; once decoded it is parsed as JSON. For
     * example, a decoded {"parameter":{"callback":"cb","result":{}}} yields the string
     * {"callback":"cb","result":{}}.
     */
    private String getParameterString(String data) {
        String decodedData = NXStringUtil.base64DecodeStr(data, Base64.NO_WRAP);
        ToyLog.dd("[IIV] parseJavaScriptData. decodedData: " + decodedData);

        JsonObject jsonObject = NXJsonUtil.fromJsonString(decodedData);

        if (jsonObject == null) {
            return "";
        }

        return NXJsonUtil.toDefaultJsonString(jsonObject.get(PARAMETER));
    }

    /**
     * Returns the callback name exactly as the page sent it, and makeJavaScript inserts it as-is
     * as the function to call.
     */
    private String getCallbackString(String parameterString) {
        JsonObject jsonObject = NXJsonUtil.fromJsonString(parameterString);

        if (jsonObject == null) {
            return "";
        }

        return NXJsonUtil.getStringFromJsonObject(jsonObject, CALLBACK);
    }


    @JavascriptInterface
    public void successInsignService(String message) {
        ToyLog.dd("[IIV] onComplete");
        String parameterString = getParameterString(message);
        String callback = getCallbackString(parameterString);

        // The page is answered whenever it named a callback, whether or not a usable result
        // follows.
        if (NXStringUtil.isNotEmpty(callback)) {
            Map<String, Object> response = createResponse(0, "", "");
            String javaScript = makeJavaScript(callback, NXJsonUtil.toJsonString(response));
            webDialog.evaluateJavascript(javaScript);
        }

        String resultString = getResultString(parameterString);
        JsonObject jsonObject = NXJsonUtil.fromJsonString(resultString);
        // Without a parseable "result" object onSuccess is never called; with one, only its
        // "iivKey" string is passed on.
        if (jsonObject != null) {
            String iivKey = NXJsonUtil.getStringFromJsonObject(jsonObject,"iivKey");
            interfaceCallback.onSuccess(iivKey);
        }
    }

    @JavascriptInterface
    public void failInsignService(String message) {
        ToyLog.d("[IIV] Fail");
        String parameterString = getParameterString(message);
        String callback = getCallbackString(parameterString);

        // Sends the same acknowledgement as the success path: errorCode 0 with empty texts.
        if (NXStringUtil.isNotEmpty(callback)) {
            Map<String, Object> response = createResponse(0, "", "");
            String javaScript = makeJavaScript(callback, NXJsonUtil.toJsonString(response));
            webDialog.evaluateJavascript(javaScript);
        }

        String resultString = getResultString(parameterString);
        JsonObject jsonObject = NXJsonUtil.fromJsonString(resultString);
        // code, name and message come from the "result" object, and no native call happens if that
        // object is missing.
        if (jsonObject != null) {
            int code = NXJsonUtil.getIntFromJsonObject(jsonObject,"code");
            String name = NXJsonUtil.getStringFromJsonObject(jsonObject,"name");
            String resultMessage = NXJsonUtil.getStringFromJsonObject(jsonObject,"message");
            interfaceCallback.onFail(code, name, resultMessage);
        }
    }

    /**
     * Wraps the data in Base64 inside single quotes, so callback "cb" and data {"errorCode":0}
     * give javascript:cb('<base64>'); Base64 output has no quote characters, so the quoting holds.
     * An empty callback yields an empty string.
     */
    private String makeJavaScript(String callback, String data) {
        if (NXStringUtil.isNullOrEmpty(callback))
            return "";

        StringBuilder builder = new StringBuilder();
        builder.append("javascript:")
                .append(callback)
                .append("('")
                .append(NXStringUtil.base64EncodeStr(data, Base64.NO_WRAP))
                .append("');");

        return builder.toString();
    }

    /**
     * Backed by a HashMap, so the key order in the serialized JSON is not fixed.
     */
    private Map<String, Object> createResponse(int errorCode, String errorText, String errorDetail) {
        Map<String, Object> response = new HashMap<>();
        response.put("errorCode", errorCode);
        response.put("errorText", errorText);
        response.put("errorDetail", errorDetail);
        return response;
    }
}
