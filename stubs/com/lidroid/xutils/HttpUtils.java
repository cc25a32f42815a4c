// Replacement for xUtils HttpUtils: sends a form request over HttpURLConnection on a worker thread.
package com.lidroid.xutils;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    /**
     * Sends params as the form body; the answer goes to callBack (may be null) on the worker
     * thread.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack callBack) {
        // Unlike xUtils, which returns a handler for the request and delivers onSuccess and
        // onFailure on the main thread, this stub returns nothing and calls back on the new
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method.name());
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(params.toString().getBytes("UTF-8"));
                    out.close();
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream result = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        result.write(buffer, 0, n);
                    }
                    in.close();
                    LogUtils.d(url + " -> " + conn.getResponseCode());
                    if (callBack != null) {
                        callBack.onSuccess(result.toString("UTF-8"));
                    }
                } catch (IOException e) {
                    LogUtils.e(url, e);
                    if (callBack != null) {
                        callBack.onFailure(e);
                    }
                }
            }
        }).start();
    }
}
