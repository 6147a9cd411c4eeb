// Stand-in for the matrixad ad SDK's AdListener (com.android.matrixad). Ads never load here.
package com.android.matrixad;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad() {
    }

    public void onAdClosed() {
    }
}
