/*
 * Checks that thumbnails load through the app's Glide setup: a video frame via
 * FormatUtils.loadThumbnail, and audio cover art via the audiothumb: model, both with and without
 * an embedded picture. Test files are made with ffmpeg. Robolectric's MediaMetadataRetriever has
 * no real decoder, so a nested shadow answers getEmbeddedPicture by running ffmpeg on the file.
 * Each load is awaited by polling the Glide request stored on the ImageView until it stops
 * running.
 */
package com.pribelio.videotomp3.videotrimmer.glide;

import static com.pribelio.videotomp3.videotrimmer.TestSupport.app;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.pribelio.videotomp3.videotrimmer.TestSupport;
import com.pribelio.videotomp3.videotrimmer.utils.FormatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ws.schild.jave.process.ffmpeg.DefaultFFMPEGLocator;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ThumbnailTest.EmbeddedPictureRetriever.class)
public class ThumbnailTest {

    @Test
    public void videoAndAudioThumbsComeThroughTheAppsLoaders() {
        // Clears Glide's singleton, so no engine or memory cache left from an earlier test serves
        // this one.
        Glide.tearDown();
        File video = TestSupport.video("Movies", "clip.mp4", 1, 160, 120);
        ImageView videoThumb = imageView();
        FormatUtils.loadThumbnail(app(), video.getPath(), videoThumb);
        assertTrue(waitFor(videoThumb).getDrawable() instanceof BitmapDrawable);

        // A second lavfi input makes one red 64x64 frame, which is muxed as an MJPEG attached
        // picture next to the sine audio.
        ImageView cover = audioThumb(audio("cover.mp3", "-f", "lavfi", "-i", "color=c=red:s=64x64:d=0.1",
                "-map", "0:a", "-map", "1:v", "-frames:v", "1", "-c:v", "mjpeg", "-disposition:v", "attached_pic"));
        assertTrue(cover.getDrawable() instanceof BitmapDrawable);

        ImageView none = audioThumb(audio("plain.mp3"));
        // Without a cover no bitmap arrives, and the view is left with a ColorDrawable.
        assertTrue(none.getDrawable() instanceof ColorDrawable);
    }

    private static File audio(String name, String... extra) {
        File out = new File(Environment.getExternalStorageDirectory(), "Music/" + name);
        List<String> args = new ArrayList<>(Arrays.asList("-f", "lavfi", "-i", "sine=duration=1"));
        args.addAll(Arrays.asList(extra));
        TestSupport.ffmpeg(out, args);
        return out;
    }

    private static ImageView audioThumb(File file) {
        ImageView view = imageView();
        Drawable placeholder = new ColorDrawable(Color.GRAY);
        GlideHelper.getGlide(app()).load("audiothumb:" + file.getPath()).placeholder(placeholder).into(view);
        return waitFor(view);
    }

    private static ImageView imageView() {
        ImageView view = new ImageView(app());
        // Fixed layout params give Glide a 100x100 target size; an unattached view is never
        // measured, and the load would otherwise wait for a size.
        view.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        return view;
    }

    private static ImageView waitFor(ImageView view) {
        // into() stores the request under this Glide tag, so it can be polled for completion.
        Request request = (Request) view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        TestSupport.await(() -> !request.isRunning(), 20000);
        assertFalse(request.isRunning());
        return view;
    }

    /** Plays the device's part: reads a file's cover art as the platform's retriever would. */
    @Implements(MediaMetadataRetriever.class)
    public static class EmbeddedPictureRetriever extends ShadowMediaMetadataRetriever {
        private String path;

        @Implementation
        @Override
        protected void setDataSource(String path) {
            this.path = path;
            super.setDataSource(path);
        }

        @Implementation
        protected byte[] getEmbeddedPicture() throws Exception {
            Process process = new ProcessBuilder(new DefaultFFMPEGLocator().getExecutablePath(), "-loglevel", "quiet",
                    "-nostdin", "-i", path, "-map", "0:v", "-map", "-0:V", "-c", "copy", "-f", "image2pipe", "-").start();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                // stdout is drained before waitFor, so a large picture cannot fill the pipe and
                // stall ffmpeg.
                in.transferTo(bytes);
            }
            process.waitFor();
            // No output means no picture, and null is returned, as the platform retriever does in
            // that case.
            return bytes.size() > 0 ? bytes.toByteArray() : null;
        }
    }
}
