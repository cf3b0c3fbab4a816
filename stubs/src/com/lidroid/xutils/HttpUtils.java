/*
 * Stand-in for xUtils 2 (not served here): com.lidroid.xutils.HttpUtils, written from the app's calls.
 * send() makes a form-urlencoded (UTF-8) POST with HttpURLConnection on a background thread and
 * delivers onStart, onLoading and then onSuccess (body as a String) or onFailure (non-2xx answer or
 * I/O error) on the main looper.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils-stand-in");
            t.setDaemon(true);
            return t;
        }
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int connectTimeout = 15000;
    private int soTimeout = 15000;

    public HttpUtils() {
    }

    /** Connect timeout in milliseconds. */
    public HttpUtils configTimeout(int timeout) {
        this.connectTimeout = timeout;
        return this;
    }

    /** Read (socket) timeout in milliseconds. */
    public HttpUtils configSoTimeout(int timeout) {
        this.soTimeout = timeout;
        return this;
    }

    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<T> callBack) {
        final int connTimeout = connectTimeout;
        final int readTimeout = soTimeout;
        if (callBack != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onStart();
                }
            });
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // method is ignored: every request is a POST with the form body, while the library
                // sends GET and the other methods as asked.
                String form = params == null ? "" : params.toUrlEncodedForm();
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(connTimeout);
                    conn.setReadTimeout(readTimeout);
                    conn.setUseCaches(false);
                    byte[] body = form.getBytes("UTF-8");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded; charset=UTF-8");
                    conn.setFixedLengthStreamingMode(body.length);
                    OutputStream out = conn.getOutputStream();
                    try {
                        out.write(body);
                    } finally {
                        out.close();
                    }
                    int code = conn.getResponseCode();
                    if (code < 200 || code > 299) {
                        String msg = "HTTP " + code
                                + (conn.getResponseMessage() == null ? "" : " " + conn.getResponseMessage());
                        deliverFailure(callBack, new HttpException(msg), msg);
                        return;
                    }
                    final long total = conn.getContentLengthLong();
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    InputStream in = conn.getInputStream();
                    try {
                        byte[] chunk = new byte[8192];
                        int n;
                        while ((n = in.read(chunk)) != -1) {
                            buf.write(chunk, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                    final long current = buf.size();
                    final String text = new String(buf.toByteArray(), "UTF-8");
                    if (callBack != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void run() {
                                // onLoading comes once, after the whole body is read; the library
                                // reports progress while it uploads and downloads.
                                callBack.onLoading(total < 0 ? current : total, current, false);
                                // T is always given a String, so a callback typed otherwise fails
                                // with ClassCastException when it reads result.
                                callBack.onSuccess(new ResponseInfo<T>((T) text));
                            }
                        });
                    }
                } catch (IOException | RuntimeException e) {
                    String msg = e.getMessage() != null ? e.getMessage() : e.toString();
                    deliverFailure(callBack, new HttpException(msg, e), msg);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private <T> void deliverFailure(final RequestCallBack<T> callBack, final HttpException error, final String msg) {
        if (callBack == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }
}
