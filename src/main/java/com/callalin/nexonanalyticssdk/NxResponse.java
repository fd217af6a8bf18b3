package com.callalin.nexonanalyticssdk;

/** An HTTP answer: its code and the first line of its body (null for a 200 to a POST). */
class NxResponse {
    private final int httpCode;
    private final String body;

    NxResponse(int httpCode, String body) {
        this.httpCode = httpCode;
        this.body = body;
    }

    int getHttpCode() { return httpCode; }

    String getBody() { return body; }
}
