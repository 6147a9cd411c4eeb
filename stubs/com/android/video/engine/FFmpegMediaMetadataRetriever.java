// Stand-in for the video engine library (com.android.video.engine), written here: reads metadata and frames with JAVE's ffmpeg.
package com.android.video.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegMediaMetadataRetriever {
    public static final String METADATA_KEY_TITLE = "title";
    public static final String METADATA_KEY_ALBUM = "album";
    public static final String METADATA_KEY_ARTIST = "artist";
    public static final String METADATA_KEY_GENRE = "genre";
    public static final String METADATA_KEY_DURATION = "duration";
    public static final String METADATA_KEY_VIDEO_ROTATION = "rotate";
    public static final String METADATA_KEY_VIDEO_WIDTH = "video_width";
    public static final String METADATA_KEY_VIDEO_HEIGHT = "video_height";
    public static final String METADATA_KEY_FILESIZE = "filesize";

    private static final Pattern TAG = Pattern.compile("^ {4,6}(\\w+)\\s*: (.*)$");
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+)\\.(\\d+)");
    private static final Pattern SIZE = Pattern.compile("Video: .*?, (\\d+)x(\\d+)");
    private static final Pattern ROTATE = Pattern.compile("^\\s+rotate\\s*: (-?\\d+)");
    private static final Pattern MATRIX = Pattern.compile("displaymatrix: rotation of (-?[\\d.]+) degrees");

    private final Map<String, String> values = new HashMap<>();
    private String path;

    /** Reads the file's metadata; throws IllegalArgumentException when it is missing or not media. */
    public void setDataSource(String path) {
        values.clear();
        this.path = null;
        if (path == null || !new File(path).isFile()) {
            throw new IllegalArgumentException("No such file: " + path);
        }
        boolean input = false;
        boolean media = false;
        boolean picture = false;
        Integer rotation = null;
        try {
            Process p = new ProcessBuilder(VideoKit.ffmpeg(), "-hide_banner", "-nostdin", "-i", path)
                    .redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    Matcher m;
                    if (line.startsWith("Input #")) {
                        input = true;
                        // single pictures (jpg, png, bmp ...) are not media
                        picture = line.matches("Input #\\d+, (image2|\\w+_pipe), from .*");
                    } else if (line.startsWith("Output #")) {
                        break;
                    } else if (!input) {
                        continue;
                    } else if ((m = DURATION.matcher(line)).find()) {
                        long ms = ((Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 60
                                + Long.parseLong(m.group(3))) * 1000 + Long.parseLong((m.group(4) + "00").substring(0, 3));
                        values.put(METADATA_KEY_DURATION, String.valueOf(ms));
                    } else if (line.contains("Stream #") && (line.contains("Audio:") || line.contains("Video:"))) {
                        media = true;
                        if ((m = SIZE.matcher(line)).find() && !line.contains("(attached pic)")
                                && !values.containsKey(METADATA_KEY_VIDEO_WIDTH)) {
                            values.put(METADATA_KEY_VIDEO_WIDTH, m.group(1));
                            values.put(METADATA_KEY_VIDEO_HEIGHT, m.group(2));
                        }
                    } else if (rotation == null && (m = ROTATE.matcher(line)).find()) {
                        rotation = Integer.parseInt(m.group(1));
                    } else if (rotation == null && (m = MATRIX.matcher(line)).find()) {
                        // ffmpeg gives the counter-clockwise angle; Android reports the clockwise one.
                        rotation = -Math.round(Float.parseFloat(m.group(1)));
                    } else if ((m = TAG.matcher(line)).find()) {
                        // file tags first, then stream tags (Ogg keeps its tags on the stream)
                        values.putIfAbsent(m.group(1).toLowerCase(Locale.US), m.group(2).trim());
                    }
                }
            }
            p.waitFor();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read " + path, e);
        }
        if (!media || picture) {
            throw new IllegalArgumentException("Not a media file: " + path);
        }
        if (values.containsKey(METADATA_KEY_VIDEO_WIDTH)) {
            values.put(METADATA_KEY_VIDEO_ROTATION, String.valueOf(((rotation == null ? 0 : rotation) % 360 + 360) % 360));
        }
        values.put(METADATA_KEY_FILESIZE, String.valueOf(new File(path).length()));
        this.path = path;
    }

    public String extractMetadata(String key) {
        return values.get(key);
    }

    public Bitmap getFrameAtTime() {
        return getFrameAtTime(0);
    }

    /** Decodes one frame at timeUs (microseconds) through a temporary PNG; null on failure. */
    public Bitmap getFrameAtTime(long timeUs) {
        if (path == null) {
            return null;
        }
        File png = null;
        try {
            png = File.createTempFile("frame", ".png");
            Process p = new ProcessBuilder(VideoKit.ffmpeg(), "-hide_banner", "-nostdin", "-y",
                    "-ss", String.format(Locale.US, "%.3f", Math.max(0, timeUs) / 1e6), "-i", path,
                    "-frames:v", "1", png.getPath())
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (p.waitFor() != 0 || png.length() == 0) {
                return null;
            }
            return BitmapFactory.decodeFile(png.getPath());
        } catch (Exception e) {
            return null;
        } finally {
            if (png != null) {
                png.delete();
            }
        }
    }

    public void release() {
        values.clear();
        path = null;
    }
}
