package com.dorrelia.lockscreen.wallpaper.request;

import com.a.a.v;

import java.util.concurrent.TimeUnit;

public class RequestManager {
    private static v client;

    /**
     * Builds one client lazily, shared by all requests, with the first setup done under the class
     * lock.
     */
    public static v getClient() {
        if (client == null) {
            synchronized (RequestManager.class) {
                if (client == null) {
                    client = new v();

                    client.a(30L, TimeUnit.SECONDS);
                    client.c(30L, TimeUnit.SECONDS);
                    client.b(30L, TimeUnit.SECONDS);

                    //设置请求线程数
                    client.r().a(10);
                }
            }
        }
        return client;
    }

    public static Request newCall(Object tag, RequestParams params) {
        return new Request(tag, params);
    }

    /**
     * Each call builds a fresh single-use Request. The sender becomes its tag.
     */
    public static void enqueue(Object sender, Callback callback, CacheMode mode, RequestParams rp) {
        Request request = newCall(sender,rp);
        request.execute2(mode, callback);
    }
}
