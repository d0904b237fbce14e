package com.melvinia.core.ar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melvinia.core.JellyFishNativeWrapper;
import com.melvinia.core.ar.utils.E3dARUtils;
import com.vuforia.CameraDevice;
import com.vuforia.Matrix34F;
import com.vuforia.ObjectTracker;
import com.vuforia.Renderer;
import com.vuforia.Trackable;
import com.vuforia.TrackableResult;
import com.vuforia.VideoBackgroundConfig;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class E3dARActivityTest {
    /** A minimal AR screen, started the way the app's home screen starts its base. */
    public static class ARActivity extends E3dARActivity {
        static String description = "ARAssets.json";
        final List<String> events = new CopyOnWriteArrayList<>();
        TextView ui;

        @Override
        protected View getUILayout() {
            ui = new TextView(this);
            ui.setText("home");
            return ui;
        }

        @Override
        protected E3dARDataset getARDataset() {
            return E3dARDataset.parseAppResource(this, description);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            defalutOpenCamera(false);
        }

        @Override
        public void onInitARDone(E3dARException e) {
            super.onInitARDone(e);
            events.add("init:" + (e == null ? "ok" : e.getMessage()));
        }

        @Override
        public void OnARPrepared() {
            events.add("prepared");
        }

        @Override
        public void onTrackerFound(String target) {
            events.add("found:" + target);
        }

        @Override
        public void onTrackerLost(String target) {
            events.add("lost:" + target);
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final ExecutorService glThread = Executors.newSingleThreadExecutor();
    private ActivityController<ARActivity> controller;
    private ARActivity activity;
    private JellyFishNativeWrapper engine;

    @Before
    public void setUp() {
        ARActivity.description = "ARAssets.json";
        Renderer.getInstance().state.results.clear();
        ObjectTracker.getInstance().activeDataSets.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        glThread.shutdown();
    }

    private void start() {
        controller = Robolectric.buildActivity(ARActivity.class).setup();
        activity = controller.get();
        engine = activity.wrapper;
    }

    private void await(List<String> list, String item) throws InterruptedException {
        for (int i = 0; i < 300 && !list.contains(item); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(item + " in " + list, list.contains(item));
    }

    /** Runs on a thread of its own, as GLSurfaceView's GL thread calls the renderer. */
    private void onGL(Runnable r) throws Exception {
        glThread.submit(r).get();
    }

    private void surface(final int width, final int height) throws Exception {
        onGL(new Runnable() {
            public void run() {
                activity.mRenderer.onSurfaceCreated(null, null);
                activity.mRenderer.onSurfaceChanged(null, width, height);
            }
        });
    }

    private void frame() throws Exception {
        onGL(new Runnable() {
            public void run() {
                activity.mRenderer.onDrawFrame(null);
            }
        });
    }

    @Test
    public void startShowsTheLayoutAndTheFirstFrameLoadsAllAssets() throws Exception {
        start();
        assertTrue(activity.ui.isShown());
        assertTrue(activity.mGlView.isShown());
        await(activity.events, "init:ok");
        assertTrue(activity.getPremissionState());
        activity.setShouldTracking(false);
        activity.setObjectPicture("bg:/assets/background.jpg:720:1280");

        surface(720, 1280);
        frame();
        frame();
        String asset = activity.getApplicationInfo().sourceDir + "/assets/dodo.e3d";
        assertEquals(Arrays.asList(asset), engine.assets);
        assertEquals(Arrays.asList("init:ok", "prepared"), activity.events);
        assertEquals(Arrays.asList("picture:bg:/assets/background.jpg:720:1280"), engine.commands);
        assertEquals(2, engine.frames);
        assertEquals(1.0f, engine.modelViewMatrix[15], 0);
        assertEquals(1.0f, engine.projectionMatrix[11], 0);
    }

    @Test
    public void trackingLoadsTheSeenTargetsAssetsAndReportsFoundAndLost() throws Exception {
        start();
        await(activity.events, "init:ok");
        Trackable dodo = ObjectTracker.getInstance().activeDataSets.get(0).getTrackable(0);
        float[] pose = {1, 0, 0, 5, 0, 1, 0, 6, 0, 0, 1, 7};
        Renderer.getInstance().state.results.add(new TrackableResult(dodo, new Matrix34F(pose)));
        surface(720, 1280);
        frame();
        assertEquals(Arrays.asList("init:ok", "prepared", "found:dodo"), activity.events);
        assertEquals(Arrays.asList(activity.getApplicationInfo().sourceDir + "/assets/dodo.e3d"), engine.assets);
        assertArrayEquals(new float[] {5, 6, 7, 1}, Arrays.copyOfRange(engine.modelViewMatrix, 12, 16), 0);

        Renderer.getInstance().state.results.clear();
        ObjectTracker.getInstance().activeDataSets.clear();
        frame();
        assertEquals("lost:dodo", activity.events.get(3));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenShotSavesTheEnginesCaptureAsJpeg() throws Exception {
        start();
        await(activity.events, "init:ok");
        surface(72, 128);
        String dir = tmp.getRoot() + "/DCIM/Camera";
        activity.screenShot(dir, "shot.jpg");
        frame();
        byte[] jpeg = Files.readAllBytes(Paths.get(dir, "shot.jpg"));
        Bitmap shot = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(72, shot.getWidth());
        assertEquals(128, shot.getHeight());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void touchesAndLifecycleReachTheEngine() throws Exception {
        start();
        await(activity.events, "init:ok");
        activity.mGlView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        await(engine.touches, MotionEvent.ACTION_DOWN + ":0:10.0:20.0");

        controller.pause();
        assertTrue(E3dARUtils.isPaused);
        activity.mGlView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 20, 0));
        controller.resume();
        activity.mGlView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 30, 40, 0));
        await(engine.touches, MotionEvent.ACTION_MOVE + ":0:30.0:40.0");
        assertEquals(2, engine.touches.size());

        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("resume", "pause", "resume", "pause", "surfaceDestroyed"), engine.lifecycle);
        assertTrue(ObjectTracker.getInstance().activeDataSets.isEmpty());
    }

    @Test
    public void photoModeRunsTheCameraBehindTheScene() throws Exception {
        start();
        await(activity.events, "init:ok");
        assertFalse(CameraDevice.getInstance().running);

        activity.OpenCamera();
        assertTrue(CameraDevice.getInstance().running);
        assertEquals(CameraDevice.CAMERA_DIRECTION_BACK, CameraDevice.getInstance().direction);
        VideoBackgroundConfig config = Renderer.getInstance().videoBackgroundConfig;
        // the 640x480 picture standing up, covering the screen
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        assertTrue(config.enabled && config.width >= width && config.height >= height);
        assertEquals(config.height * 3, config.width * 4, 4);
        int drawn = Renderer.getInstance().videoBackgroundsDrawn;
        surface(720, 1280);
        frame();
        assertEquals(drawn + 1, Renderer.getInstance().videoBackgroundsDrawn);

        activity.switchCamera();
        assertEquals(CameraDevice.CAMERA_DIRECTION_FRONT, CameraDevice.getInstance().direction);
        assertTrue(Renderer.getInstance().videoBackgroundConfig.reflection);

        activity.CloseCamera();
        assertFalse(CameraDevice.getInstance().running);
        frame();
        assertEquals(drawn + 1, Renderer.getInstance().videoBackgroundsDrawn);
        controller.pause().stop().destroy();
    }

    @Test
    public void arWaitsForTheCameraPermissionAndReportsAMissingDataset() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ARActivity.description = "none.json";
        start();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.getPremissionState());
        assertTrue(activity.events.isEmpty());

        activity.setPremissionState(true);
        activity.ReInit();
        await(activity.events, "init:No AR dataset");
        surface(720, 1280);
        frame();
        assertEquals(0, engine.frames);
    }
}
