/*
 * Outcome of one fetch: the status code, the response text and where it came from.
 */
package com.dorrelia.lockscreen.wallpaper.request;

public class Result {
    public int code= ErrorCode.CODE_UNKNOWN;
    public String data;
    public DataSource source;

    public Result(DataSource source){
        this.source= source;
    }
}
