/*
 * Keeps one app-wide interstitial ad that callers display through showAd, which reports completion
 * through a Callback. init builds the ad from a weakly held context and starts loading it at once;
 * showAd either shows the loaded ad and calls back when it closes, or calls back immediately when
 * no ad is ready.
 */
package com.pribelio.videotomp3.videotrimmer.ads;

import android.app.Activity;
import android.content.Context;

import com.android.matrixad.AdListener;
import com.android.matrixad.ads.interstitial.InterstitialAd;
import com.android.matrixad.utils.AdUnitUtils;
import com.pribelio.videotomp3.videotrimmer.config.AdUnitIds;

import java.lang.ref.WeakReference;

public class AdManager {
    private static AdManager instance;

    public static void init(Context context) {
        instance = new AdManager(context);
    }

    public static AdManager getInstance() {
        // Without a prior init, the instance has no context and no ad, so showAd always reports
        // finished at once.
        if (instance == null) {
            instance = new AdManager(null);
        }
        return instance;
    }

    /**
     * Held weakly, so this manager does not by itself keep the passed context alive.
     */
    private WeakReference<Context> contextRef;

    private InterstitialAd interstitialAd;
    /**
     * Callback from the latest showAd that actually displayed an ad; a later display replaces it.
     */
    private Callback listener;

    private AdManager(Context context) {
        // With a null context, contextRef and interstitialAd both stay null.
        if (context == null) {
            return;
        }
        this.contextRef = new WeakReference<>(context);
        setupInterstitial();
    }

    private void setupInterstitial() {
        if (contextRef.get() == null) {
            return;
        }

        interstitialAd = new InterstitialAd(contextRef.get());
        interstitialAd.setEnabled(true);
        interstitialAd.setAdUnits(AdUnitUtils.parse(AdUnitIds.get(AdUnitIds.INTERSTITIAL)));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (listener != null) {
                    listener.onFinished();
                }
            }
        });

        interstitialAd.load();
    }

    public void showAd(Activity activity, Callback callback) {
        // With no loaded ad the caller's callback runs at once, so the flow continues without
        // waiting.
        if (interstitialAd == null || !interstitialAd.isLoaded()) {
            if (callback != null) {
                callback.onFinished();
            }
            return;
        }

        this.listener = callback;
        interstitialAd.show(activity);
    }

    public interface Callback {
        void onFinished();
    }
}
