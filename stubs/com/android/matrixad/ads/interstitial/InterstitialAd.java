// Stand-in for the matrixad ad SDK's interstitial ad (com.android.matrixad). No ad is ever fetched:
// load reports a failure at once and isLoaded stays false.
package com.android.matrixad.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.android.matrixad.AdListener;

import java.util.List;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setEnabled(boolean enabled) {
    }

    public void setAdUnits(List<String> adUnits) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void load() {
        if (adListener != null) {
            adListener.onAdFailedToLoad();
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public void show(Activity activity) {
        // Never loaded, so there is nothing to show.
    }
}
