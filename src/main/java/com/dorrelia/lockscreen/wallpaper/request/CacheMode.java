/*
 * Selects how Request.execute combines the local cache and the network.
 */
package com.dorrelia.lockscreen.wallpaper.request;

public enum CacheMode {
    ONLY_CACHE, ONLY_NET, CACHE_NET, CACHE_PRIORITY
}
