/*
 * Static helpers that turn milliseconds and byte counts into display text, convert dp to pixels,
 * read a video's height through FileUtils' metadata reader and load a thumbnail through the app's
 * Glide instance.
 */
package com.pribelio.videotomp3.videotrimmer.utils;

import android.content.Context;
import android.widget.ImageView;

import com.android.video.engine.FFmpegMediaMetadataRetriever;
import com.pribelio.videotomp3.videotrimmer.glide.GlideHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Texts for dates, times and sizes, and a few view helpers.
 */
public class FormatUtils {

    /**
     * The calendar day of the time, e.g. "05 Mar 2021". Two times of the same day give the same
     * text.
     */
    public static String formatDate(long timeMs) {
        // A new SimpleDateFormat is made per call, since that class keeps state while formatting;
        // month names follow the device locale.
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date(timeMs));
    }

    /**
     * Always with hours, e.g. 83000 gives "00:01:23".
     */
    public static String formatTime(long timeMs) {
        // Integer division drops the milliseconds, so 83999 also gives 00:01:23; hours are not
        // wrapped at 24.
        long seconds = timeMs / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    /**
     * Hours only when there are any, e.g. 83000 gives "01:23" and 3723000 gives "1:02:03".
     */
    public static String formatDuration(long durationMs) {
        long seconds = durationMs / 1000;
        // Below an hour, minutes are not wrapped, so 59:59 is the longest text of this form.
        if (seconds >= 3600) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * e.g. 1536 gives "1.50 KB"; a negative size keeps its sign.
     */
    public static String formatFileSize(long bytes) {
        String sign = bytes < 0 ? "-" : "";
        long size = Math.abs(bytes);
        if (size < 1024) {
            return sign + size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        // The value is divided by 1024 until it is under 1024 or reaches TB, so 5 × 1024³ bytes
        // gives "5.00 GB"; anything bigger stays in TB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // %.2f uses the device locale, so the decimal mark can be a comma.
        return String.format(Locale.getDefault(), "%s%.2f %s", sign, value, units[unit]);
    }

    public static float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * The video's height in pixels, 0 when it can't be read.
     */
    public static int getVideoResolution(String path) {
        String height = FileUtils.extractMetadata(path, FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        try {
            // A null height throws here and is caught, giving 0 like unparsable text.
            return Integer.parseInt(height.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static void loadThumbnail(Context context, String path, ImageView imageView) {
        GlideHelper.getGlide(context).load("videothumb:" + path).into(imageView);
    }
}
