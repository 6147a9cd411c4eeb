/*
 * Opens one video in trim or compress mode, chosen by a launch extra that defaults to trim.
 * onCreate first rejects an invalid file or a zero duration. It then shows either a range bar kept
 * in sync both ways with the preview player, or a list of compression choices, and only then loads
 * the player. Save turns the range or the checked choice into a ConvertTask and starts
 * BackgroundActivity after an ad. The static helpers build the choices, the bitrate and the task,
 * and MultiCompressActivity reuses them for batches.
 */
package com.pribelio.videotomp3.videotrimmer.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.ads.AdManager;
import com.pribelio.videotomp3.videotrimmer.model.CompressItem;
import com.pribelio.videotomp3.videotrimmer.multi.MultiCompressAdapter;
import com.pribelio.videotomp3.videotrimmer.task.ConvertTask;
import com.pribelio.videotomp3.videotrimmer.ui.player.MyVideoPlayer;
import com.pribelio.videotomp3.videotrimmer.ui.rangeseekbar.RangeSeekBarLayout;
import com.pribelio.videotomp3.videotrimmer.ui.rangeseekbar.RangeSeekBarView;
import com.pribelio.videotomp3.videotrimmer.utils.FileUtils;
import com.pribelio.videotomp3.videotrimmer.utils.FormatUtils;

import java.util.ArrayList;

/**
 * Trims one video to a range (trim mode) or compresses it at a chosen level (compress mode).
 */
public class TrimCompressActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Extra keys; when the trim flag is absent, onCreate treats it as true.
     */
    private static final String INPUT_PATH = "input_path";
    private static final String IS_TRIM = "is_trim";
    /**
     * Heights offered below the source's, largest first.
     */
    private static final int[] COMPRESS_HEIGHTS = {1080, 720, 480, 360, 240};
    /**
     * Reduction offered at the source's own height.
     */
    private static final int SAME_HEIGHT_PERCENT = 40;
    /**
     * Cap on the list, counting the same-height choice, so at most three smaller heights follow
     * it.
     */
    private static final int MAX_CHOICES = 4;
    /**
     * Part of the output's bitrate left for the audio track, at most: the engine re-encodes the
     * audio to AAC at ffmpeg's default rate (about 128 kbps stereo).
     */
    private static final int AUDIO_KBPS = 128;
    /**
     * Floor on the returned video bitrate, so a small or long file still gets a nonzero rate.
     */
    private static final int MIN_VIDEO_KBPS = 32;

    private MyVideoPlayer myVideoPlayer;
    private RangeSeekBarLayout mRangeSeekBarLayout;
    private TextView tvRange;
    /**
     * Always nonzero in length once past onCreate's checks.
     */
    private String videoPath;
    private boolean isTrim;
    /**
     * Milliseconds from FileUtils.getDuration; always positive once onCreate gets past its checks.
     */
    private long duration;
    /**
     * Set only in compress mode, and read by onSaveClick only then; mRangeSeekBarLayout and
     * tvRange are set only in trim mode.
     */
    private ArrayList<CompressItem> compressItems;

    public static void start(Context context, String path, boolean trim) {
        Intent intent = new Intent(context, TrimCompressActivity.class);
        intent.putExtra(INPUT_PATH, path);
        intent.putExtra(IS_TRIM, trim);
        context.startActivity(intent);
    }

    /**
     * The source height at a lower bitrate, then up to three standard heights below it. The
     * reduction for a smaller height follows its share of pixels, e.g. 720 from 1080 keeps 44% of
     * the pixels and is offered at -56%; it is kept between 50 and 90. The first choice is checked.
     */
    static ArrayList<CompressItem> createCompressItems(int height, long size) {
        ArrayList<CompressItem> items = new ArrayList<>();
        // With an unknown height the choices are 480 at -40%, 360 at -50% (44 raised to the floor)
        // and 240 at -75%.
        if (height <= 0) {
            height = 480;
        }
        // The estimate is a double, e.g. 200 MB at -40% gives 120 MB.
        items.add(new CompressItem(height, SAME_HEIGHT_PERCENT, size * (100 - SAME_HEIGHT_PERCENT) / 100.0));
        for (int value : COMPRESS_HEIGHTS) {
            // Heights at or above the source's are skipped. A 2160 source gets 2160 at -40%, then
            // 1080 at -75%, 720 at -89% and 480 at -90% (95 lowered to the cap); 360 and 240 are
            // cut by MAX_CHOICES.
            if (value < height && items.size() < MAX_CHOICES) {
                // Float math keeps the fraction, e.g. 480 from 1080 gives 100 - 19.75 = 80.25,
                // rounded to 80.
                int percent = Math.round(100f - 100f * value * value / ((float) height * height));
                percent = Math.max(50, Math.min(90, percent));
                items.add(new CompressItem(value, percent, size * (100 - percent) / 100.0));
            }
        }
        // A save made without touching any row uses the source height at -40%.
        items.get(0).setChecked(true);
        return items;
    }

    /**
     * The video bitrate (kbps) that makes a file of this size and duration about percent smaller:
     * the whole target rate less a share for audio. 0 (engine default) when the duration is unknown.
     */
    static int getVideoBitrate(long size, long durationMs, int percent) {
        // A zero size or an unknown duration gives 0, and the dividing below never runs with
        // durationMs at 0.
        if (size <= 0 || durationMs <= 0) {
            return 0;
        }
        // bytes * 8 / ms = kbit/s
        long totalKbps = size * 8 * (100 - percent) / 100 / durationMs;
        // Audio takes at most half the total: 2400 leaves 2272 for video, while a total of 100
        // gives 50 to each.
        long audioKbps = Math.min(AUDIO_KBPS, totalKbps / 2);
        // A total of 40 gives 20 to audio and 20 to video, raised to 32, so the result can exceed
        // the target.
        return (int) Math.max(MIN_VIDEO_KBPS, totalKbps - audioKbps);
    }

    /**
     * A task that compresses the whole of path to the given height, with the bitrate that makes it
     * percent smaller.
     */
    static ConvertTask createCompressTask(String path, long duration, int resolution, int percent) {
        ConvertTask task = new ConvertTask(path);
        task.setStartTime(0);
        // The range covers the whole file; the size behind the bitrate is read from disk here.
        task.setEndTime(duration);
        task.setCompress(true);
        task.setResolution(resolution);
        task.setVideoBitrate(getVideoBitrate(FileUtils.getFileSize(path), duration, percent));
        return task;
    }

    /**
     * The checked choice, or null when none is.
     */
    static CompressItem getCheckedItem(ArrayList<CompressItem> items) {
        for (CompressItem item : items) {
            if (item.checked) {
                return item;
            }
        }
        return null;
    }

    /**
     * Row clicks check that row only. The adapter's own radio listener only sets one flag.
     */
    static void createCompressAdapter(Context context, RecyclerView recyclerView, final ArrayList<CompressItem> items) {
        final MultiCompressAdapter adapter = new MultiCompressAdapter(items, context);
        adapter.setOnCompressItemClickListener(new MultiCompressAdapter.OnCompressItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Exactly one row stays checked after a click, because every other row is cleared
                // in the same pass.
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setChecked(i == position);
                }
                // Every row is redrawn so the old check disappears.
                adapter.notifyDataSetChanged();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    private void errorInput() {
        Toast.makeText(this, getString(R.string.error_exception), Toast.LENGTH_SHORT).show();
        finish();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundResource(isTrim ? R.drawable.gradient_orange : R.drawable.gradient_purple);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_white);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(isTrim ? R.string.convert_title_trim : R.string.convert_title_compress);
        }
    }

    private void initPlayer(Bundle state) {
        myVideoPlayer.load(videoPath, new MyVideoPlayer.OnPlaybackCompleteListener() {
            @Override
            public void onPlaybackComplete() {
                // At the end, trim mode returns to the range start and compress mode to the file
                // start.
                myVideoPlayer.seekTo(isTrim ? mRangeSeekBarLayout.getStartPosition() : 0);
            }
        });
        myVideoPlayer.setOnPlaybackProgressListener(new MyVideoPlayer.OnPlaybackProgressListener() {
            @Override
            public void onPlayStateChanged(boolean isPlaying) {
                if (isTrim) {
                    mRangeSeekBarLayout.setPaused(!isPlaying);
                }
            }

            @Override
            public void onProgress(long timeMs) {
                if (!isTrim) {
                    return;
                }
                mRangeSeekBarLayout.setCurrentPosition(timeMs);
                // The preview stays inside the range.
                if (timeMs > mRangeSeekBarLayout.getEndPosition()) {
                    myVideoPlayer.pause();
                    myVideoPlayer.seekTo(mRangeSeekBarLayout.getStartPosition());
                }
            }
        });
        // The start position begins at 0, and onRangeChanged moves it with the start handle.
        myVideoPlayer.setStartPosition(0);
        myVideoPlayer.restoreState(state);
    }

    private void initTrim() {
        findViewById(R.id.layout_trim).setVisibility(View.VISIBLE);
        mRangeSeekBarLayout = findViewById(R.id.trim_range_bar);
        tvRange = findViewById(R.id.tv_trim_range);

        // duration has passed onCreate's check, so the bar gets a positive length.
        mRangeSeekBarLayout.setDuration(duration);
        mRangeSeekBarLayout.setVideoPath(videoPath);
        mRangeSeekBarLayout.setOnRangeSeekBarChangeListener(new RangeSeekBarView.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeChanged(RangeSeekBarView rangeSeekBarView, long start, long end, boolean isStart) {
                // A start-handle move also becomes the player's start position; an end-handle move
                // only seeks the preview to the end.
                if (isStart) {
                    myVideoPlayer.seekTo(start);
                    myVideoPlayer.setStartPosition(start);
                } else {
                    myVideoPlayer.seekTo(end);
                }
                showRange();
            }

            @Override
            public void onSeek(RangeSeekBarView rangeSeekBarView, long position) {
                myVideoPlayer.seekTo(position);
            }

            @Override
            public void onDragEnd(RangeSeekBarView rangeSeekBarView) {
                // After any drag the preview resumes from the range start, not from the dragged
                // point.
                myVideoPlayer.resumeFrom(rangeSeekBarView.getStartPosition());
            }

            @Override
            public void onDragStart(RangeSeekBarView rangeSeekBarView) {
                myVideoPlayer.pause();
            }
        });
        // Shows the initial range before any drag.
        showRange();
    }

    private void showRange() {
        long start = mRangeSeekBarLayout.getStartPosition();
        long end = mRangeSeekBarLayout.getEndPosition();
        // Start, end and their difference, e.g. 10000 and 40000 ms give a length of 30000 ms.
        tvRange.setText(getString(R.string.convert_selected_range, FormatUtils.formatTime(start),
                FormatUtils.formatTime(end), FormatUtils.formatDuration(end - start)));
    }

    private void initCompress() {
        findViewById(R.id.layout_compress).setVisibility(View.VISIBLE);

        long size = FileUtils.getFileSize(videoPath);
        // A height of 0 or less is shown as read, while createCompressItems offers 480 as the
        // source height.
        int height = FormatUtils.getVideoResolution(videoPath);
        ((TextView) findViewById(R.id.tv_compress_info)).setText(getString(R.string.convert_video_info,
                FileUtils.getFileName(videoPath), height, FormatUtils.formatFileSize(size), FormatUtils.formatDuration(duration)));

        compressItems = createCompressItems(height, size);
        createCompressAdapter(this, findViewById(R.id.rv_compress_choices), compressItems);
    }

    /**
     * The task is filled at click time; the conversion starts once the ad callback finishes.
     */
    private void onSaveClick() {
        final ConvertTask task;
        if (isTrim) {
            // Only the range and the trim flag are set here; the task gets no resolution or
            // bitrate in this branch.
            task = new ConvertTask(videoPath);
            task.setStartTime(mRangeSeekBarLayout.getStartPosition());
            task.setEndTime(mRangeSeekBarLayout.getEndPosition());
            task.setTrim(true);
        } else {
            CompressItem item = getCheckedItem(compressItems);
            if (item == null) {
                Toast.makeText(this, R.string.convert_no_choice, Toast.LENGTH_SHORT).show();
                return;
            }
            task = createCompressTask(videoPath, duration, item.getResolution(), item.getPercent());
        }
        // Set after either branch, so trim and compress tasks both carry it; tasks from
        // MultiCompressActivity do not.
        task.setSingleFile(true);

        // The task already holds the values from the moment of the click, even if the range is
        // moved while the ad shows.
        AdManager.getInstance().showAd(this, new AdManager.Callback() {
            @Override
            public void onFinished() {
                BackgroundActivity.startForSingleFileAction(TrimCompressActivity.this, task);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_trim_compress_save) {
            onSaveClick();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_trim_compress);

        Intent intent = getIntent();
        videoPath = intent.getStringExtra(INPUT_PATH);
        isTrim = intent.getBooleanExtra(IS_TRIM, true);
        // Found before any early exit because onDestroy calls release on it without a null check.
        myVideoPlayer = findViewById(R.id.trim_compress_player);
        initToolbar();

        if (videoPath == null || !FileUtils.isValidFile(videoPath)) {
            errorInput();
            return;
        }
        duration = FileUtils.getDuration(videoPath);
        // An unreadable or zero length closes the screen, so duration is positive in everything
        // below.
        if (duration <= 0) {
            errorInput();
            return;
        }

        if (isTrim) {
            initTrim();
        } else {
            initCompress();
        }
        // Runs after the mode setup because in trim mode its listeners read mRangeSeekBarLayout.
        initPlayer(state);
        findViewById(R.id.btn_trim_compress_save).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myVideoPlayer.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback pauses whenever the screen leaves the foreground.
        myVideoPlayer.pause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // prepareForSave runs before saveState, and both run before super, so the player's state
        // goes into the bundle the framework keeps.
        myVideoPlayer.prepareForSave();
        myVideoPlayer.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
