// Stand-in for the matrixad ad SDK's native template builder (com.android.matrixad). It builds an
// empty frame of the asked height and padding; the text and colour settings would style the ad's
// title and button, which never exist here.
package com.android.matrixad.ads.nativead.template;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class NativeAdViewBuilder {
    private final Context context;
    private int heightDp = -1;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;

    private NativeAdViewBuilder(Context context) {
        this.context = context;
    }

    public static NativeAdViewBuilder create(Context context, NativeAdLayoutType layoutType) {
        return new NativeAdViewBuilder(context);
    }

    public NativeAdViewBuilder setHeightDp(int heightDp) {
        this.heightDp = heightDp;
        return this;
    }

    public NativeAdViewBuilder setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        return this;
    }

    public NativeAdViewBuilder setTitleTextSize(int sp) {
        return this;
    }

    public NativeAdViewBuilder setTextColor(int color) {
        return this;
    }

    public NativeAdViewBuilder setButtonColor(int color) {
        return this;
    }

    public NativeAdViewBuilder setButtonTextSize(int sp) {
        return this;
    }

    public NativeAdViewBuilder setBackgroundColor(int color) {
        return this;
    }

    public View build() {
        float density = context.getResources().getDisplayMetrics().density;
        FrameLayout view = new FrameLayout(context);
        view.setPadding((int) (paddingLeft * density), (int) (paddingTop * density),
                (int) (paddingRight * density), (int) (paddingBottom * density));
        int height = heightDp < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (heightDp * density);
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return view;
    }
}
