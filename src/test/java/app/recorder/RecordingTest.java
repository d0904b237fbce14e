/*
 * Checks the recorder end to end under Robolectric, with the tone source feeding its microphone.
 * The external ffprobe and ffmpeg tools judge the files, so both must be on the path. The cases
 * are H.264 and AAC output at the example size, paused time left out of the video, the
 * saved-record list with captions, metadata, deletion and minimum duration, and a NativeMerger
 * call on ffmpeg-made files. setUp builds a fresh recorder for each test.
 */
package app.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.codec.NativeMerger;
import app.codec.RecordInfo;
import milalia.internal.RecordedVideo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    private Application app;
    private ScreenRecorder recorder;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ToneMicrophone.install();
        recorder = new ScreenRecorder(app, "appKey", "appSecret", "test");
    }

    /**
     * Reads all of stdout before waitFor, so a full pipe can't stall the child; a non-zero exit
     * fails the test.
     */
    private static String run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor());
        return out;
    }

    /** ffprobe's streams: codec_name, width, height, duration */
    private static JSONArray probe(File file) throws Exception {
        // With -of json the output is one object whose streams array holds the listed fields for
        // each stream.
        return new JSONObject(run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name,width,height,duration",
                "-of", "json", file.getPath())).getJSONArray("streams");
    }

    private File startRecording(String name) {
        File out = new File(app.getCacheDir(), "videoes/" + name);
        recorder.setSampleParams(RecordingExample.WIDTH, RecordingExample.HEIGHT);
        recorder.setMimeType(out.getPath());
        recorder.startAsync();
        recorder.start();
        return out;
    }

    private void stopRecording() throws Exception {
        recorder.stop();
        RecordingExample.await(recorder, ScreenRecorder.STATE_IDLE);
    }

    /**
     * Assumes stream 0 is video and stream 1 is audio; both durations must be within 0.35 s of the
     * expected length.
     */
    private static void assertH264AndAac(JSONArray streams, double seconds) throws Exception {
        JSONObject video = streams.getJSONObject(0), audio = streams.getJSONObject(1);
        assertEquals("h264", video.getString("codec_name"));
        assertEquals(RecordingExample.WIDTH, video.getInt("width"));
        assertEquals(RecordingExample.HEIGHT, video.getInt("height"));
        assertEquals("aac", audio.getString("codec_name"));
        assertEquals(seconds, video.getDouble("duration"), 0.35);
        assertEquals(seconds, audio.getDouble("duration"), 0.35);
    }

    @Test
    public void framesAndMicrophoneBecomeH264AndAacMp4() throws Exception {
        File out = startRecording(".mp4");
        RecordingExample.play(recorder, 2000);
        stopRecording();
        assertEquals(out.getAbsolutePath(), recorder.getFilePath());
        File second = startRecording("second.mp4"); // the same recorder again, into a new file
        RecordingExample.play(recorder, 1000);
        stopRecording();
        assertEquals(second.getAbsolutePath(), recorder.getFilePath());
        // Both files are probed only after the second stop, so the first file must stay intact
        // while the same recorder writes the second.
        assertH264AndAac(probe(out), 2.0);
        assertH264AndAac(probe(second), 1.0);
    }

    @Test
    public void pausedTimeIsLeftOut() throws Exception {
        File out = startRecording(".mp4");
        RecordingExample.play(recorder, 1000);
        recorder.pause();
        // The pause is awaited before sleeping, so the full 1.5 s falls inside it.
        RecordingExample.await(recorder, ScreenRecorder.STATE_MUXER_PAUSED);
        Thread.sleep(1500);
        recorder.resume();
        RecordingExample.play(recorder, 1000);
        stopRecording();
        // Only 1 s + 1 s was recorded; a file that kept the 1.5 s pause would run about 3.5 s and
        // fail the tolerance.
        assertH264AndAac(probe(out), 2.0);
    }

    private RecordedVideo saveRecordWithFile() throws Exception {
        Thread.sleep(5); // records made in the same millisecond would share an id
        RecordedVideo video = recorder.saveRecord();
        // Sixteen zero bytes give the record a file; a record without one is left out of
        // getRecords.
        try (FileOutputStream out = new FileOutputStream(video.getPath())) {
            out.write(new byte[16]);
        }
        return video;
    }

    @Test
    public void recordListKeepsCaptionsAndDeletesWithTheFile() throws Exception {
        File dir = new File(app.getFilesDir(), "clips");
        recorder.setSavePath(dir.getPath());
        RecordedVideo first = saveRecordWithFile();
        RecordedVideo second = saveRecordWithFile();
        assertEquals(dir, new File(second.getPath()).getParentFile());
        // Tag and metadata are set on the recorder and reach the record only through setFileInfo;
        // save then stores them.
        recorder.setTag("best run");
        recorder.putMetadata("level", "3");
        recorder.setFileInfo(second);
        second.save();
        Thread.sleep(5);
        recorder.saveRecord(); // no file: left out of the list

        RecordInfo[] records = recorder.getRecords();
        // Three records were saved, but the third has no file.
        assertEquals(2, records.length);
        // records[0] is the oldest, first; getLastRecord is the newest with a file, second.
        assertEquals(first.getPath(), records[0].getPath());
        RecordInfo last = recorder.getLastRecord();
        assertEquals(second.getPath(), last.getPath());
        assertEquals(second.getCreatedAt(), last.getCreatedAt());
        assertEquals("best run", last.getText());
        assertEquals("3", last.getAttData().get("level"));

        // Releasing the last record removes its file, so first becomes the newest remaining
        // record.
        last.release();
        assertFalse(new File(second.getPath()).exists());
        assertEquals(first.getPath(), recorder.getLastRecord().getPath());

        // A minimum below 4000 ms reads back as 4000; 6000 is kept as set.
        recorder.setDuration(500);
        assertEquals(4000, recorder.getDuration());
        recorder.setDuration(6000);
        assertEquals(6000, recorder.getDuration());
    }

    @Test
    public void nativeMergerJoinsVideoFileAndAudioFile() throws Exception {
        File video = new File(app.getCacheDir(), "video.mp4"), audio = new File(app.getCacheDir(), "tone.m4a");
        // ffmpeg's lavfi sources make a 2 s 160×120 H.264 clip and a 3 s 440 Hz AAC tone.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=15", "-t", "2",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", video.getPath());
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=3", "-c:a", "aac", audio.getPath());

        assertTrue(new NativeMerger().a(video.getPath(), audio.getPath(), 500000, 1000000));
        // The video file is probed afterwards; the test expects its H.264 stream at about 2 s and
        // an AAC stream at about 1 s, each within 0.1 s.
        JSONArray streams = probe(video);
        assertEquals("h264", streams.getJSONObject(0).getString("codec_name"));
        assertEquals(2.0, streams.getJSONObject(0).getDouble("duration"), 0.1);
        assertEquals("aac", streams.getJSONObject(1).getString("codec_name"));
        assertEquals(1.0, streams.getJSONObject(1).getDouble("duration"), 0.1);
    }
}
