/*
 * Runs one API call on the executor of the shared OkHttp client, reading the local cache, the
 * network or both as the CacheMode directs, and posts each outcome to a Callback. The cache key is
 * api + "_" + cacheKey, built the same way when reading and when writing. This way, a successful
 * network fetch fills the entry that a later cache read returns. Each Request runs only once, and
 * canceled stops delivery of any results not yet posted.
 */
package com.dorrelia.lockscreen.wallpaper.request;

import android.text.TextUtils;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Response;
import com.peltatec.uilib.log.Logger;
import com.peltatec.util.MainThreadHelper;
import com.peltatec.network.NetworkStateHelper;
import com.dorrelia.lockscreen.wallpaper.cache.WallpaperCache;

import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class Request {
    private Object tag;
    private Call call;
    private RequestParams params;
    private boolean executed;
    /**
     * The flag is volatile so that a change made on another thread is seen by deliver on the
     * worker thread.
     */
    volatile boolean canceled;

    public Request(Object tag, RequestParams params) {
        this.tag = tag;
        this.params = params;
    }

    /**
     * Returns null when no cacheKey is set or when the cache has no live entry; an empty api
     * throws, on the worker thread.
     */
    private Result fetchCache() {
        RequestParams params = this.params;

        if (TextUtils.isEmpty(params.api)) {
            throw new NullPointerException("协议api不能为空");
        }

        if (!TextUtils.isEmpty(params.cacheKey)) {
            StringBuilder cacheKey = new StringBuilder();
            cacheKey.append(params.api).append("_").append(params.cacheKey);

            String cached = WallpaperCache.instance.get(cacheKey.toString());

            if (!TextUtils.isEmpty(cached)) {
                Result result = null;

                try {
                    result = new Result(DataSource.Cache);
                    result.data = cached;
                    return result;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return result;
            }
        }

        return null;
    }

    private Result fetchNetwork() {
        Result result = new Result(DataSource.Net);

        // With no network, the request is never built, and the result carries only
        // CODE_NO_NETWORK.
        if (NetworkStateHelper.getCurrentNetworkType() == NetworkStateHelper.NetworkType.NULL) {
            result.code = ErrorCode.CODE_NO_NETWORK;
        } else {

            try {
                String requestUrl = toAbsoluteUrl(params.api);

                if (TextUtils.isEmpty(requestUrl)) {
                    throw new NullPointerException("协议api不能为空");
                }

                StringBuilder urlBuilder = new StringBuilder();
                urlBuilder.append(requestUrl);

                Map<String, Object> paramMap = this.params.getParams();

                com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder();
                if (tag != null) {
                    builder.tag(tag);
                }

                // For GET, parameters are appended as key=value pairs joined by &, with only the
                // values URL-encoded: api "list" with page=2 gives base + "list?page=2". Order
                // follows HashMap iteration.
                if (HttpMethod.GET == this.params.method) {
                    if (paramMap.size() > 0) {
                        urlBuilder.append("?");

                        boolean isFirst = true;
                        for (String key : paramMap.keySet()) {
                            if (!isFirst) {
                                urlBuilder.append("&");
                            } else {
                                isFirst = false;
                            }
                            urlBuilder.append(key).append("=").append(URLEncoder.encode(paramMap.get(key).toString()));
                        }
                    }
                    builder.url(urlBuilder.toString()).build();
                } else {
                    FormEncodingBuilder formBuilder = new FormEncodingBuilder();
                    for (String key : paramMap.keySet()) {
                        // A null parameter value throws here, and the catch turns it into
                        // CODE_REQUEST_FAILED.
                        formBuilder.add(key, paramMap.get(key).toString());
                    }
                    builder.url(urlBuilder.toString()).post(formBuilder.build()).build();
                }

                // The timeouts are set on the one shared client, in seconds, just before this call
                // is created.
                RequestManager.getClient().setConnectTimeout(this.params.connectTimeout, TimeUnit.SECONDS);
                RequestManager.getClient().setWriteTimeout(this.params.writeTimeout, TimeUnit.SECONDS);
                RequestManager.getClient().setReadTimeout(this.params.readTimeout, TimeUnit.SECONDS);

                call = RequestManager.getClient().newCall(builder.build());
                Logger.logDebug(urlBuilder.toString());
            } catch (Exception e) {
                e.printStackTrace();
                result.code = ErrorCode.CODE_REQUEST_FAILED;
                return result;
            }

            try {
                Response response = call.execute();
                // isSuccessful covers HTTP status codes 200 to 299; any other status gives
                // CODE_RESPONSE_FAILED with no data.
                if (response.isSuccessful()) {
                    String responseData = response.body().string();
                    Logger.logDebug(responseData);
                    result.data = responseData;

                    // Only a non-empty body is cached, and only when a cacheKey is set, under the
                    // same key fetchCache reads.
                    if (!TextUtils.isEmpty(params.cacheKey) && !TextUtils.isEmpty(result.data)) {
                        StringBuilder cacheKey = new StringBuilder();
                        cacheKey.append(params.api).append("_").append(params.cacheKey);
                        WallpaperCache.instance.put(cacheKey.toString(), result.data);
                    }

                } else {
                    result.code = ErrorCode.CODE_RESPONSE_FAILED;
                }
            } catch (Exception e) {
                // Failures while executing the call or reading the body end up here, after the
                // request was built.
                result.code = ErrorCode.CODE_EXCEPTION;
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * An absolute http or https URL passes through unchanged; a relative path gets the base from
     * the system property wallpaper.api.base, or the built-in default.
     */
    public String toAbsoluteUrl(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }

        return System.getProperty("wallpaper.api.base", "http://wallpapers.example") + url;
    }


    private void deliver(final Callback callback, final Result result, final DataSource source) {
        // Nothing is posted when there is no callback or the request is canceled.
        if(callback!=null&&!canceled){
            MainThreadHelper.post(new Runnable() {
                @Override
                public void run() {
                    // A null result, such as a cache miss, reaches the callback as CODE_UNKNOWN.
                    int code = result==null? ErrorCode.CODE_UNKNOWN:result.code;
                    callback.onResult(code,result,source);
                }
            });
        }
    }


    public void execute(final CacheMode mode, final Callback callback) {
        // The check and the set happen under one lock, so a second call on the same object throws.
        synchronized (this) {
            if (executed) throw new IllegalStateException("该协议对象已经执行过");
            executed = true;
        }

        RequestManager.getClient().getDispatcher().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                if (mode == CacheMode.ONLY_CACHE) {
                    Result result = fetchCache();
                    deliver(callback, result, DataSource.Cache);
                } else if (mode == CacheMode.ONLY_NET) {
                    Result result = fetchNetwork();
                    deliver(callback, result, DataSource.Net);
                } else if (mode == CacheMode.CACHE_PRIORITY) {
                    Result result = fetchCache();
                    if (result != null) {
                        deliver(callback, result, DataSource.Cache);
                    } else {
                        result = fetchNetwork();
                        deliver(callback, result, DataSource.Net);
                    }
                } else {
                    // CACHE_NET reports the cache first, even a miss as a null result, then the
                    // network, so the callback can fire twice.
                    Result result = fetchCache();
                    deliver(callback, result, DataSource.Cache);

                    result = fetchNetwork();
                    deliver(callback, result, DataSource.Net);
                }
            }
        });
    }
}
