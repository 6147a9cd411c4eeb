/*
 * Finds media by walking folders on disk: collectFiles lists every non-hidden file under a root in
 * name order, extension checks pick video or audio files, and createItem turns each into a
 * MediaItem. Each item costs a metadata read for its duration, so scanning all of external storage
 * opens a retriever once per video found. getAlbums groups items by parent folder and sorts each
 * group newest first; the other lists keep walk order. addVideo and addAudio only pass a new file
 * to the platform's media scanner.
 */
package com.pribelio.videotomp3.videotrimmer.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.pribelio.videotomp3.videotrimmer.model.Album;
import com.pribelio.videotomp3.videotrimmer.model.AudioFormat;
import com.pribelio.videotomp3.videotrimmer.model.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The media on the device's storage: files under external storage are read directly, and new
 * outputs are handed to the platform's media scanner.
 */
public class MediaFileStore {

    /**
     * These are lower-case and without the dot; isVideoFile lower-cases the file's extension
     * before the lookup.
     */
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList(
            "mp4", "3gp", "m4v", "mkv", "avi", "mov", "webm", "flv", "wmv", "mpg", "mpeg", "ts");

    private static final Comparator<MediaItem> NEWEST_FIRST = new Comparator<MediaItem>() {
        @Override
        public int compare(MediaItem o1, MediaItem o2) {
            // The arguments are swapped so larger dates, in seconds, come first.
            return Long.compare(o2.getDate(), o1.getDate());
        }
    };

    /**
     * The videos of external storage, one album per folder (keyed by folder path), items newest
     * first. With excludeMp4, .mp4 files are left out.
     */
    public static Map<String, Album> getAlbums(Context context, boolean excludeMp4) {
        List<File> files = new ArrayList<>();
        collectFiles(Environment.getExternalStorageDirectory(), files);
        // Albums keep the order in which the walk first met a video in each folder.
        Map<String, Album> albums = new LinkedHashMap<>();
        for (File file : files) {
            // With excludeMp4, "a.MP4" is skipped as well, since the check ignores case.
            if (!isVideoFile(file) || (excludeMp4 && FileUtils.getExtension(file.getName()).equalsIgnoreCase("mp4"))) {
                continue;
            }
            File folder = file.getParentFile();
            Album album = albums.get(folder.getAbsolutePath());
            if (album == null) {
                album = new Album(folder.getName());
                albums.put(folder.getAbsolutePath(), album);
            }
            album.getItems().add(createItem(file));
        }
        for (Album album : albums.values()) {
            // Collections.sort is stable, so videos with the same date keep walk order.
            Collections.sort(album.getItems(), NEWEST_FIRST);
        }
        return albums;
    }

    /**
     * The video files under root (MediaLoader sorts them).
     */
    public static List<MediaItem> getVideos(Context context, String root) {
        return getItems(root, false);
    }

    /**
     * The audio files (the formats the app writes) under root (MediaLoader sorts them).
     */
    public static List<MediaItem> getMp3s(Context context, String root) {
        return getItems(root, true);
    }

    private static List<MediaItem> getItems(String root, boolean audio) {
        List<File> files = new ArrayList<>();
        collectFiles(new File(root), files);
        List<MediaItem> items = new ArrayList<>();
        for (File file : files) {
            if (audio ? isAudioFile(file) : isVideoFile(file)) {
                items.add(createItem(file));
            }
        }
        return items;
    }

    /**
     * Last-modified times, in seconds, of the app's outputs in both output folders.
     */
    public static List<Long> getSavedTimes(Context context) {
        List<File> files = new ArrayList<>();
        collectFiles(new File(FileUtils.getVideoRootPath()), files);
        collectFiles(new File(FileUtils.getAudioRootPath()), files);
        List<Long> times = new ArrayList<>();
        for (File file : files) {
            // Times are in seconds, the same unit createItem stores as the item date.
            times.add(file.lastModified() / 1000);
        }
        return times;
    }

    public static void addVideo(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public static void addAudio(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    private static boolean isVideoFile(File file) {
        return VIDEO_EXTENSIONS.contains(FileUtils.getExtension(file.getName()).toLowerCase());
    }

    private static boolean isAudioFile(File file) {
        String ext = FileUtils.getExtension(file.getName());
        // Each entry of AudioFormat.FORMATS is compared ignoring case, so the audio list follows
        // that array.
        for (String format : AudioFormat.FORMATS) {
            if (format.equalsIgnoreCase(ext)) {
                return true;
            }
        }
        return false;
    }

    private static MediaItem createItem(File file) {
        MediaItem item = new MediaItem();
        item.setName(file.getName());
        item.setPath(file.getAbsolutePath());
        item.setAlbumName(file.getParentFile().getName());
        // Date is in seconds, size in bytes, and duration in ms, or 0 when unreadable.
        item.setDate(file.lastModified() / 1000);
        item.setSize(file.length());
        item.setDuration(FileUtils.getDuration(file.getAbsolutePath()));
        return item;
    }

    /**
     * Adds the files under folder, in name order, skipping hidden files and folders.
     */
    private static void collectFiles(File folder, List<File> out) {
        File[] children = folder.listFiles();
        // listFiles gives null for a missing or unreadable folder or for a plain file, which ends
        // that branch.
        if (children == null) {
            return;
        }
        // File orders by path, so each folder is walked in name order.
        Arrays.sort(children);
        for (File child : children) {
            // A name starting with a dot skips a folder's whole subtree as well as single files.
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                collectFiles(child, out);
            } else {
                out.add(child);
            }
        }
    }
}
