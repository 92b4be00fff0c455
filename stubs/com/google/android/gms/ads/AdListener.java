// Stand-in for the ads library's listener (not served): no ad is ever loaded, so only
// onAdFailedToLoad is ever called. a() and b() are the closed and loaded callbacks.
package com.google.android.gms.ads;

public class AdListener {
    public void a() {
    }

    public void b() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
