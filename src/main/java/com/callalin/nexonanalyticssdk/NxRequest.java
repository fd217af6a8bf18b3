/*
 * Performs one HTTP GET or POST as a Callable and returns the status code with the first line of
 * the response body. It returns null when the connection or I/O fails. Builder collects the URL,
 * method, timeouts and up to two custom headers, and post switches the method to POST. call opens
 * a connection wrapped by Firebase Performance instrumentation, sets headers and timeouts, and
 * connects. It then hands off to requestPost or requestGet and disconnects in finally.
 */
package com.callalin.nexonanalyticssdk;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.concurrent.Callable;

class NxRequest implements Callable<NxResponse> {

    /**
     * call compares method with these constants by reference. That holds because Builder only ever
     * assigns these two constants.
     */
    public interface Type {
        String GET = "GET";
        String POST = "POST";
    }

    private String method;
    private URL url;
    private String postData;
    private int readTimeout;
    private int connectionTimeout;

    private String apiKey;
    private String apiValue;

    private String extraKey;
    private String extraValue;

    @Override
    public NxResponse call() {
        NxResponse result = null;
        HttpURLConnection conn = null;

        try {

            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(this.url.openConnection());

            conn.setRequestProperty("Content-type", "application/json; charset=utf-8");

            conn.setRequestMethod(this.method);

            conn.setReadTimeout(readTimeout);
            conn.setConnectTimeout(connectionTimeout);

            if (this.method == Type.POST) {
                conn.setDoOutput(true);
                // A chunk length of 0 selects the default size, so the body is streamed without
                // its length being known up front.
                conn.setChunkedStreamingMode(0);
            }

            // Each header slot is sent only if its key was set through the Builder.
            if (this.apiKey != null) {
                conn.setRequestProperty(this.apiKey, this.apiValue);
            }

            if (this.extraKey != null) {
                conn.setRequestProperty(this.extraKey, this.extraValue);
            }

            // connection...
            conn.connect();

            // if...request method is POST...
            if (this.method == Type.POST) {
                result = requestPost(conn);
            }
            // if...request method is GET...
            else if (this.method == Type.GET) {
                result = requestGet(conn);
            }

        } catch (ProtocolException ex) {
            NxLogcat.e("NxRequest.call(), Protocol error : " + ex.getMessage());
        } catch (IOException ex) {
            NxLogcat.e("NxRequest.call(), IOException : " + ex.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return result;
    }

    /**
     * Writes postData and then reads the status. On a non-200 status the first line of the error
     * stream becomes the response text. On 200 no stream is read and the text is null.
     */
    private NxResponse requestPost(HttpURLConnection connection) throws IOException {
        OutputStream os = connection.getOutputStream();
        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os));
        bw.write(this.postData);
        bw.flush();

        //-- get response code
        int httpCode = connection.getResponseCode();
        InputStream in = null;
        BufferedReader br = null;
        String response = null;

        if (httpCode != HttpURLConnection.HTTP_OK) {
            in = connection.getErrorStream();
        }

        if (in != null) {
            br = new BufferedReader(new InputStreamReader(in));
            response = br.readLine();
        }

        // in and br are still null here when nothing was read.
        NxUtils.close(in);
        NxUtils.close(br);
        NxUtils.close(bw);

        return new NxResponse(httpCode, response);
    }

    /**
     * Reads from the input stream on 200 and from the error stream otherwise, keeping only the
     * first line. A single-line JSON body comes back whole, but a pretty-printed one only up to
     * its first newline.
     */
    private NxResponse requestGet(HttpURLConnection connection) throws IOException {
        InputStream is;

        int httpCode = connection.getResponseCode();

        if (httpCode == HttpURLConnection.HTTP_OK) {
            is = connection.getInputStream();
        }
        else {
            is = connection.getErrorStream();
        }

        BufferedReader br = null;
        String response = null;
        if (is != null) {
            br = new BufferedReader(new InputStreamReader(is));
            response = br.readLine();
        }

        NxUtils.close(is);
        NxUtils.close(br);

        return new NxResponse(httpCode, response);
    }


    private NxRequest(Builder builder) {
        this.url = builder.url;
        this.postData = builder.postData;
        this.method = builder.method;
        this.readTimeout = builder.readTimeout;
        this.connectionTimeout = builder.connectionTimeout;
        this.apiKey = builder.apiKey;
        this.apiValue = builder.apiValue;
        this.extraKey = builder.extraKey;
        this.extraValue = builder.extraValue;
    }

    public static class Builder {
        private URL url;
        private String postData;
        private String method;
        private String apiKey;
        private String apiValue;
        private int readTimeout;
        private int connectionTimeout;
        private String extraKey;
        private String extraValue;

        /**
         * Defaults to GET with read and connect timeouts of 30000 ms each, the unit
         * HttpURLConnection expects.
         */
        public Builder() {
            this.method = Type.GET;
            this.readTimeout = 30000;
            this.connectionTimeout = 30000;
        }

        /**
         * The URL is parsed here, so a bad URL fails at this call rather than in call.
         */
        public Builder url(String url) throws MalformedURLException {
            this.url = new URL(url);
            return this;
        }

        public Builder connectionTimeout(int connectionTimeout) {
            this.connectionTimeout = connectionTimeout;
            return this;
        }

        public Builder readTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        /**
         * post is the only way to get a POST, since there is no separate method setter.
         */
        public Builder post(String data) {
            this.postData = data;
            this.method = Type.POST;
            return this;
        }

        /**
         * apiKey and extraHeader each fill one header slot. Calling either again replaces that
         * slot's earlier pair.
         */
        public Builder apiKey(String key, String value) {
            this.apiKey = key;
            this.apiValue = value;
            return this;
        }

        public Builder extraHeader(String key, String value) {
            this.extraKey = key;
            this.extraValue = value;
            return this;
        }

        public NxRequest build() {
            return new NxRequest(this);
        }
    }
}
