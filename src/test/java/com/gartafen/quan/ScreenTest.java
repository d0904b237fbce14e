package com.gartafen.quan;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.gartafen.quan.manager.LocationManager;
import com.gartafen.quan.utils.SPUtil;

import java.lang.reflect.Field;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The app's screens, each started as the system starts it, the user allowing what they ask for. */
public abstract class ScreenTest extends AppCoreTest {
    /**
     * allow() grants all of these before each test, so every permission check a screen makes comes
     * back granted.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.RECORD_AUDIO};
    /**
     * Every controller start() builds, so closeScreens() can destroy whatever a test left open.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void allow() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Stored as false so the app runs as after an earlier boot, not a first one.
        SPUtil.putBoolean("key_first_boot", false);
        // the home screen's sound, for Robolectric's player
        String show = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.show;
        // Robolectric's player can't prepare a source it has no media info for. This one lasts 500
        // ms and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(show), new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** A location as on a phone just started: LocationManager's one-a-30-s throttle is static. */
    @Before
    @After
    public void freshLocation() throws Exception {
        // Clearing the static by reflection makes createLocation() build a new manager, so one
        // test's fix and throttle don't carry into the next. Renaming the field breaks this with
        // NoSuchFieldException.
        Field manager = LocationManager.class.getDeclaredField("manager");
        manager.setAccessible(true);
        manager.set(null, null);
        LocationManager.createLocation();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : started) {
            // A test may already have destroyed its screen itself, as through
            // controller(...).destroy(); such screens are skipped here.
            if (!controller.get().isDestroyed()) {
                controller.destroy();
            }
        }
    }

    /** The activity the intent names (explicitly or by its action), started as the system does. */
    protected <T extends Activity> T start(Intent intent) throws Exception {
        // resolveActivity gives null when no activity matches, so an intent nothing takes ends in
        // a NullPointerException here.
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        @SuppressWarnings("unchecked")
        ActivityController<T> controller = Robolectric.buildActivity((Class<T>) Class.forName(name), intent).setup();
        started.add(controller);
        // Runs what the screen posted while starting, without moving the clock.
        idle(0);
        return controller.get();
    }

    protected <T extends Activity> T start(Class<T> type) throws Exception {
        return start(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /**
     * Only screens opened through start() are found. Any other activity throws.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> ActivityController<T> controller(T activity) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) {
                return (ActivityController<T>) controller;
            }
        }
        throw new IllegalArgumentException(activity + " not started here");
    }

    /** The screen the given one has just opened. */
    protected <T extends Activity> T next(Activity from) throws Exception {
        // This takes the intent off the queue, so a second call sees the one after it, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        return start(intent);
    }

    /** The page a pager shows. */
    protected static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The shown page is the child whose left edge equals the scroll offset. Mid-scroll, no
            // child matches.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    /** Hands a screen's result back to the one that asked for it. */
    protected static void giveBack(Activity to, Intent asked, Activity from) {
        // Hands back whatever code and data the from screen set before it finished.
        shadowOf(to).receiveResult(asked, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Waits for the condition while the main looper runs and its clock goes on. */
    protected static void await(BooleanSupplier condition, String what) throws InterruptedException {
        // At most 400 rounds of 25 ms each, real and looper time: about 10 s. The real sleep lets
        // background threads move on.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle(25);
        }
        // Checked once more, so a condition met on the last round still passes.
        assertTrue("waited for " + what, condition.getAsBoolean());
    }

    protected static void idle(long ms) {
        // idle(0) runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
