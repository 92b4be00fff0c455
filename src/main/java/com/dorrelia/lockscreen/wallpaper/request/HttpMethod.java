/*
 * Decides whether fetchNetwork sends parameters in the query string or as a form body.
 */
package com.dorrelia.lockscreen.wallpaper.request;

public enum HttpMethod {
    POST, GET
}
