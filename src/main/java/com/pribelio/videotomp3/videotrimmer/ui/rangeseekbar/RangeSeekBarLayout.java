/*
 * Stacks a horizontal row of equal image cells under a RangeSeekBarView that fills the same frame
 * and is drawn over it. The row is inset by the bar's handle width on both sides, so the cells
 * line up with the track the bar maps times onto. Range, duration, play position and pause state
 * live only in the bar and are passed straight through. setDuration has to come before
 * setVideoPath, because the frame times are taken from the bar's duration at that call.
 */
package com.pribelio.videotomp3.videotrimmer.ui.rangeseekbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.video.engine.FFmpegMediaMetadataRetriever;

/**
 * A strip of frames from the video with a RangeSeekBarView on top of it.
 */
public class RangeSeekBarLayout extends FrameLayout {

    /**
     * One frame is sampled per cell, so this sets both the number of cells and the sampling step.
     */
    private static final int FRAME_COUNT = 8;

    private LinearLayout framesLayout;
    private RangeSeekBarView rangeSeekBarView;

    public RangeSeekBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        rangeSeekBarView = new RangeSeekBarView(context);
        // This is the width the bar keeps free at each end for a handle, reused as the strip's
        // side margin.
        int padding = (int) rangeSeekBarView.getHandleWidth();

        framesLayout = new LinearLayout(context);
        framesLayout.setOrientation(LinearLayout.HORIZONTAL);
        framesLayout.setBackgroundColor(Color.DKGRAY);
        LayoutParams framesParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        framesParams.leftMargin = padding;
        framesParams.rightMargin = padding;
        addView(framesLayout, framesParams);
        for (int i = 0; i < FRAME_COUNT; i++) {
            ImageView frame = new ImageView(context);
            frame.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Width 0 with weight 1 splits the strip's width equally among the cells.
            framesLayout.addView(frame, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }

        addView(rangeSeekBarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnRangeSeekBarChangeListener(RangeSeekBarView.OnRangeSeekBarChangeListener listener) {
        rangeSeekBarView.setOnRangeSeekBarChangeListener(listener);
    }

    public void setDuration(long duration) {
        rangeSeekBarView.setDuration(duration);
    }

    public long getStartPosition() {
        return rangeSeekBarView.getStartPosition();
    }

    public long getEndPosition() {
        return rangeSeekBarView.getEndPosition();
    }

    public void setCurrentPosition(long position) {
        rangeSeekBarView.setCurrentPosition(position);
    }

    public void setPaused(boolean paused) {
        rangeSeekBarView.setPaused(paused);
    }

    /**
     * Fills the strip with frames taken evenly over the length set by setDuration, read on a
     * worker thread. Frames that cannot be read leave their cell empty.
     */
    public void setVideoPath(final String path) {
        final long duration = rangeSeekBarView.getDuration();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);
                    for (int i = 0; i < FRAME_COUNT; i++) {
                        final ImageView frame = (ImageView) framesLayout.getChildAt(i);
                        // The ms duration is scaled by 1000, and multiplying before dividing keeps
                        // precision: a 16000 ms video asks for 0, 2000000 … 14000000, so the last
                        // cell shows the frame 7/8 of the way in, not the end.
                        final Bitmap bitmap = retriever.getFrameAtTime(duration * 1000 * i / FRAME_COUNT);
                        if (bitmap != null) {
                            // The bitmap is set by a task posted to its cell, which runs on the UI
                            // thread rather than on this worker.
                            frame.post(new Runnable() {
                                @Override
                                public void run() {
                                    frame.setImageBitmap(bitmap);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // No frames: the strip stays grey.
                } finally {
                    // Runs whether reading succeeded or threw, so each call frees its retriever.
                    retriever.release();
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
