/*
 * Performs one blocking HTTPS GET and returns the status code and body text. Callers build a
 * request with a URL and parameter map, optionally chain addHeader, then call execute. execute
 * adds the query through appendQuery and encodeParams, opens the connection with 10-second
 * timeouts, sends the stored headers, and reads the body through readStream. The stream and the
 * connection are closed in a finally block even when a step throws.
 */
package net.jalvovia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import logging.AppLogger;

import threading.ThreadChecks;

public class HttpGetRequest {
    private final String url;
    /**
     * Keys and values are cast to String when encoded; a null value is sent as an empty value.
     */
    private final Map params;
    private final Map headers;

    public HttpGetRequest(String url, Map params) {
        this.url = url;
        this.params = params;
        this.headers = new HashMap();
    }

    /**
     * Joins entries as key=value with '&' in map iteration order, encoding only values as UTF-8
     * while keys go in as they are; e.g. {q: "a b"} gives q=a+b, and an empty map gives an empty
     * string.
     */
    private String encodeParams(Map params) throws UnsupportedEncodingException {
        StringBuilder buileder = new StringBuilder();
        Iterator iterator = params.entrySet().iterator();
        if (!iterator.hasNext()) {
            return "";
        }
        Map.Entry entry = (Map.Entry)iterator.next();
        buileder.append((String)entry.getKey());
        buileder.append("=");
        buileder.append(entry.getValue() != null ? URLEncoder.encode((String)entry.getValue(), "UTF-8") : "");

        while(iterator.hasNext()) {
            Map.Entry entry2 = (Map.Entry)iterator.next();
            buileder.append("&");
            buileder.append((String)entry2.getKey());
            buileder.append("=");
            buileder.append(entry2.getValue() != null ? URLEncoder.encode((String)entry2.getValue(), "UTF-8") : "");
        }
        String encoded = buileder.toString();
        return encoded;
    }

    private String appendQuery(String url, Map params) throws UnsupportedEncodingException {
        String query = this.encodeParams(params);
        if (query.isEmpty()) {
            return url;
        } else {
            // With an existing query, parameters follow a single '&'; e.g. /p?x=1 becomes
            // /p?x=1&q=a+b, and /p?x=1& gains no second '&'.
            if (url.contains("?")) {
                url = url + (!url.endsWith("&") ? "&" + query : query);
            } else {
                url = url + "?" + query;
            }

            return url;
        }
    }

    private String readStream(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        // Reads in chunks of up to 8192 characters until end of stream, decoding as UTF-8.
        char[] rawBuffer = new char[8192];
        StringBuilder buffer = new StringBuilder();

        int readSize;
        while((readSize = reader.read(rawBuffer)) != -1) {
            buffer.append(rawBuffer, 0, readSize);
        }

        String content = buffer.toString();
        return content;
    }

    public HttpResponse execute() throws IOException {
        // Runs first, so the thread check happens before any URL or network work.
        ThreadChecks.ensureBackgroundThread();
        HttpsURLConnection connection = null;
        InputStream inputStream = null;
        String responseBody = null;

        HttpResponse result;
        try {
            String requestUrl = this.appendQuery(this.url, this.params);
            // The logged URL includes the encoded query parameters.
            AppLogger.getInstance().log("GET Request URL: " + requestUrl);
            URL url = new URL(requestUrl);
            connection = (HttpsURLConnection)url.openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("GET");
            Iterator headerIterator = this.headers.entrySet().iterator();

            while(headerIterator.hasNext()) {
                Map.Entry entry = (Map.Entry)headerIterator.next();
                connection.addRequestProperty((String)entry.getKey(), (String)entry.getValue());
            }

            connection.connect();
            // For error status codes getInputStream throws IOException, so execute propagates it
            // instead of returning a response with that code.
            int response = connection.getResponseCode();
            inputStream = connection.getInputStream();
            if (inputStream != null) {
                responseBody = this.readStream(inputStream);
            }

            result = new HttpResponse(response, responseBody);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }

            if (connection != null) {
                connection.disconnect();
            }

        }

        return result;
    }

    public HttpGetRequest addHeader(String key, String value) {
        // A later call with the same key replaces the earlier value; returns this for chaining.
        this.headers.put(key, value);
        return this;
    }
}
