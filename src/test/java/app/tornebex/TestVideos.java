package app.tornebex;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import app.recorder.ScreenRecorder;
import milalia.internal.RecordedVideo;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Recorded videos for the screens' tests: real MP4s made by ffmpeg. Robolectric's MediaPlayer and
 * MediaMetadataRetriever read no files, so they are told what ffprobe and ffmpeg read from each:
 * its length and first frame; players report the frame size the files are made with.
 */
class TestVideos {

    static final int WIDTH = 320, HEIGHT = 180;

    /**
     * Set on each MediaPlayer shadow as it is created, so every player reports the 320x180 size
     * the files are made with.
     */
    static void install() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", WIDTH);
            ReflectionHelpers.setField(shadow, "videoHeight", HEIGHT);
        });
    }

    /**
     * A new record in the library's video list, its file a 2 s MP4, with the caption if not null.
     */
    static RecordedVideo record(ScreenRecorder recorder, String caption) throws Exception {
        // Each record gets its own ffmpeg-made file at the path the library gave it, so the file's
        // size and length are real.
        Thread.sleep(5); // records made in the same millisecond would share an id
        RecordedVideo video = recorder.saveRecord();
        String path = video.getPath();
        // A 2 s generated test pattern at 15 fps; yuv420p keeps it readable by common H.264
        // decoders.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=" + WIDTH + "x" + HEIGHT + ":rate=15", "-t", "2",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", path);
        // ffprobe prints seconds, e.g. "2.000000", which becomes "2000" ms.
        String ms = String.valueOf(Math.round(1000 * Double.parseDouble(
                run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path).trim())));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, ms);
        // Length in ms and no preparation delay, so prepare completes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(Integer.parseInt(ms), 0));
        File frame = new File(path + ".png");
        run("ffmpeg", "-v", "error", "-i", path, "-frames:v", "1", frame.getPath());
        ShadowMediaMetadataRetriever.addFrame(path, 0, BitmapFactory.decodeFile(frame.getPath()));
        // The PNG is needed only until it is decoded.
        frame.delete();
        if (caption != null) {
            video.setText(caption);
            video.save();
        }
        return video;
    }

    private static String run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // All of stdout is read before waitFor, so a process filling the pipe cannot block; stderr
        // goes to the test's own.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IllegalStateException(String.join(" ", command) + " failed");
        }
        return out;
    }

}
