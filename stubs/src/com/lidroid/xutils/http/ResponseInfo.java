/*
 * Stand-in for xUtils 2 (not served here): com.lidroid.xutils.http.ResponseInfo, the answer handed to
 * RequestCallBack.onSuccess; the app reads only its field result (the response body).
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    /**
     * Holds only result, no status.
     */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
