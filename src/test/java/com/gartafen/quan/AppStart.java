package com.gartafen.quan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import backend.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The app's start (README): the phone's part, with Robolectric as the phone. Starts the activity
 * the manifest names MAIN/LAUNCHER with the backend stand-in running, goes through the first-run
 * guide to the home screen as a user does (looks at each page, taps the last, allows what the home
 * screen asks for), prints each activity it reaches and writes target/screens/N-Name.png of each
 * screen it passes. Not part of the test run; run it with   mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {
    private final File dir = new File("target/screens");
    /**
     * Numbers the screenshots in the order they are taken.
     */
    private int shots;

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.shared();
        System.out.println("Backend stand-in at " + server.url());
        Application app = RuntimeEnvironment.getApplication();
        dir.mkdirs();
        // the phone's speaker: Robolectric's player plays what it is told of
        String show = "android.resource://" + app.getPackageName() + "/" + R.raw.show;
        // A 500 ms length for the start sound; without the info, Robolectric's player has nothing
        // to play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(show), new ShadowMediaPlayer.MediaInfo(500, 0));

        // The activity the manifest names MAIN/LAUNCHER.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity boot = reach(launch);
        ViewPager guide = boot.findViewById(R.id.viewPager);
        for (int page = 0; page < guide.getAdapter().getCount(); page++) {
            // No animation, so the shot shows this page in place.
            guide.setCurrentItem(page, false);
            shoot(boot, "page" + (page + 1));
        }
        // After the loop the shown page is the last.
        Tap.on(pageShown(guide));

        Activity home = reach(shadowOf(boot).getNextStartedActivity());
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        System.out.println("The home screen asks for " + Arrays.toString(asked) + ": allowed");
        shadowOf(app).grantPermissions(asked);
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Robolectric does not call back itself, so the result is delivered by hand with every
        // permission granted.
        home.onRequestPermissionsResult(1001, asked, granted);
        // Each round sleeps 100 ms of real time for network replies, then runs 100 ms of looper
        // time for delayed posts: about 6 s in all.
        for (int i = 0; i < 60; i++) {   // the server's icons and banners load, the welcome hides
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shoot(home, "home");
    }

    private Activity reach(Intent intent) throws Exception {
        // The class is looked up by name; setup runs create, start and resume.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("Reached " + type.getName());
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View pageShown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page whose left edge is at the pager's scroll position is the one on screen.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new IllegalStateException("no page shown");
    }

    private void shoot(Activity activity, String what) throws Exception {
        // Run pending work first, so the shot shows the current layout.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // At w360dp-h640dp-xxhdpi (3x) the screen is 1080 by 1920 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(dir, ++shots + "-" + activity.getClass().getSimpleName() + "-" + what + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless; the quality value does not change it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  wrote " + file);
    }
}
