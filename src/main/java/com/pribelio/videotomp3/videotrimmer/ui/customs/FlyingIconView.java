/*
 * Builds a looping float-up effect. On attach it adds one hidden ImageView per drawable in ICONS,
 * then starts a single endless ValueAnimator whose update callback positions every child on each
 * frame. Each child's phase is offset by its index divided by the child count, and its column is
 * fixed by the same ratio. On detach the animator is cancelled and dropped, so nothing keeps
 * running off screen.
 */
package com.pribelio.videotomp3.videotrimmer.ui.customs;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.utils.FormatUtils;

/**
 * Icons that float up and fade out, over and over, while the view is attached. Removing the icons
 * (removeAllViews) stops the animation.
 */
public class FlyingIconView extends FrameLayout {

    private static final int[] ICONS = {R.drawable.flying_icon_circle, R.drawable.ic_play,
            R.drawable.flying_icon_square, R.drawable.flying_icon_circle};
    /**
     * Length in ms of one rise from bottom to top.
     */
    private static final long DURATION = 2400;

    private ValueAnimator animator;

    public FlyingIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startFlying();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopFlying();
        super.onDetachedFromWindow();
    }

    private void startFlying() {
        // Clears any animator and icons left from an earlier attach, so re-attaching never stacks
        // a second animator or duplicate icons.
        stopFlying();
        removeAllViews();
        // Every icon gets the same square size: 28 dp converted to pixels.
        int size = (int) FormatUtils.dpToPx(28, getContext());
        for (int icon : ICONS) {
            ImageView view = new ImageView(getContext());
            view.setImageResource(icon);
            // Stays hidden until the first frame sets its alpha.
            view.setAlpha(0f);
            addView(view, new LayoutParams(size, size, Gravity.TOP | Gravity.START));
        }

        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int count = getChildCount();
                if (count == 0) {
                    animation.cancel();
                    return;
                }
                // Each icon keeps its column and is a quarter of a cycle behind the one before.
                for (int i = 0; i < count; i++) {
                    View view = getChildAt(i);
                    // Adds i/count to the shared fraction and wraps it into [0, 1); with four
                    // icons at fraction 0.9, icon 1 is at 0.15.
                    float fraction = (animation.getAnimatedFraction() + (float) i / count) % 1f;
                    // Spreads the columns between 10% and 90% of the width; with four icons, i =
                    // 0..3 gives 0.1, 0.3, 0.5 and 0.7 of the width.
                    view.setTranslationX((0.1f + 0.8f * i / count) * getWidth());
                    // Fraction 0 puts the icon at the bottom edge (view height minus icon height)
                    // and fraction 1 at the top. Alpha falls from 1 to 0 on the way up.
                    view.setTranslationY((1f - fraction) * (getHeight() - view.getHeight()));
                    view.setAlpha(1f - fraction);
                }
            }
        });
        animator.start();
    }

    /**
     * Does nothing when no animator exists. Nulling the field lets a later call skip the cancel.
     */
    private void stopFlying() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
