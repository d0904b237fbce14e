/*
 * Exercises each recorder front end under Robolectric and checks the real output. A headless
 * libGDX game, a GLSurfaceView game and a Cocos2d-x renderer each record H.264 video, and an
 * external ffprobe process reads back the codec and frame size. A system-screen recorder is also
 * tested; it records only after a screen-capture consent answer. Sharing and editing are judged by
 * the toasts shown and by the intents wrapped in the chooser that gets started. The helpers run
 * posted main-looper work by hand, because the looper is paused. That work includes the snapshots,
 * the shares and the toasts.
 */
package app.recorder2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.Display;

import app.recorder.ScreenRecorder;
import app.recorder.ToneMicrophone;

import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.mob.tools.utils.ResHelper;

import milalia.internal.RecordedVideo;

import org.cocos2dx.lib.Cocos2dxRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FrontEndsTest {
    /**
     * Taken fresh from Robolectric in setUp, so each test gets a newly built application.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ToneMicrophone.install();
        // FileProvider keeps the folders it found; each test here has folders of its own
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** codec, width and height of the video stream */
    private static String probe(String path) throws Exception {
        // Runs ffprobe from the host's PATH on video streams only, printing one CSV row without a
        // section prefix, for example "h264,320,240".
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v", "-show_entries",
                "stream=codec_name,width,height", "-of", "csv=p=0", path).start();
        // Reading stdout to its end waits for ffprobe to close it, and trim drops the trailing
        // newline so the row compares exactly.
        return new String(p.getInputStream().readAllBytes()).trim();
    }

    private static void idle() {
        // Runs every task due now on the paused main looper, without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the next share sheet (or editor chooser) offers. */
    private Intent chooser() throws InterruptedException {
        // Polls up to 300 rounds of 10 ms, about 3 s in total, for a started activity. It idles
        // the looper each round so results posted from other threads can start one.
        Intent started = null;
        for (int i = 0; i < 300 && started == null; i++) {
            idle();
            started = shadowOf(app).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        // The chooser carries the real intent in EXTRA_INTENT; callers assert on that inner
        // intent, not on the chooser.
        return started.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private RecordedVideo videoWithFile(ScreenRecorder recorder) throws Exception {
        Thread.sleep(5); // ids are creation times
        RecordedVideo video = recorder.saveRecord();
        // Creates an empty file at the record's path so that existence checks, deletion and
        // sharing have a file to act on.
        new FileOutputStream(video.getPath()).close();
        return video;
    }

    @Test
    public void libGdxGameRecordsWhileItRenders() throws Exception {
        FrontEndExamples.Game game = new FrontEndExamples.Game(app);
        HeadlessApplication host = FrontEndExamples.host(game);
        VideoRecorder2 recorder = game.getHelper();
        // Waits on real time until the game has rendered at least one frame, so recording starts
        // on a running render loop.
        while (game.frames == 0) {
            Thread.sleep(10);
        }
        // Sets a 2000 ms duration, so the stop call made after 1000 ms is refused with a toast and
        // recording goes on.
        recorder.setDuration(2000);
        recorder.start();
        FrontEndExamples.await(recorder, ScreenRecorder.STATE_RECORDING);
        Thread.sleep(1000);
        recorder.stop(); // too short: it stops by itself once long enough
        idle();
        assertEquals("A video must be longer than 2 seconds", ShadowToast.getTextOfLatestToast());
        assertEquals(ScreenRecorder.STATE_RECORDING, recorder.getState());
        // Moves the looper clock 1600 ms ahead so the recorder's delayed tasks run; the recording
        // then ends without a second stop call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        FrontEndExamples.await(recorder, ScreenRecorder.STATE_IDLE);
        String path = FrontEndExamples.awaitRecord(recorder);
        host.exit();

        assertEquals("Saving the video…", ShadowToast.getTextOfLatestToast());
        // The exact order of states the game saw, including the return to idle.
        assertEquals(Arrays.asList(1, 2, 7, 0), game.states);
        assertEquals("h264,320,240", probe(path));
        // The saved video lands in the app's private files directory.
        assertTrue(path.startsWith(app.getFilesDir().getPath()));
    }

    @Test
    public void libGdxGameTurnedBeforeItRecordsRecordsTheTurnedSurface() throws Exception {
        FrontEndExamples.Game game = new FrontEndExamples.Game(app);
        HeadlessApplication host = FrontEndExamples.host(game);
        while (game.frames == 0) {
            Thread.sleep(10);
        }
        // Swaps width and height on the game's own thread, before play starts recording.
        host.postRunnable(() -> game.resize(FrontEndExamples.HEIGHT, FrontEndExamples.WIDTH)); // as libGDX, on its thread
        String path = FrontEndExamples.play(game.getHelper(), () -> true, null, 1000);
        host.exit();
        // The expected size is whatever fitSize makes of the turned size, so the check holds for
        // any scaling fitSize applies.
        int[] size = game.getHelper().fitSize(FrontEndExamples.HEIGHT, FrontEndExamples.WIDTH);
        assertEquals("h264," + size[0] + "," + size[1], probe(path));
    }

    @Test
    public void libGdxSnapshotsAreSharedEditedAndCoverTheLatestVideo() throws Exception {
        FrontEndExamples.Game game = new FrontEndExamples.Game(app);
        HeadlessApplication host = FrontEndExamples.host(game);
        VideoRecorder2 recorder = game.getHelper();
        recorder.computeBitrate(); // the latest video: none yet
        // Waits up to about 3 s for the first toast; the result arrives asynchronously and the
        // loop stops at the first toast.
        for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals("There is no local video", ShadowToast.getTextOfLatestToast());

        // Per the assertions, this call opens a share chooser for a JPEG snapshot.
        recorder.pauseEncoder();
        Intent share = chooser();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content URI rather than a file path, so the image is served through FileProvider.
        assertEquals("content", image.getScheme());

        // Leads to an ACTION_EDIT chooser whose data comes from the same provider authority as the
        // shared image.
        recorder.handleMuxerPause();
        Intent edit = chooser();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(image.getAuthority(), edit.getData().getAuthority());

        RecordedVideo video = videoWithFile(recorder);
        recorder.setTag("best run");
        // With a record whose file exists and a tag set, this now shares the video, a .jpg cover
        // and the tag as text.
        recorder.computeBitrate();
        Intent send = chooser();
        host.exit();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("best run", send.getStringExtra(Intent.EXTRA_TEXT));
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The video comes first in the stream list and the image second.
        assertEquals(new File(video.getPath()).getName(), files.get(0).getLastPathSegment());
        assertTrue(files.get(1).getLastPathSegment().endsWith(".jpg"));
    }

    @Test
    public void glSurfaceViewGameRecordsThroughItsRenderer() throws Exception {
        FrontEndExamples.GameView view = new FrontEndExamples.GameView(app);
        view.setRecordRenderer(new FrontEndExamples.GameRenderer());
        view.getGlConfig().getHelper().setLogEnabled(true);
        // Attaching the view to a set-up activity lays it out, giving it the width and height that
        // fitSize is later given.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        idle();
        // Reads the renderer GLSurfaceView holds, through reflection, so play drives the same
        // object the view would call.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        String path = FrontEndExamples.play(view.getGlConfig().getHelper(), () -> true, renderer, 1000);
        int[] size = view.getGlConfig().getHelper().fitSize(view.getWidth(), view.getHeight());
        assertEquals("h264," + size[0] + "," + size[1], probe(path));
    }

    @Test
    public void cocos2dxGameRecordsThroughItsRenderer() throws Exception {
        Cocos2dRecorder recorder = Cocos2dRecorder.getInstance(app, "appKey");
        recorder.getHelper().setLogEnabled(true);
        new CocosRecordSurfaceView(app).setupRenderer(new Cocos2dxRenderer());
        // A later call with null arguments returns the instance built by the first call.
        assertEquals(recorder, Cocos2dRecorder.getInstance(null, null));
        // Recording is driven through the recorder's renderer field, which the surface view's
        // setupRenderer call was given.
        String path = FrontEndExamples.play(recorder.getHelper(), () -> true, recorder.renderer, 1000);
        assertEquals("h264,320,240", probe(path));
    }

    /**
     * Finds the virtual display named "ScreenCapture", or returns null once it has been released.
     */
    private static Display captureDisplay(Application app) {
        for (Display display : app.getSystemService(DisplayManager.class).getDisplays()) {
            if ("ScreenCapture".equals(display.getName())) {
                return display;
            }
        }
        return null;
    }

    private static int width(Display display) {
        Point size = new Point();
        display.getRealSize(size);
        return size.x;
    }

    @Test
    public void systemScreenIsRecordedOnceTheUserAgrees() throws Exception {
        VideoRecorder recorder = new VideoRecorder(app, "appKey", "appSecret");
        recorder.setDuration(1000);
        recorder.start();
        // Grants consent. The returned request must target the same component as
        // MediaProjectionManager's own capture intent.
        Intent request = FrontEndExamples.answer(true);
        assertEquals(app.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent().getComponent(),
                request.getComponent());
        FrontEndExamples.await(recorder, ScreenRecorder.STATE_RECORDING);
        int[] screen = ResHelper.getScreenSize(app);
        // The virtual display is created at the fitted width, not the raw screen width.
        assertEquals(recorder.fitSize(screen[0], screen[1])[0], width(captureDisplay(app)));
        // Sleeps past the 1000 ms duration so that the stop call is accepted.
        Thread.sleep(1100);
        recorder.stop();
        FrontEndExamples.await(recorder, ScreenRecorder.STATE_IDLE);
        assertTrue(new File(FrontEndExamples.awaitRecord(recorder)).exists());
        // Stopping releases the capture display.
        assertNull(captureDisplay(app));
    }

    @Test
    public void refusedScreenCaptureLeavesNoRecord() throws Exception {
        VideoRecorder recorder = new VideoRecorder(app, "appKey", "appSecret");
        recorder.start();
        FrontEndExamples.answer(false);
        // A refusal leaves the recorder idle and adds nothing to the record list.
        assertEquals(ScreenRecorder.STATE_IDLE, recorder.getState());
        assertNull(recorder.getLatestRecord());
    }

    @Test
    public void screenshotsAreAskedForAndTheLatestVideoShared() throws Exception {
        VideoRecorder recorder = new VideoRecorder(app, "appKey", "appSecret");
        recorder.handleMuxerPause(); // the editor, with a screenshot
        FrontEndExamples.answer(true);
        int[] screen = ResHelper.getScreenSize(app);
        // A screenshot capture uses the full screen width, unlike recording.
        assertEquals(screen[0], width(captureDisplay(app)));

        RecordedVideo video = videoWithFile(recorder);
        recorder.computeBitrate(); // refused: shared without a cover
        FrontEndExamples.answer(false);
        // After the refusal only the video is shared, so the list holds a single URI.
        ArrayList<Uri> files = chooser().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Arrays.asList(new File(video.getPath()).getName()),
                Arrays.asList(files.get(0).getLastPathSegment()));
        assertEquals(1, files.size());
    }

    @Test
    public void recordListByIdsAndCache() throws Exception {
        VideoRecorder2 recorder = new FrontEndExamples.Game(app).getHelper();
        RecordedVideo first = videoWithFile(recorder), second = videoWithFile(recorder);
        // Lists the record ids in creation order; ids differ because videoWithFile sleeps before
        // each record.
        assertArrayEquals(new long[] {first.getId(), second.getId()}, recorder.handleMuxerStop());
        assertEquals(second.getPath(), recorder.getEntryName(second.getId()));
        // Removing an entry deletes its file as well.
        recorder.removeEntry(first.getId());
        assertFalse(new File(first.getPath()).exists());
        assertArrayEquals(new long[] {second.getId()}, recorder.handleMuxerStop());

        // A file named ".mp4" in the "videoes" cache folder; resumeMuxer removes it while the
        // listed records' files stay.
        File cached = new File(ResHelper.getCachePath(app, "videoes"), ".mp4");
        new FileOutputStream(cached).close();
        recorder.resumeMuxer();
        assertFalse(cached.exists());
        assertTrue(new File(second.getPath()).exists());
    }
}
