/*
 * Puts the adapter's single native ad view into this row's container. Android lets a view have
 * only one parent, so binding moves the ad out of any other row first.
 */
package com.pribelio.videotomp3.videotrimmer.studio.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.android.matrixad.ads.nativead.NativeAdView;
import com.pribelio.videotomp3.videotrimmer.R;

/**
 * Ad row of the studio list. The adapter holds a single ad view, so a row that binds it takes it
 * from whichever row held it before.
 */
public class StudioNativeViewHolder extends RecyclerView.ViewHolder {
    private final FrameLayout container;

    public StudioNativeViewHolder(View view) {
        super(view);
        container = view.findViewById(R.id.studio_native_ad_container);
    }

    public void build(NativeAdView adView) {
        // Nothing happens when there is no ad yet or it is already in this row, which avoids a
        // needless remove and re-add on each rebind.
        if (adView == null || adView.getParent() == container) {
            return;
        }
        // Adding a view that still has a parent throws IllegalStateException, so it is detached
        // first.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // Anything already in this container is cleared first, so the ad is its only child.
        container.removeAllViews();
        container.addView(adView);
    }
}
