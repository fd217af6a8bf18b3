package com.callalin.core.requestpostman.request;

import com.callalin.core.android.NXPApplicationConfigInterface.ServerType;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXJsonUtil;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request that NXToyRequestPostman sends: the server (by type), method, path, headers and JSON
 * message body, and the result class the JSON answer is parsed into.
 * <p>
 * Wire format: the body is the message body as JSON (or "{}"), encrypted with NXCrypto when a
 * request crypto type is set; the answer is JSON of the result class ({"errorCode", "errorText",
 * "errorDetail", "result"}), encrypted with the response crypto type when one is set. The headers
 * x-toy-crypto / x-toy-response-crypto name the two types (absent for plain JSON), and
 * x-toy-npsn / x-toy-nptoken carry the credential. The crypto key number is 0 for COMMON and the
 * user's npsn (the credential's guid) for NPSN.
 */
public abstract class NXToyRequest {
    public static final String HEADER_NPSN = "x-toy-npsn";
    public static final String HEADER_NPTOKEN = "x-toy-nptoken";
    public static final String HEADER_CRYPTO = "x-toy-crypto";
    public static final String HEADER_RESPONSE_CRYPTO = "x-toy-response-crypto";

    private final ServerType serverType;
    private final NXToyCryptoType requestCryptoType;
    private final NXToyCryptoType responseCryptoType;
    private final long npsn;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final StringBuilder path = new StringBuilder();
    private NXToyRequestMethod method = NXToyRequestMethod.GET;
    private Map<String, Object> messageBody;
    private Class<? extends NXToyResult> resultClass = NXToyResult.class;
    private int requestTag;

    protected NXToyRequest(ServerType serverType, NXPAuthRequestCredential credential,
                           NXToyCryptoType requestCryptoType, NXToyCryptoType responseCryptoType) {
        this.serverType = serverType;
        this.requestCryptoType = requestCryptoType;
        this.responseCryptoType = responseCryptoType;
        long number = 0;
        if (credential != null) {
            try {
                number = Long.parseLong(credential.getGuid());
            } catch (NumberFormatException e) {
                number = 0;
            }
            putHeader(HEADER_NPSN, credential.getGuid());
            putHeader(HEADER_NPTOKEN, credential.getToken());
        }
        this.npsn = number;
        putHeader(HEADER_CRYPTO, requestCryptoType == null ? null : requestCryptoType.name());
        putHeader(HEADER_RESPONSE_CRYPTO, responseCryptoType == null ? null : responseCryptoType.name());
    }

    private void putHeader(String name, String value) {
        if (value != null) {
            headers.put(name, value);
        }
    }

    public void setMethod(NXToyRequestMethod method) {
        this.method = method;
    }

    public NXToyRequestMethod getMethod() {
        return method;
    }

    public void addPathToHttpURL(String path) {
        this.path.append(path);
    }

    protected String getPath() {
        return path.toString();
    }

    public void setMessageBody(Map<String, Object> messageBody) {
        this.messageBody = messageBody;
    }

    public void setResultClass(Class<? extends NXToyResult> resultClass) {
        this.resultClass = resultClass;
    }

    public Class<? extends NXToyResult> getResultClass() {
        return resultClass;
    }

    public void setRequestTag(int requestTag) {
        this.requestTag = requestTag;
    }

    public int getRequestTag() {
        return requestTag;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getURL() {
        return NXPApplicationConfigManager.getInstance().getServerURL(serverType) + getPath();
    }

    /** The body to send: the message body's JSON, encrypted when the request asks for it. */
    public byte[] getBody() {
        String json = messageBody == null ? "{}" : NXJsonUtil.toJsonString(messageBody);
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        return requestCryptoType == null ? data : new NXCrypto().encrypt(data, requestCryptoType, keyOf(requestCryptoType));
    }

    /** The answer's text, decrypted when the response is encrypted; null when it can't be. */
    public String decodeAnswer(byte[] body) {
        byte[] data = responseCryptoType == null ? body : new NXCrypto().decrypt(body, responseCryptoType, keyOf(responseCryptoType));
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    private long keyOf(NXToyCryptoType type) {
        return type == NXToyCryptoType.NPSN ? npsn : 0;
    }
}
