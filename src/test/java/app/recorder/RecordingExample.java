package app.recorder;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The recording library's start (README): does a game's part. Not part of the test run; run it
 * with   mvn -B test -Dtest=RecordingExample
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingExample {

    static final int WIDTH = 320, HEIGHT = 240;

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ToneMicrophone.install();

        ScreenRecorder recorder = new ScreenRecorder(context, "appKey", "appSecret", "example");
        recorder.setSampleParams(WIDTH, HEIGHT);                                  // frame size
        recorder.setMimeType(new File("target/recording-example.mp4").getAbsolutePath()); // output
        recorder.startAsync();                                                    // microphone
        recorder.start();

        play(recorder, 2000);
        recorder.pause();
        await(recorder, ScreenRecorder.STATE_MUXER_PAUSED);
        Thread.sleep(1000);
        recorder.resume();
        play(recorder, 1000);
        recorder.stop();
        await(recorder, ScreenRecorder.STATE_IDLE);

        System.out.println("Recorded " + recorder.getFilePath());
    }

    /**
     * The game's frames for ms milliseconds, 30 a second: RGB565 pixels drawn into the recorder's
     * buffers.
     */
    static void play(ScreenRecorder recorder, long ms) throws InterruptedException {
        await(recorder, ScreenRecorder.STATE_RECORDING);
        long end = System.currentTimeMillis() + ms;
        for (int frame = 0; System.currentTimeMillis() < end; frame++) {
            ByteBuffer buffer = recorder.getBuffer();
            if (buffer != null) {
                buffer.clear();
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                for (int y = 0; y < HEIGHT; y++) {
                    for (int x = 0; x < WIDTH; x++) {
                        buffer.putShort((short) (((x + frame * 4) / 10 % 32) << 11 | (y / 4 % 64) << 5));
                    }
                }
                recorder.writeFrame(buffer);
            }
            Thread.sleep(33);
        }
    }

    static void await(ScreenRecorder recorder, int state) throws InterruptedException {
        for (int i = 0; i < 500 && recorder.getState() != state; i++) {
            Thread.sleep(10);
        }
        if (recorder.getState() != state) {
            throw new IllegalStateException("state " + recorder.getState() + ", not " + state);
        }
    }

}
