/*
 * Sorts the device's current connection into three kinds using the system ConnectivityManager,
 * reached through the app's global context so callers need no Context of their own.
 */
package com.peltatec.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.peltatec.uilib.App;

public class NetworkStateHelper {
    public enum NetworkType {
        /** no connected network */
        NULL,
        WIFI,
        MOBILE
    }

    /**
     * Reads the active network from the system each time, so the answer follows connection changes.
     */
    public static NetworkType getCurrentNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) App.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.NULL;
        }
        // Any connected network that is not Wi-Fi, such as Ethernet, is reported as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI : NetworkType.MOBILE;
    }
}
