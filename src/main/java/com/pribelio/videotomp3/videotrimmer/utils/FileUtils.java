/*
 * Static helpers with no shared state except the app folder name. Metadata, durations and
 * thumbnails each open a fresh retriever, set the path and release it in finally, so every call
 * reads the file again and a read error becomes null or 0. getPath turns a picked Uri into a file
 * path by trying the scheme, then the external-storage document id, then MediaStore's data column,
 * and lastly a copy into the cache folder. Output paths join a folder under external storage, made
 * on demand, with a name, a time stamp and, if needed, a counter.
 */
package com.pribelio.videotomp3.videotrimmer.utils;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.android.video.engine.FFmpegMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Files on the device: checks, metadata read through the engine's retriever, the app's output
 * folders and paths, and Uri to path.
 */
public class FileUtils {

    private static final String APP_FOLDER = "VideoToMp3";

    /**
     * An existing, non-empty file.
     */
    public static boolean isValidFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // Folders and zero-length files fail, so an empty output counts as missing.
        return file.isFile() && file.length() > 0;
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static long getFileSize(String path) {
        // This also gives 0 for a missing file, as File.length returns 0 when nothing is there.
        return path == null ? 0 : new File(path).length();
    }

    /**
     * Duration in ms, 0 if the file can't be read as media.
     */
    public static long getDuration(String path) {
        String duration = extractMetadata(path, FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            // A null value throws here and is caught, so unreadable media and unparsable text both
            // give 0.
            return Long.parseLong(duration.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Rotation in degrees as written in the file ("0", "90" ...), null if unreadable.
     */
    public static String getRotation(String path) {
        return extractMetadata(path, FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
    }

    /**
     * The value of one metadata key, null if the file can't be read as media.
     */
    static String extractMetadata(String path, String key) {
        if (path == null) {
            return null;
        }
        FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // The value is taken before finally releases the retriever.
            return retriever.extractMetadata(key);
        } catch (Exception e) {
            return null;
        } finally {
            retriever.release();
        }
    }

    /**
     * The last path segment with its extension, e.g. "clip.mp4".
     */
    public static String getFileName(String path) {
        // The path must not be null, because new File(null) throws.
        return new File(path).getName();
    }

    /**
     * The extension without the dot, e.g. "mp4"; empty when there is none.
     */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        // Only the text after the last dot counts, so "clip.tar.gz" gives "gz" and a name ending
        // in a dot gives no extension.
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // This is false both when nothing was there and when the delete failed.
        return file.exists() && file.delete();
    }

    /**
     * Deletes the files, then has the media scanner drop them.
     */
    public static void deleteFiles(Context context, List<String> paths) {
        for (String path : paths) {
            deleteFile(path);
        }
        // Every path is scanned, including ones whose delete failed or that never existed.
        MediaScannerConnection.scanFile(context, paths.toArray(new String[0]), null, null);
    }

    /**
     * A file path for a picked Uri: file: Uris as they are; content: Uris through the external
     * storage document id or MediaStore's _data column, else a copy in the cache folder.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
            // The document id has the form volume:relative-path; the limit of 2 keeps any further
            // colons inside the relative part.
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            // Only the primary volume maps to a known root; other volumes fall through to the
            // column query.
            if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
        }
        String data = queryColumn(context, uri, MediaStore.MediaColumns.DATA);
        // The column is used only when it names an existing regular file; otherwise the content is
        // copied.
        if (data != null && new File(data).isFile()) {
            return data;
        }
        return copyToCache(context, uri);
    }

    public static List<String> getPaths(Context context, ClipData clipData) {
        List<String> paths = new ArrayList<>();
        // Items that give no path are dropped, so the list can be shorter than the clip.
        for (int i = 0; i < clipData.getItemCount(); i++) {
            String path = getPath(context, clipData.getItemAt(i).getUri());
            if (path != null) {
                paths.add(path);
            }
        }
        return paths;
    }

    private static String queryColumn(Context context, Uri uri, String column) {
        // try-with-resources closes the cursor; no row, no column or an exception all give null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            AppLog.log("FileUtils can't read " + column + " of " + uri);
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        String name = queryColumn(context, uri, OpenableColumns.DISPLAY_NAME);
        if (name == null) {
            // Without a display name, the current time in milliseconds makes the name, which then
            // has no extension.
            name = "picked_" + System.currentTimeMillis();
        }
        // getName keeps only the last segment, so a display name with slashes still lands in the
        // cache folder itself; an earlier copy with the same name is overwritten.
        File output = new File(context.getCacheDir(), new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(output)) {
            // A null stream means there is nothing to copy, so no path is returned.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return output.getAbsolutePath();
        } catch (Exception e) {
            AppLog.trace("FileUtils can't copy " + uri, e);
            return null;
        }
    }

    /**
     * A frame of the video, null if it can't be read.
     */
    public static Bitmap loadVideoThumb(String path) {
        FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            return null;
        } finally {
            retriever.release();
        }
    }

    public static String getVideoRootPath() {
        return getFolder(APP_FOLDER + "/Video");
    }

    public static String getAudioRootPath() {
        return getFolder(APP_FOLDER + "/Audio");
    }

    private static String getFolder(String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), name);
        if (!folder.exists()) {
            // mkdirs also creates the VideoToMp3 parent folder on first use.
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /**
     * A new path in the audio folder named after the title, e.g. "Song_20210305_143000.mp3".
     */
    public static String createAudioOutputPath(String name, String ext) {
        if (name == null || name.trim().isEmpty()) {
            name = "Audio";
        }
        // Slashes become underscores so a title cannot point into a subfolder.
        return createOutputPath(getAudioRootPath(), name.trim().replace('/', '_'), ext);
    }

    public static String createTrimOutputPath() {
        return createOutputPath(getVideoRootPath(), "Trim", "mp4");
    }

    public static String createCompressOutputPath() {
        return createOutputPath(getVideoRootPath(), "Compress", "mp4");
    }

    public static String createVideoOutputPath() {
        return createOutputPath(getVideoRootPath(), "Video", "mp4");
    }

    /**
     * name + time stamp, with a counter added while the file already exists.
     */
    private static String createOutputPath(String folder, String name, String ext) {
        // Locale.US keeps the stamp's digits the same whatever the device language; the stamp has
        // one-second resolution.
        String base = name + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(folder, base + "." + ext);
        // Files made within the same second get a counter, e.g. Trim_<stamp>.mp4, then
        // Trim_<stamp>_1.mp4, then _2.
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, base + "_" + i + "." + ext);
        }
        return file.getAbsolutePath();
    }
}
