/*
 * Creates an HttpGetRequest from a URL and a parameter map.
 */
package net.jalvovia;

import java.util.Map;

public class HttpRequestFactory {
    public HttpGetRequest create(String url, Map params) {
        return new HttpGetRequest(url, params);
    }
}
