/*
 * Holds the one OkHttpClient that every Request shares, created on first use with 30-second
 * timeouts and a dispatcher limit of ten requests. It also gives static shortcuts that create a
 * Request and run it.
 */
package com.dorrelia.lockscreen.wallpaper.request;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class RequestManager {
    private static OkHttpClient client;

    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (RequestManager.class) {
                if (client == null) {
                    client = new OkHttpClient();

                    client.setConnectTimeout(30L, TimeUnit.SECONDS);
                    client.setWriteTimeout(30L, TimeUnit.SECONDS);
                    client.setReadTimeout(30L, TimeUnit.SECONDS);

                    //设置请求线程数
                    client.getDispatcher().setMaxRequests(10);
                }
            }
        }
        return client;
    }

    public static Request newCall(Object tag, RequestParams params) {
        return new Request(tag, params);
    }

    public static void enqueue(Object sender, Callback callback, CacheMode mode, RequestParams params) {
        // Each call builds a new Request, so the run-once rule never trips here.
        newCall(sender, params).execute(mode, callback);
    }
}
