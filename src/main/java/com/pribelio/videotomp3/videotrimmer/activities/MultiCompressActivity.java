/*
 * Takes a list of videos from the intent, keeps the valid ones and shows their count, combined
 * size and one row each. The compression levels come from TrimCompressActivity, built from the
 * tallest video's height and the combined size. On save it builds one ConvertTask per video at the
 * checked level, shows an ad and hands the whole list to BackgroundActivity once the ad callback
 * finishes. compressItems exists only after initViews, which runs only when at least one video is
 * valid.
 */
package com.pribelio.videotomp3.videotrimmer.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.ads.AdManager;
import com.pribelio.videotomp3.videotrimmer.model.CompressItem;
import com.pribelio.videotomp3.videotrimmer.model.MediaItem;
import com.pribelio.videotomp3.videotrimmer.task.ConvertTask;
import com.pribelio.videotomp3.videotrimmer.utils.FileUtils;
import com.pribelio.videotomp3.videotrimmer.utils.FormatUtils;

import java.util.ArrayList;

/**
 * Compresses several videos at one chosen level: one ConvertTask each, run as a batch.
 */
public class MultiCompressActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String KEY_ITEMS = "media_items";

    /**
     * Only entries with a path that passes FileUtils.isValidFile, in the intent list's order.
     */
    private ArrayList<MediaItem> videos = new ArrayList<>();
    private ArrayList<CompressItem> compressItems;

    public static void start(Context context, ArrayList<MediaItem> items) {
        Intent intent = new Intent(context, MultiCompressActivity.class);
        intent.putParcelableArrayListExtra(KEY_ITEMS, items);
        context.startActivity(intent);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_white);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.convert_title_multi_compress);
        }
    }

    /**
     * The choices follow the largest video's height; their estimated sizes are for all the videos
     * together.
     */
    private void initViews() {
        long totalSize = 0;
        int height = 0;
        for (MediaItem item : videos) {
            totalSize += FileUtils.getFileSize(item.getPath());
            // A height of 0 or less adds nothing to the maximum; if every video gives that,
            // createCompressItems falls back to 480.
            height = Math.max(height, FormatUtils.getVideoResolution(item.getPath()));
        }
        ((TextView) findViewById(R.id.tv_multi_compress_info)).setText(
                getString(R.string.convert_videos_info, videos.size(), FormatUtils.formatFileSize(totalSize)));

        LinearLayout videoList = findViewById(R.id.layout_multi_compress_videos);
        for (MediaItem item : videos) {
            View row = getLayoutInflater().inflate(R.layout.item_compress_video, videoList, false);
            ((TextView) row.findViewById(R.id.tv_compress_video_name)).setText(FileUtils.getFileName(item.getPath()));
            ((TextView) row.findViewById(R.id.tv_compress_video_size)).setText(FormatUtils.formatFileSize(FileUtils.getFileSize(item.getPath())));
            videoList.addView(row);
        }

        // Estimated sizes are the combined size times the kept fraction, e.g. 100 MB in total at
        // 40% shows 60 MB.
        compressItems = TrimCompressActivity.createCompressItems(height, totalSize);
        // The list is shared with the adapter, so row clicks change the checked flag that
        // onCompressClick reads.
        TrimCompressActivity.createCompressAdapter(this, findViewById(R.id.rv_multi_compress_choices), compressItems);

        findViewById(R.id.btn_multi_compress_save).setOnClickListener(this);
    }

    /**
     * Each video keeps its own height when it is below the chosen one, and gets the bitrate that
     * makes it the chosen percent smaller.
     */
    private void onCompressClick() {
        CompressItem choice = TrimCompressActivity.getCheckedItem(compressItems);
        if (choice == null) {
            Toast.makeText(this, R.string.convert_no_choice, Toast.LENGTH_SHORT).show();
            return;
        }

        final ArrayList<ConvertTask> tasks = new ArrayList<>();
        for (MediaItem item : videos) {
            String path = item.getPath();
            // Duration and height are read again for each video at click time, not kept from
            // initViews.
            long duration = FileUtils.getDuration(path);
            int height = FormatUtils.getVideoResolution(path);

            // E.g. a 720 choice gives a 480 video 480 and a 1080 video 720, and an unreadable
            // height takes 720. The percent stays the chosen one, and getVideoBitrate turns it
            // into a bitrate from this video's own size and duration.
            tasks.add(TrimCompressActivity.createCompressTask(path, duration,
                    height > 0 ? Math.min(height, choice.getResolution()) : choice.getResolution(), choice.getPercent()));
        }

        // Tasks are built before the ad, so the callback only launches them; if onFinished is
        // never called, they never start.
        AdManager.getInstance().showAd(this, new AdManager.Callback() {
            @Override
            public void onFinished() {
                BackgroundActivity.startForMultiCompress(MultiCompressActivity.this, tasks);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_multi_compress_save) {
            onCompressClick();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_compress);
        initToolbar();

        // A missing extra leaves the list empty, which closes the screen below.
        ArrayList<MediaItem> items = getIntent().getParcelableArrayListExtra(KEY_ITEMS);
        if (items != null) {
            for (MediaItem item : items) {
                if (item != null && item.getPath() != null && FileUtils.isValidFile(item.getPath())) {
                    videos.add(item);
                }
            }
        }
        // When every file fails the check, the screen closes with an error instead of showing an
        // empty list.
        if (videos.isEmpty()) {
            Toast.makeText(this, getString(R.string.error_exception), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        initViews();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
