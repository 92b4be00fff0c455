/*
 * Status codes for Result.code: CODE_UNKNOWN is the starting value, and each failure stage of
 * fetchNetwork sets its own negative code.
 */
package com.dorrelia.lockscreen.wallpaper.request;

public class ErrorCode {
    public static int CODE_OK = 1;
    public static int CODE_UNKNOWN = 50000;
    public static int CODE_NO_NETWORK = -50001;
    public static int CODE_REQUEST_FAILED = -50002;
    public static int CODE_RESPONSE_FAILED = -50003;
    public static int CODE_EXCEPTION = -50004;
}
