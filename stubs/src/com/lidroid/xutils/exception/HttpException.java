/*
 * Stand-in for xUtils 2 (not served here): com.lidroid.xutils.exception.HttpException,
 * the error handed to RequestCallBack.onFailure. Written from the app's calls; only what they need.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Keeps no status code, unlike the library's.
     */
    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
