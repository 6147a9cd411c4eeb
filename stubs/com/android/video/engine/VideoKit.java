// Stand-in for the video engine library (com.android.video.engine), written here: runs the edit with JAVE's ffmpeg.
package com.android.video.engine;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class VideoKit {

    private static final int[] VORBIS_KBPS = {64, 80, 96, 112, 128, 160, 192, 224, 256, 320};

    public interface c_2 {
        void b(int progress);

        void a();
    }

    public static class b {
        private String input;
        private String output;
        private long start;
        private long end;
        private long duration;
        private boolean audio;
        private String codec;
        private int bitrate;
        private int sampleRate;
        private int channels;
        private int fadeIn;
        private int fadeOut;
        private float speed = 1f;
        private float volume = 1f;
        private int videoBitrate;
        private int height;
        private String[] tags = {};
        private c_2 callback;

        public b(Context context) {
        }

        public b n(String in) { input = in; return this; }
        public b j(long startMs) { start = startMs; return this; }
        public b q(long endMs) { end = endMs; return this; }
        public b p(long durationMs) { duration = durationMs; return this; }
        public b h(boolean extractAudio) { audio = extractAudio; return this; }
        public b b(String codecName) { codec = codecName; return this; }
        public b c(int kbps) { bitrate = kbps; return this; }
        public b i(int hz) { sampleRate = hz; return this; }
        public b r(int count) { channels = count; return this; }
        public b d(int seconds) { fadeIn = seconds; return this; }
        public b e(int seconds) { fadeOut = seconds; return this; }
        public b f(float factor) { speed = factor; return this; }
        public b g(float factor) { volume = factor; return this; }
        public b o(String out) { output = out; return this; }
        public b m(int kbps) { videoBitrate = kbps; return this; }
        public b l(int h) { height = h; return this; }
        public b k(c_2 cb) { callback = cb; return this; }
        public b s(String title, String artist, String album, String genre) {
            tags = new String[]{"title", title, "artist", artist, "album", album, "genre", genre};
            return this;
        }

        public VideoKit a() {
            return new VideoKit(this);
        }
    }

    private static String ffmpegPath;

    private final b config;
    private boolean debug;
    private Process process;
    private volatile boolean stopped;

    private VideoKit(b config) {
        this.config = config;
    }

    static synchronized String ffmpeg() {
        if (ffmpegPath == null) {
            ffmpegPath = new ws.schild.jave.process.ffmpeg.DefaultFFMPEGLocator().getExecutablePath();
        }
        return ffmpegPath;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** Runs ffmpeg on the calling thread; progress and completion are reported on it too. */
    public void executor() {
        b c = config;
        long cutMs = c.end > c.start ? c.end - c.start : c.duration;
        float speed = c.speed > 0 ? c.speed : 1f;
        List<String> cmd = new ArrayList<>();
        cmd.add(ffmpeg());
        add(cmd, "-hide_banner", "-nostdin", "-y", "-ss", seconds(Math.max(0, c.start)));
        if (cutMs > 0) {
            add(cmd, "-t", seconds(cutMs));
        }
        add(cmd, "-i", c.input);
        if (c.audio) {
            cmd.add("-vn");
            List<String> filters = new ArrayList<>();
            if (c.volume != 1f) {
                filters.add("volume=" + num(c.volume));
            }
            if (c.fadeIn > 0) {
                filters.add("afade=t=in:st=0:d=" + c.fadeIn);
            }
            if (c.fadeOut > 0 && cutMs > 0) {
                filters.add("afade=t=out:st=" + seconds(Math.max(0, cutMs - c.fadeOut * 1000L)) + ":d=" + c.fadeOut);
            }
            // atempo takes 0.5 to 2.0 per instance in older ffmpeg, so other speeds are chained.
            float s = speed;
            for (; s < 0.5f; s /= 0.5f) {
                filters.add("atempo=0.5");
            }
            for (; s > 2f; s /= 2f) {
                filters.add("atempo=2.0");
            }
            if (s != 1f) {
                filters.add("atempo=" + num(s));
            }
            if (!filters.isEmpty()) {
                add(cmd, "-af", String.join(",", filters));
            }
            if (c.codec != null) {
                add(cmd, "-c:a", c.codec);
            }
            if (c.bitrate > 0 && "libvorbis".equals(c.codec)) {
                // libvorbis refuses an exact bitrate for many rate/channel pairs: ask for the quality
                // that gives about that bitrate at 44.1 kHz stereo instead.
                int quality = 0;
                while (quality < 10 && VORBIS_KBPS[quality] < c.bitrate) {
                    quality++;
                }
                add(cmd, "-q:a", String.valueOf(quality));
            } else if (c.bitrate > 0) {
                add(cmd, "-b:a", c.bitrate + "k");
            }
            if (c.sampleRate > 0) {
                add(cmd, "-ar", String.valueOf(c.sampleRate));
            }
            if (c.channels > 0) {
                add(cmd, "-ac", String.valueOf(c.channels));
            }
            // Non-empty tags replace the source's; an .aac (ADTS) file carries them only in an ID3v2 header.
            for (int i = 0; i < c.tags.length; i += 2) {
                if (c.tags[i + 1] != null && !c.tags[i + 1].isEmpty()) {
                    add(cmd, "-metadata", c.tags[i] + "=" + c.tags[i + 1]);
                }
            }
            if (c.output.endsWith(".aac")) {
                add(cmd, "-write_id3v2", "1");
            }
        } else {
            if (c.height > 0) {
                add(cmd, "-vf", "scale=-2:" + c.height);
            }
            add(cmd, "-c:v", "libx264", "-pix_fmt", "yuv420p");
            if (c.videoBitrate > 0) {
                add(cmd, "-b:v", c.videoBitrate + "k");
            }
            add(cmd, "-c:a", "aac");
        }
        add(cmd, "-progress", "pipe:1", "-nostats", c.output);

        double totalUs = cutMs * 1000.0 / (c.audio ? speed : 1f);
        int last = -1;
        boolean ok = false;
        try {
            Process p;
            synchronized (this) {
                if (stopped) {
                    return;
                }
                p = process = new ProcessBuilder(cmd)
                        .redirectError(debug ? ProcessBuilder.Redirect.INHERIT : ProcessBuilder.Redirect.DISCARD)
                        .start();
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // out_time_ms is in microseconds despite its name.
                    if (line.startsWith("out_time_ms=") && totalUs > 0) {
                        try {
                            int progress = (int) Math.min(99, Long.parseLong(line.substring(12).trim()) * 100 / totalUs);
                            if (progress > last && !stopped && c.callback != null) {
                                last = progress;
                                c.callback.b(progress);
                            }
                        } catch (NumberFormatException ignored) {
                            // "N/A" before the first frame
                        }
                    }
                }
            }
            ok = p.waitFor() == 0;
        } catch (Exception e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
                stop();
            }
            if (debug) {
                e.printStackTrace();
            }
        }
        if (stopped || c.callback == null) {
            return;
        }
        if (ok) {
            c.callback.b(100);
        }
        c.callback.a();
    }

    /** Kills the running ffmpeg; no callback is made after this. */
    public void stop() {
        synchronized (this) {
            stopped = true;
            if (process != null) {
                process.destroyForcibly();
            }
        }
    }

    private static void add(List<String> cmd, String... args) {
        Collections.addAll(cmd, args);
    }

    private static String seconds(long ms) {
        return String.format(Locale.US, "%.3f", ms / 1000.0);
    }

    private static String num(float value) {
        return String.format(Locale.US, "%.4f", value);
    }
}
