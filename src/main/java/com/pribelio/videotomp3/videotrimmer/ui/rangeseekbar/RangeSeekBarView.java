/*
 * Maps a range of milliseconds onto the view's width and edits it by touch. toX and toPosition
 * convert between time and pixels over a track inset by one handle width at each end; onDraw
 * shades outside the range and draws the handles and, while playing, a cursor. ACTION_DOWN decides
 * whether the gesture drives the start handle, the end handle or seeking, and that choice holds
 * until UP or CANCEL. Drags keep the range at least MIN_RANGE wide and report each change to the
 * listener.
 */
package com.pribelio.videotomp3.videotrimmer.ui.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.utils.FormatUtils;

/**
 * A bar over the video's length (milliseconds) with a start and an end handle and a play cursor.
 * Dragging a handle moves that end of the range; touching elsewhere seeks inside the range.
 */
public class RangeSeekBarView extends View {

    /**
     * Shortest range, in ms, that a drag can leave; clips shorter than this use their full length
     * as the limit instead.
     */
    private static final long MIN_RANGE = 1000;
    private static final int DRAG_NONE = 0;
    private static final int DRAG_START = 1;
    private static final int DRAG_END = 2;
    private static final int DRAG_SEEK = 3;

    private long duration;
    private long startPosition;
    private long endPosition;
    private long currentPosition;
    private boolean paused = true;
    private int dragging = DRAG_NONE;
    private float handleWidth;
    private final Paint shadePaint = new Paint();
    private final Paint handlePaint = new Paint();
    private final Paint cursorPaint = new Paint();
    private OnRangeSeekBarChangeListener listener;

    public interface OnRangeSeekBarChangeListener {
        void onRangeChanged(RangeSeekBarView rangeSeekBarView, long start, long end, boolean isStart);

        void onSeek(RangeSeekBarView rangeSeekBarView, long position);

        void onDragEnd(RangeSeekBarView rangeSeekBarView);

        void onDragStart(RangeSeekBarView rangeSeekBarView);
    }

    public RangeSeekBarView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        handleWidth = FormatUtils.dpToPx(12, context);
        shadePaint.setColor(Color.argb(150, 0, 0, 0));
        handlePaint.setColor(ContextCompat.getColor(context, R.color.main_orange));
        handlePaint.setStrokeWidth(FormatUtils.dpToPx(3, context));
        cursorPaint.setColor(Color.WHITE);
        cursorPaint.setStrokeWidth(FormatUtils.dpToPx(2, context));
    }

    public float getHandleWidth() {
        return handleWidth;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Resets the range to the whole length.
     */
    public void setDuration(long duration) {
        // A negative length becomes 0, which makes onTouchEvent refuse gestures and makes toX
        // place every position at the left inset.
        this.duration = Math.max(0, duration);
        startPosition = 0;
        endPosition = this.duration;
        currentPosition = 0;
        invalidate();
    }

    public long getDuration() {
        return duration;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public long getEndPosition() {
        return endPosition;
    }

    public void setCurrentPosition(long position) {
        currentPosition = position;
        invalidate();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        invalidate();
    }

    private float toX(long position) {
        if (duration <= 0) {
            return handleWidth;
        }
        // For example, with width 1000 px, handleWidth 36, duration 10000 ms and position 5000: 36
        // + 928 × 5000 / 10000 = 500.
        return handleWidth + (getWidth() - 2 * handleWidth) * position / duration;
    }

    private long toPosition(float x) {
        float width = getWidth() - 2 * handleWidth;
        if (width <= 0) {
            return 0;
        }
        // x is clamped to the track, so a touch on a handle area gives 0 or the full duration;
        // before layout the width test returns 0.
        float ratio = Math.max(0f, Math.min(1f, (x - handleWidth) / width));
        return (long) (ratio * duration);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = getHeight();
        float left = toX(startPosition);
        float right = toX(endPosition);

        canvas.drawRect(0, 0, left, height, shadePaint);
        canvas.drawRect(right, 0, getWidth(), height, shadePaint);

        // Each handle lies just outside its range edge, so the frames inside the range are never
        // covered.
        canvas.drawRect(left - handleWidth, 0, left, height, handlePaint);
        canvas.drawRect(right, 0, right + handleWidth, height, handlePaint);
        canvas.drawLine(left, 0, right, 0, handlePaint);
        canvas.drawLine(left, height, right, height, handlePaint);

        if (!paused) {
            // The cursor is clamped into the range, so a play position outside it is shown at the
            // nearer end.
            float x = toX(Math.max(startPosition, Math.min(currentPosition, endPosition)));
            canvas.drawLine(x, 0, x, height, cursorPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false declines the whole gesture, so no drag state is set while disabled or
        // before a length is known.
        if (!isEnabled() || duration <= 0) {
            return false;
        }
        float x = event.getX();
        // For example, a 600 ms clip gets 600 as its minimum, so a drag can only leave start at 0
        // and end at 600.
        long minRange = Math.min(MIN_RANGE, duration);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Distances are taken to each handle's centre, which is half a handle outside the
                // range edge.
                float startDistance = Math.abs(x - (toX(startPosition) - handleWidth / 2));
                float endDistance = Math.abs(x - (toX(endPosition) + handleWidth / 2));
                // A touch within two handle widths picks a handle, and the start handle wins ties
                // when both are near, as in a narrow range; any other touch seeks.
                if (startDistance < handleWidth * 2 && startDistance <= endDistance) {
                    dragging = DRAG_START;
                } else if (endDistance < handleWidth * 2) {
                    dragging = DRAG_END;
                } else {
                    dragging = DRAG_SEEK;
                }
                if (dragging == DRAG_SEEK) {
                    seek(x);
                } else if (listener != null) {
                    listener.onDragStart(this);
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                if (dragging == DRAG_START) {
                    // Half a handle is added to turn the finger position on the handle's centre
                    // into the range edge; start stays between 0 and end − minRange.
                    startPosition = Math.max(0, Math.min(toPosition(x + handleWidth / 2), endPosition - minRange));
                    invalidate();
                    if (listener != null) {
                        listener.onRangeChanged(this, startPosition, endPosition, true);
                    }
                } else if (dragging == DRAG_END) {
                    // This mirrors the start case: end stays between start + minRange and the
                    // duration.
                    endPosition = Math.min(duration, Math.max(toPosition(x - handleWidth / 2), startPosition + minRange));
                    invalidate();
                    if (listener != null) {
                        listener.onRangeChanged(this, startPosition, endPosition, false);
                    }
                } else if (dragging == DRAG_SEEK) {
                    seek(x);
                }
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // This pairs with the onDragStart sent on DOWN; seek gestures send neither.
                if ((dragging == DRAG_START || dragging == DRAG_END) && listener != null) {
                    listener.onDragEnd(this);
                }
                dragging = DRAG_NONE;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void seek(float x) {
        currentPosition = Math.max(startPosition, Math.min(toPosition(x), endPosition));
        invalidate();
        if (listener != null) {
            listener.onSeek(this, currentPosition);
        }
    }
}
