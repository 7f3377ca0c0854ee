// Stand-in for Google Mobile Ads' AdListener; with no ad service, nothing calls it.
package com.google.android.gms.ads;

/**
 * Only two of the library's callbacks exist here.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
