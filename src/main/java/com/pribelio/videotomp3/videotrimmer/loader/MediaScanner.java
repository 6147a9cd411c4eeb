package com.pribelio.videotomp3.videotrimmer.loader;

import android.content.Context;

import com.pribelio.videotomp3.videotrimmer.model.Album;
import com.pribelio.videotomp3.videotrimmer.model.MediaItem;
import com.pribelio.videotomp3.videotrimmer.utils.FileUtils;
import com.pribelio.videotomp3.videotrimmer.utils.MediaFileStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds MediaItem records from files on disk and passes store queries on to MediaFileStore.
 */
public class MediaScanner {

    /**
     * Load a video from local device.
     *
     * @param path is the local path on device.
     * @return an instance of MediaItem containing the video info, or null if the file does not exist.
     * */
    public static MediaItem loadVideo(String path) {
        // A missing file gives null. An existing one comes back already selected, with an empty
        // album name and its last-modified time as the date.
        MediaItem mediaItem = null;
        File file = new File(path);
        if (file.exists()) {
            mediaItem = new MediaItem();
            mediaItem.setName(file.getName());
            mediaItem.setPath(file.getAbsolutePath());
            mediaItem.setSelected(true);
            mediaItem.setAlbumName("");
            mediaItem.setDate(file.lastModified());
            mediaItem.setSize(file.length());
            mediaItem.setDuration(FileUtils.getDuration(file.getAbsolutePath()));
        }

        return mediaItem;
    }

    /**
     * Load Music from local device.
     *
     * @param path is the local path on device.
     * @return an instance of MediaItem containing the audio info, or null if the file does not exist.
     * */
    public static MediaItem loadAudio(String path) {
        // Same as loadVideo.
        MediaItem mediaItem = null;
        File file = new File(path);
        if (file.exists()) {
            mediaItem = new MediaItem();
            mediaItem.setName(file.getName());
            mediaItem.setPath(file.getAbsolutePath());
            mediaItem.setSelected(true);
            mediaItem.setAlbumName("");
            mediaItem.setDate(file.lastModified());
            mediaItem.setSize(file.length());
            mediaItem.setDuration(FileUtils.getDuration(file.getAbsolutePath()));
        }

        return mediaItem;
    }

    /**
     * Load list of audio files from local device. Missing files are skipped.
     * @param paths is the list of local paths on device.
     * @return a list of MediaItem for the existing files.
     * */
    public static List<MediaItem> loadFiles(List<String> paths) {
        // Every path is read with loadAudio, so durations are audio durations. Missing files are
        // dropped, and an empty input gives an empty list.
        List<MediaItem> mediaItems = new ArrayList<>();
        for (String p : paths) {
            MediaItem item = loadAudio(p);
            if (item != null) {
                mediaItems.add(item);
            }
        }
        return mediaItems;
    }

    /**
     * Load video albums from local device.
     * @param context   Context
     * @param excludeMp4   leave .mp4 files out (the Video to MP4 chooser)
     * @return a map of albums.
    * */
    public static Map<String, Album> loadAlbums(Context context, boolean excludeMp4) {
        return MediaFileStore.getAlbums(context, excludeMp4);
    }

    /**
     * Load mp3 files from local device.
     * @param context   Context
     * @param rootPath the root path to scan
     * @return A list of mp3 files under the root path.
     * */
    public static List<MediaItem> loadMp3s(Context context, String rootPath) {
        return MediaFileStore.getMp3s(context, rootPath);
    }

    /**
     * Load videos files from local device.
     * @param context   Context
     * @param rootPath the root path to scan
     * @return A list of videos under the root path.
     * */
    public static List<MediaItem> loadVideos(Context context, String rootPath) {
        return MediaFileStore.getVideos(context, rootPath);
    }

    /**
     * Check if a file is a video file or not by its extension.
     * */
    public static boolean isVideoFile(String path) {
        if (path == null) return false;

        boolean isVideo = false;
        // Matches by lowercase suffix with no dot, so "CLIP.MP4" passes, and so does any name
        // ending in "mp4".
        String lowerPath = path.toLowerCase();
        if (lowerPath.endsWith("mp4") || lowerPath.endsWith("3gp") || lowerPath.endsWith("m4v")) {
            isVideo = true;
        }

        return  isVideo;
    }
}
