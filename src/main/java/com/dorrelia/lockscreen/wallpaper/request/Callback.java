/*
 * Receives each result a Request delivers, with its code and source.
 */
package com.dorrelia.lockscreen.wallpaper.request;

public interface Callback {
    void onResult(int code, Result result, DataSource source);
}
