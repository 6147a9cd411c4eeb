// Stand-in for the matrixad ad SDK's native ad view (com.android.matrixad). No ad is ever fetched:
// loadAd reports a failure at once, so every caller takes its no-ad path.
package com.android.matrixad.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.android.matrixad.AdListener;

import java.util.List;

public class NativeAdView extends FrameLayout {
    private AdListener adListener;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setAdUnits(List<String> adUnits) {
        // Nothing to keep: no unit is ever requested.
    }

    public void setNativeContentView(View contentView) {
        // The content view would be filled by a loaded ad; none loads, so it is not shown.
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAutoRefreshInSecond(int seconds) {
        // Nothing to refresh.
    }

    /**
     * Reports the failure synchronously, before the caller adds the view to its container.
     */
    public void loadAd() {
        if (adListener != null) {
            adListener.onAdFailedToLoad();
        }
    }

    public boolean isAdLoaded() {
        return false;
    }
}
