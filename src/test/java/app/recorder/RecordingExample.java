/*
 * Drives a recorder through a whole session from a test: two timed stretches of drawn frames
 * around a one-second pause, each state change awaited by polling getState. The output is then
 * copied into a saved record, and the library's picker page is opened. RecordingTest reuses play,
 * await, WIDTH and HEIGHT, the last two as the video size it expects.
 */
package app.recorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;

import app.tornebex.LocalVideoListView;
import app.tornebex.PickerActivity;
import app.tornebex.PickerHeaderView;
import app.tornebex.SwipeDeleteView;
import app.tornebex.VideoThumbView;
import com.mob.tools.MobUIShell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The recording library's start (README): does a game's part, records, keeps the video in the
 * library's list and opens the list in portrait and in landscape. Not part of the test run; run it
 * with   mvn -B test -Dtest=RecordingExample
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingExample {

    /**
     * play fills WIDTH×HEIGHT shorts per frame: 320×240×2 = 153600 bytes.
     */
    static final int WIDTH = 320, HEIGHT = 240;

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Installed before the recorder is built, so every AudioRecord it reads from gets the
        // tone.
        ToneMicrophone.install();

        ScreenRecorder recorder = new ScreenRecorder(context, "appKey", "appSecret", "example");
        recorder.setSampleParams(WIDTH, HEIGHT);                                  // frame size
        recorder.setMimeType(new File("target/recording-example.mp4").getAbsolutePath()); // output
        recorder.startAsync();                                                    // microphone
        recorder.start();

        play(recorder, 2000);
        recorder.pause();
        // Waiting for the paused state first puts the whole one-second sleep inside the pause.
        await(recorder, ScreenRecorder.STATE_MUXER_PAUSED);
        Thread.sleep(1000);
        recorder.resume();
        play(recorder, 1000);
        recorder.stop();
        // getFilePath is read only once the recorder is back to idle.
        await(recorder, ScreenRecorder.STATE_IDLE);

        System.out.println("Recorded " + recorder.getFilePath());

        // Files.copy throws if the record's path already exists; the copy gives the saved record a
        // real file to list.
        Files.copy(new File(recorder.getFilePath()).toPath(), new File(recorder.saveRecord().getPath()).toPath());
        for (String orientation : new String[] {"port", "land"}) {
            // Qualifiers apply to pages built afterwards, so each pass shows the picker for that
            // orientation.
            RuntimeEnvironment.setQualifiers(orientation);   // the screen as the game holds it
            new PickerActivity().show(context, null);
            ViewGroup content = showPage().get().findViewById(android.R.id.content);
            if (content.getChildAt(0) instanceof LocalVideoListView) {
                LocalVideoListView list = (LocalVideoListView) content.getChildAt(0);
                SwipeDeleteView row = (SwipeDeleteView) list.listView.getChildAt(0);
                System.out.println("Portrait list: " + list.titleView.getText() + ": " + row.titleText.getText() + ", " + row.sizeText.getText());
            } else {
                PickerHeaderView grid = (PickerHeaderView) content.getChildAt(0);
                // The pager's first page carries its cells as an array in its tag; index 0 is the
                // first video.
                VideoThumbView cell = ((VideoThumbView[]) grid.viewPager.getChildAt(0).getTag())[0];
                System.out.println("Landscape grid: first cell " + cell.sizeLabel.getText());
            }
        }
    }

    /**
     * Runs the page the library showed in its MobUIShell, as the system would, until its videos are
     * loaded.
     */
    public static ActivityController<MobUIShell> showPage() throws InterruptedException {
        // The shell is built from the Intent the library started, and setup runs create, start and
        // resume.
        ActivityController<MobUIShell> shell = Robolectric.buildActivity(MobUIShell.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        // Each pass sleeps so background loaders can work, then advances the main looper 10 ms;
        // with no loading dialog the loop runs once.
        do {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        } while (loading != null && loading.isShowing());
        return shell;
    }

    /**
     * The game's frames for ms milliseconds, 30 a second: RGB565 pixels drawn into the recorder's
     * buffers.
     */
    static void play(ScreenRecorder recorder, long ms) throws InterruptedException {
        await(recorder, ScreenRecorder.STATE_RECORDING);
        // The clock sets the frame count: each pass sleeps 33 ms after drawing, roughly 30 frames
        // a second.
        long end = System.currentTimeMillis() + ms;
        for (int frame = 0; System.currentTimeMillis() < end; frame++) {
            ByteBuffer buffer = recorder.getBuffer();
            if (buffer != null) {
                // clear resets the position to 0 for a full frame; little-endian order writes each
                // pixel's low byte first.
                buffer.clear();
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                for (int y = 0; y < HEIGHT; y++) {
                    for (int x = 0; x < WIDTH; x++) {
                        // Red (top 5 bits) is a stripe index that moves 4 pixels per frame, green
                        // (middle 6 bits) changes every 4 rows, and blue is 0. For example x=25,
                        // y=8, frame 0 gives 2<<11 | 2<<5 = 4096 + 64 = 4160.
                        buffer.putShort((short) (((x + frame * 4) / 10 % 32) << 11 | (y / 4 % 64) << 5));
                    }
                }
                recorder.writeFrame(buffer);
            }
            Thread.sleep(33);
        }
    }

    static void await(ScreenRecorder recorder, int state) throws InterruptedException {
        // At most 500 polls 10 ms apart, about 5 seconds.
        for (int i = 0; i < 500 && recorder.getState() != state; i++) {
            Thread.sleep(10);
        }
        // Checked again after the loop, so a timeout fails with the state actually reached.
        if (recorder.getState() != state) {
            throw new IllegalStateException("state " + recorder.getState() + ", not " + state);
        }
    }

}
