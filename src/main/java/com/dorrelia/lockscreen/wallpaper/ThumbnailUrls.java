/*
 * Appends a fixed-size image view query to a URL: type 0 asks for 200×356, type 1 for 100×178, and
 * any other type puts 0 in both sizes.
 */
package com.dorrelia.lockscreen.wallpaper;

public class ThumbnailUrls {
    public static String buildThumbnailUrl(String url, int type) {
        int w = 0;
        int h = 0;

        if (type == 0) {
            w = 200;
            h = 356;
        } else if (type == 1) {
            w = 100;
            h = 178;
        }

        return url + String.format("?imageView2/1/w/%d/h/%d", w, h);
    }
}
