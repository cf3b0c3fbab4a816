/*
 * Stand-in for xUtils 2 (not served here): com.lidroid.xutils.http.client.HttpRequest, used by the
 * app only for its HttpMethod enum. Written from the app's calls; only what they need.
 */
package com.lidroid.xutils.http.client;

/**
 * Holds only the HttpMethod enum, with just POST, unlike xUtils, whose enum also lists GET and
 * other methods.
 */
public final class HttpRequest {

    private HttpRequest() {
    }

    public enum HttpMethod {
        POST
    }
}
