// Stand-in for the ads library's listener (not served): no ad is ever loaded, so only
// onAdFailedToLoad is ever called.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
