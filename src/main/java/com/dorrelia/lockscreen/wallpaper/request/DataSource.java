/*
 * Marks whether a result came from the network or the cache.
 */
package com.dorrelia.lockscreen.wallpaper.request;

public enum DataSource {
    Net, Cache
}
