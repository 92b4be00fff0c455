/*
 * Settings for one Request: the api path, an optional cache key, the method, the parameters and
 * timeouts in seconds.
 */
package com.dorrelia.lockscreen.wallpaper.request;

import java.util.HashMap;
import java.util.Map;

public class RequestParams {
    //缓存key
    public String cacheKey;
    //有效期，0为永久有效
    public int cacheValidity = 0;
    public HttpMethod method = HttpMethod.GET;
    public String api;
    private Map<String, Object> params = new HashMap<>();

    //连接超时
    public int connectTimeout = 0x1e;
    //处理超时
    public int writeTimeout = 0x1e;
    //读超时
    public int readTimeout = 0x1e;

    /**
     * Returns the live map, so code in this package fills in parameters by adding to it.
     */
    Map<String, Object> getParams() {
        return params;
    }
}
