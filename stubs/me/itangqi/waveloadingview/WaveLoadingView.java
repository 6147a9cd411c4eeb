// Stand-in for the WaveLoadingView library (me.itangqi.waveloadingview): a round gauge filled from
// the bottom up to the progress value, with a title in the centre. No wave animation.
package me.itangqi.waveloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class WaveLoadingView extends View {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path circle = new Path();
    private int progressValue;
    private String centerTitle;

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This stub reads none of the view's XML attributes, such as its shape, colours, titles or
        // progress, and always uses this fixed look, unlike WaveLoadingView, which styles itself
        // from its wlv_ attributes.
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4);
        borderPaint.setColor(Color.WHITE);
        fillPaint.setColor(Color.parseColor("#B3FFFFFF"));
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22,
                getResources().getDisplayMetrics()));
    }

    /**
     * value is 0-100.
     */
    public void setProgressValue(int value) {
        progressValue = Math.max(0, Math.min(100, value));
        invalidate();
    }

    public int getProgressValue() {
        return progressValue;
    }

    public void setCenterTitle(String title) {
        centerTitle = title;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - borderPaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        circle.reset();
        circle.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circle);
        float top = cy + radius - 2 * radius * progressValue / 100f;
        canvas.drawRect(0, top, getWidth(), getHeight(), fillPaint);
        canvas.restore();
        canvas.drawCircle(cx, cy, radius, borderPaint);
        if (centerTitle != null) {
            canvas.drawText(centerTitle, cx, cy - (titlePaint.descent() + titlePaint.ascent()) / 2, titlePaint);
        }
    }
}
