package app.recorder2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import app.recorder.ScreenRecorder;
import app.recorder.ToneMicrophone;

import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.mob.tools.MobUIShell;

import org.cocos2dx.lib.Cocos2dxRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The recording library's front-ends, each started as a game starts it (README), with
 * Robolectric and libGDX's headless backend as hosts. Not part of the test run; run one with
 *   mvn -B test -Dtest=FrontEndExamples#libGdx
 * GL runs no driver here, so the frames are blank; they still go through to the MP4.
 */
@RunWith(RobolectricTestRunner.class)
public class FrontEndExamples {

    static final int WIDTH = 320, HEIGHT = 240;
    /**
     * Absolute so the path printed and saved does not depend on the working directory.
     */
    static final String SAVE_PATH = new File("target/examples").getAbsolutePath();

    /** A libGDX game: draws in onDraw, hears the recorder's state in onViewportChanged. */
    static class Game extends GlFrameRenderer {
        /**
         * Written on libGDX's thread and read by the test thread, hence the thread-safe list and
         * the volatile counter.
         */
        final List<Integer> states = new CopyOnWriteArrayList<>();
        volatile int frames;

        Game(Context context) {
            super(context, "appKey", "appSecret");
        }

        @Override
        protected void onDraw() {
            // The colour is irrelevant here; without a GL driver the frames come out blank.
            GLES20.glClearColor(0, 0.5f, 1, 1);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            frames++;
        }

        @Override
        protected void onViewportChanged(int state) {
            states.add(state);
        }
    }

    /** A GLSurfaceView game: its view names its app key and secret, its renderer draws. */
    static class GameView extends RecordGLSurfaceView {
        GameView(Context context) {
            super(context);
        }

        @Override
        protected String getConfigName() {
            return "appKey";
        }

        @Override
        protected String getRendererName() {
            return "appSecret";
        }
    }

    static class GameRenderer implements GLSurfaceView.Renderer {
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        }

        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
        }

        public void onDrawFrame(GL10 gl) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
    }

    Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ToneMicrophone.install();
    }

    /** libGDX's loop runs the game; the recorder is the game's helper. */
    static HeadlessApplication host(Game game) {
        game.getHelper().setLogEnabled(true);   // record although GL here names no version
        game.resize(WIDTH, HEIGHT);             // the surface size, as libGDX reports it
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // libGDX calls the game 30 times a second.
        config.updatesPerSecond = 30;
        return new HeadlessApplication(game, config);
    }

    @Test
    public void libGdx() throws Exception {
        Game game = new Game(context);
        HeadlessApplication app = host(game);
        game.getHelper().setSavePath(SAVE_PATH);
        // Recording starts only after the game has drawn at least one frame.
        System.out.println("Recorded " + play(game.getHelper(), () -> game.frames > 0, null, 2000));
        app.exit();
    }

    @Test
    public void glSurfaceView() throws Exception {
        GameView view = new GameView(context);
        view.setRecordRenderer(new GameRenderer());
        view.getGlConfig().getHelper().setLogEnabled(true);
        view.getGlConfig().getHelper().setSavePath(SAVE_PATH);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view); // sized by the layout
        shadowOf(Looper.getMainLooper()).idle();
        // The view's own mRenderer is the renderer it installed; play drives it from a test
        // thread.
        GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) org.robolectric.util.ReflectionHelpers.getField(view, "mRenderer");
        System.out.println("Recorded " + play(view.getGlConfig().getHelper(), () -> true, renderer, 2000));
    }

    @Test
    public void cocos2dx() throws Exception {
        Cocos2dRecorder recorder = Cocos2dRecorder.getInstance(context, "appKey");
        recorder.getHelper().setLogEnabled(true);
        recorder.getHelper().setSavePath(SAVE_PATH);
        CocosRecordSurfaceView view = new CocosRecordSurfaceView(context);
        view.setupRenderer(new Cocos2dxRenderer());
        System.out.println("Recorded " + play(recorder.getHelper(), () -> true, recorder.renderer, 2000));
    }

    @Test
    public void systemScreen() throws Exception {
        VideoRecorder recorder = new VideoRecorder(context, "appKey", "appSecret");
        recorder.setDuration(1000);
        recorder.setSavePath(SAVE_PATH);         // where finished videos go
        recorder.start();                        // asks the user
        answer(true);
        await(recorder, ScreenRecorder.STATE_RECORDING);
        Thread.sleep(1500);                      // no system here draws the screen: no pictures
        recorder.stop();
        await(recorder, ScreenRecorder.STATE_IDLE);
        System.out.println("Recorded " + awaitRecord(recorder));
    }

    /**
     * Records for ms: GL's thread (a test thread when renderer is given, else libGDX's) draws
     * frames while the recorder starts and stops.
     */
    static String play(VideoRecorder2 recorder, Ready ready, GLSurfaceView.Renderer renderer, long ms) throws Exception {
        Thread gl = null;
        if (renderer != null) {
            gl = new Thread(() -> {
                // The surface is created and sized 320×240 once. Then it draws about 30 times a
                // second until interrupted.
                renderer.onSurfaceCreated(null, null);
                renderer.onSurfaceChanged(null, WIDTH, HEIGHT);
                while (!Thread.interrupted()) {
                    renderer.onDrawFrame(null);
                    try {
                        Thread.sleep(33);
                    } catch (InterruptedException e) {
                        // An interrupt during sleep clears the flag, so the thread has to return
                        // here rather than test it again.
                        return;
                    }
                }
            });
            gl.start();
        }
        while (!ready.ready()) {
            Thread.sleep(10);
        }
        // Gives the first frames 100 ms to reach the recorder before it starts.
        Thread.sleep(100);
        // setDuration is set before start so it applies to this recording.
        recorder.setDuration(1000);
        recorder.start();
        await(recorder, ScreenRecorder.STATE_RECORDING);
        Thread.sleep(ms);
        recorder.stop();
        await(recorder, ScreenRecorder.STATE_IDLE);
        if (gl != null) {
            // Stops and joins the drawing thread so no frame is drawn after play returns.
            gl.interrupt();
            gl.join();
        }
        return awaitRecord(recorder);
    }

    interface Ready {
        boolean ready();
    }

    /** Runs the UI thread until the recorder is in that state. */
    static void await(ScreenRecorder recorder, int state) throws InterruptedException {
        // Idling the main looper runs the recorder's posted work, which is what moves its state.
        // This gives up after about 5 s.
        for (int i = 0; i < 500 && recorder.getState() != state; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle runs whatever the final state change posted.
        shadowOf(Looper.getMainLooper()).idle();
        if (recorder.getState() != state) {
            throw new IllegalStateException("state " + recorder.getState() + ", not " + state);
        }
    }

    /** The newest video's file, once the finished recording is in the record list. */
    static String awaitRecord(ScreenRecorder recorder) throws InterruptedException {
        // The record can be listed before its file exists, so this waits up to 2 s for both.
        for (int i = 0; i < 200 && (recorder.getLatestRecord() == null
                || !new File(recorder.getLatestRecord().getPath()).exists()); i++) {
            Thread.sleep(10);
        }
        return recorder.getLatestRecord().getPath();
    }

    /**
     * The user's answer to the screen-capture request on top; granted, the system hands over a
     * projection.
     */
    static Intent answer(boolean granted) {
        shadowOf(Looper.getMainLooper()).idle();
        // The recorder starts MobUIShell; building it from that intent makes it launch the capture
        // request.
        Activity shell = Robolectric.buildActivity(MobUIShell.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        Intent request = shadowOf(shell).getNextStartedActivityForResult().intent;
        Intent data = new Intent();
        if (granted) {
            // An array so the proxy's handler can return the binder it is attached to.
            IBinder[] binder = {new Binder()};
            // Every IMediaProjection call succeeds: booleans give true, ints 0, asBinder the
            // binder, anything else null.
            IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                    new Class<?>[] {IMediaProjection.class}, (p, m, a) -> m.getReturnType() == boolean.class ? true
                            : m.getReturnType() == int.class ? 0 : m.getReturnType() == IBinder.class ? binder[0] : null);
            ((Binder) binder[0]).attachInterface(projection, IMediaProjection.class.getName());
            data.putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder[0]);
        }
        // A refusal answers RESULT_CANCELED with an empty Intent.
        shadowOf(shell).receiveResult(request, granted ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

}
