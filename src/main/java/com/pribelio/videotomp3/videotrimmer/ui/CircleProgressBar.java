/*
 * Draws a circular progress ring: a faint full circle as the track and a solid arc over it whose
 * sweep is progress as a fraction of max. The constructor sets defaults, then initAttributes
 * overrides them from XML attributes and builds two stroke Paints that share colour and width.
 * onMeasure forces a square and insets the shared oval by half the stroke width, and onDraw
 * strokes both shapes into it. Setters update fields and paints, then invalidate; the ones that
 * change geometry also request layout, and setProgressWithAnimation tweens progress through the
 * public setter.
 */
package com.pribelio.videotomp3.videotrimmer.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.pribelio.videotomp3.videotrimmer.R;

public class CircleProgressBar extends View {

    private int color;
    private int max;
    private int min;
    /**
     * Bounds shared by the track circle and the progress arc. It is created empty in
     * initAttributes and sized in onMeasure, so it has no area before the first measure pass.
     */
    private RectF oval;
    private Paint progressPaint;
    private float progress;
    /**
     * -90 degrees puts the arc's start at the top, because Canvas angles run clockwise from the 3
     * o'clock position.
     */
    private int startAngle;
    private float strokeWidth;
    private Paint trackPaint;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.strokeWidth = 4.0f;
        this.progress = 0.0f;
        this.min = 0;
        this.max = 100;
        this.startAngle = -90;
        this.color = Color.DKGRAY;
        initAttributes(context, attrs);
    }

    /**
     * Defaults set in the constructor survive for any attribute the layout leaves out.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        this.oval = new RectF();
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleProgressBar, 0, 0);
        try {
            this.strokeWidth = typedArray.getDimension(R.styleable.CircleProgressBar_progressBarThickness, this.strokeWidth);
            this.progress = typedArray.getFloat(R.styleable.CircleProgressBar_progress, this.progress);
            this.color = typedArray.getInt(R.styleable.CircleProgressBar_progressbarColor, this.color);
            this.min = typedArray.getInt(R.styleable.CircleProgressBar_min, this.min);
            this.max = typedArray.getInt(R.styleable.CircleProgressBar_max, this.max);
        } finally {
            typedArray.recycle();
        }
        this.trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.trackPaint.setColor(withAlpha(this.color, 0.3f));
        this.trackPaint.setStyle(Paint.Style.STROKE);
        this.trackPaint.setStrokeWidth(this.strokeWidth);
        this.progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.progressPaint.setColor(this.color);
        this.progressPaint.setStyle(Paint.Style.STROKE);
        this.progressPaint.setStrokeJoin(Paint.Join.ROUND);
        this.progressPaint.setStrokeCap(Paint.Cap.ROUND);
        this.progressPaint.setStrokeWidth(this.strokeWidth);
    }

    /**
     * Scales only the alpha channel and keeps RGB. For the default dark grey, alpha 255 times 0.3
     * is 76.5, which rounds to 77 and gives the faint track colour.
     */
    public int withAlpha(int color, float ratio) {
        return Color.argb(Math.round(Color.alpha(color) * ratio), Color.red(color), Color.green(color), Color.blue(color));
    }

    public int getColor() {
        return this.color;
    }

    public int getMax() {
        return this.max;
    }

    public int getMin() {
        return this.min;
    }

    public float getProgress() {
        return this.progress;
    }

    public float getStrokeWidth() {
        return this.strokeWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawOval(this.oval, this.trackPaint);
        // The sweep is progress*360/max, with min not subtracted. For example, progress 25 with
        // max 100 sweeps 90 degrees clockwise from the top.
        canvas.drawArc(this.oval, this.startAngle, (this.progress * 360.0f) / this.max, false, this.progressPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = View.getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int width = View.getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The view is forced square using the smaller offered side, so 200 by 300 becomes 200 by
        // 200.
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
        // Half the stroke falls on each side of the path, so insetting by half the width keeps the
        // ring inside the view: stroke 4 on size 200 gives an oval from 2 to 198.
        float offset = this.strokeWidth / 2.0f;
        this.oval.set(offset, offset, size - offset, size - offset);
    }

    public void setColor(int color) {
        this.color = color;
        this.trackPaint.setColor(withAlpha(color, 0.3f));
        this.progressPaint.setColor(color);
        invalidate();
        requestLayout();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setMin(int min) {
        this.min = min;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressWithAnimation(float progress) {
        // ObjectAnimator finds setProgress(float) and getProgress() by the property name
        // "progress" through reflection, so renaming either would break the tween. It starts from
        // the current value and reaches the target after 1500 ms, slowing toward the end.
        ObjectAnimator animation = ObjectAnimator.ofFloat(this, "progress", progress);
        animation.setDuration(1500);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        this.trackPaint.setStrokeWidth(strokeWidth);
        this.progressPaint.setStrokeWidth(strokeWidth);
        invalidate();
        // Layout is requested because onMeasure is where the oval inset is recomputed from the new
        // width.
        requestLayout();
    }
}
