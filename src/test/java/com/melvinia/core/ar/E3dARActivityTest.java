/*
 * Runs MainActivity, the app's home screen built on E3dARActivity, with the AR library's
 * singletons (Renderer, ObjectTracker, CameraDevice) and the engine wrapper whose assets,
 * commands, frames, touches and lifecycle lists the checks read. Renderer calls go to one
 * background thread the way a GL thread would call them, and each test follows the order: start,
 * wait for AR set-up, create the surface, then draw frames. Singleton lists are cleared before
 * each test, and created media players are collected so the sound can be checked.
 */
package com.melvinia.core.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.gartafen.quan.R;
import com.gartafen.quan.ScreenTest;
import com.gartafen.quan.Tap;
import com.gartafen.quan.activity.MainActivity;
import com.melvinia.core.JellyFishNativeWrapper;
import com.melvinia.core.ar.utils.E3dARUtils;
import com.vuforia.CameraDevice;
import com.vuforia.Matrix34F;
import com.vuforia.ObjectTracker;
import com.vuforia.Renderer;
import com.vuforia.Trackable;
import com.vuforia.TrackableResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The AR base as the app's home screen (MainActivity) runs it. */
public class E3dARActivityTest extends ScreenTest {
    /**
     * One thread, so every renderer call comes from the same thread other than the main one;
     * tearDown shuts it down.
     */
    private final ExecutorService glThread = Executors.newSingleThreadExecutor();
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private MainActivity home;
    private JellyFishNativeWrapper engine;

    @Before
    public void setUp() {
        // These singletons outlive a test, so their results and datasets are emptied first.
        Renderer.getInstance().state.results.clear();
        ObjectTracker.getInstance().activeDataSets.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        glThread.shutdown();
    }

    private void startHome() throws Exception {
        home = start(MainActivity.class);
        engine = home.wrapper;
    }

    private void awaitInit() throws InterruptedException {
        // A non-null disappearHandler is taken as the sign that AR set-up has finished.
        await(() -> engine.disappearHandler != null, "AR init");
    }

    /** Runs on a thread of its own, as GLSurfaceView's GL thread calls the renderer. */
    private void onGL(Runnable r) throws Exception {
        // get() blocks until the call has run and rethrows its failure wrapped in an
        // ExecutionException.
        glThread.submit(r).get();
    }

    private void surface(int width, int height) throws Exception {
        // Created before changed, the order GLSurfaceView uses.
        onGL(() -> {
            ((E3dARActivity) home).mRenderer.onSurfaceCreated(null, null);
            ((E3dARActivity) home).mRenderer.onSurfaceChanged(null, width, height);
        });
    }

    private void frame() throws Exception {
        onGL(() -> ((E3dARActivity) home).mRenderer.onDrawFrame(null));
    }

    @Test
    public void homeStartsARPlaysItsSoundAndTheFirstFrameSetsTheSceneUp() throws Exception {
        startHome();
        assertTrue(home.mGlView.isShown());
        assertTrue(home.findViewById(R.id.frameVoice).isShown());
        awaitInit();
        assertFalse(home.getShouldTracking());
        await(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED, "sound");
        assertEquals(R.raw.show, players.get(0).getSourceResId());

        surface(720, 1280);
        frame();
        frame();
        idle(0);
        // Without tracking, the first frames load dodo.e3d from the APK's assets path, sourceDir
        // plus /assets/.
        assertEquals(Arrays.asList(home.getApplicationInfo().sourceDir + "/assets/dodo.e3d"), engine.assets);
        // The background picture command carries the surface size 720 by 1280, followed by
        // gravity, scale and position for dodo.
        assertEquals(Arrays.asList("picture:bg:/assets/background.jpg:720:1280", "gravity:dodo:false", "scale:dodo:0.9",
                "position:dodo:0:16"), engine.commands);
        assertEquals(View.GONE, home.findViewById(R.id.imgBg).getVisibility());
        assertEquals(2, engine.frames);
        // After idle(5000) the TW play command has been sent.
        idle(5000);
        assertTrue(engine.commands.contains("play:TW:"));
        engine.disappearHandler.sendEmptyMessage(9999);
        idle(0);
        assertTrue(engine.commands.contains("disappeared:HBXS"));
    }

    @Test
    public void withTrackingTheSeenTargetsAssetsLoadAtItsPose() throws Exception {
        startHome();
        awaitInit();
        home.setShouldTracking(true);
        Trackable dodo = ObjectTracker.getInstance().activeDataSets.get(0).getTrackable(0);
        // Read as three rows of four: identity rotation and translation 5, 6, 7 in the last
        // column.
        float[] pose = {1, 0, 0, 5, 0, 1, 0, 6, 0, 0, 1, 7};
        // A result for the first trackable of the first active dataset, as if the camera saw it.
        Renderer.getInstance().state.results.add(new TrackableResult(dodo, new Matrix34F(pose)));
        surface(720, 1280);
        frame();
        assertEquals(Arrays.asList(home.getApplicationInfo().sourceDir + "/assets/dodo.e3d"), engine.assets);
    }

    @Test
    public void trackingTurnedOnBeforeAnyTargetIsSeenKeepsDrawing() throws Exception {
        startHome();
        awaitInit();
        surface(720, 1280);
        frame();
        home.setShouldTracking(true);
        frame();
        assertEquals(1, engine.frames);
    }

    /**
     * Native graphics so that the saved screenshot holds real pixels that BitmapFactory can
     * decode.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoModeShowsTheCameraAndSavesAScreenshot() throws Exception {
        startHome();
        awaitInit();
        // A 72 by 128 surface keeps the screenshot small, and its width of 72 is checked below.
        surface(72, 128);
        Tap.on(home.findViewById(R.id.imgBtnTakepic));
        assertTrue(CameraDevice.getInstance().running);
        assertTrue(engine.commands.contains("disappear:bg:"));
        assertFalse(home.findViewById(R.id.frameVoice).isShown());
        assertTrue(home.findViewById(R.id.take_pic).isShown());

        Tap.on(home.findViewById(R.id.img_btn_kiss));
        Tap.on(home.findViewById(R.id.img_btn_kiss));
        // Two taps on kiss add a play command and then a speed command, so the last two commands
        // are checked.
        assertEquals(Arrays.asList("play:QQ:0.5", "speed:QQ:1"), engine.commands.subList(engine.commands.size() - 2,
                engine.commands.size()));
        Tap.on(home.findViewById(R.id.img_btn_rotate));
        assertEquals(CameraDevice.CAMERA_DIRECTION_FRONT, CameraDevice.getInstance().direction);

        Tap.on(home.findViewById(R.id.take_pic));
        frame();
        // The screenshot lands as one file in DCIM/Camera on external storage.
        File[] shots = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
        assertEquals(1, shots.length);
        assertEquals(72, BitmapFactory.decodeFile(shots[0].getPath()).getWidth());
        idle(5000);
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast carries the screenshot's path as its data.
        assertEquals(shots[0].getPath(), broadcasts.get(broadcasts.size() - 1).getData().getPath());

        Tap.on(home.findViewById(R.id.pic_bottom_finish));
        assertFalse(CameraDevice.getInstance().running);
        assertTrue(home.findViewById(R.id.frameVoice).isShown());
        assertFalse(home.findViewById(R.id.take_pic).isShown());
    }

    @Test
    public void touchesAndLifecycleReachTheEngine() throws Exception {
        startHome();
        awaitInit();
        home.mGlView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        await(() -> engine.touches.contains(MotionEvent.ACTION_DOWN + ":0:10.0:20.0"), "touch");
        controller(home).pause();
        assertTrue(E3dARUtils.isPaused);
        // The five entries trace the calls: resume from start, then pause, resume, pause, and
        // surfaceDestroyed once stop and destroy have run.
        controller(home).resume().pause().stop().destroy();
        assertEquals(Arrays.asList("resume", "pause", "resume", "pause", "surfaceDestroyed"), engine.lifecycle);
        // Destroying the screen leaves no active dataset.
        assertTrue(ObjectTracker.getInstance().activeDataSets.isEmpty());
    }

    @Test
    public void arWaitsForTheCameraPermission() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        startHome();
        // The pause and the idle give any set-up a chance to run, so its absence means something.
        Thread.sleep(100);
        idle(0);
        assertFalse(home.getPremissionState());
        assertEquals(null, engine.disappearHandler);

        String[] asked = {Manifest.permission.CAMERA};
        // Result 0 is PERMISSION_GRANTED, and forwarding it lets AR set-up go ahead.
        home.onRequestPermissionsResult(1001, asked, new int[] {0});
        awaitInit();
    }
}
