/*
 * Covers app start through the launcher intent. A first launch shows a three-page guide and leads
 * to a home screen that requests permissions and loads its banners, and a later launch shows a
 * splash for a while and then goes home. The first test sets key_first_boot through SPUtil and
 * expects it to be false afterwards, while the second leaves it unset and sees no guide.
 */
package com.gartafen.quan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.gartafen.quan.R;
import com.gartafen.quan.ScreenTest;
import com.gartafen.quan.Tap;
import com.gartafen.quan.utils.SPUtil;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartJobsTest extends ScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private BootActivity launch() throws Exception {
        // Starts the activity that the package manager names for launching this package, and the
        // result is taken as BootActivity.
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @Test
    public void firstLaunchGuidesToAHomeThatAsksForPermissionsAndIsSetUp() throws Exception {
        SPUtil.putBoolean("key_first_boot", true);
        // Permissions start out denied, so the home screen has to request them.
        shadowOf(app).denyPermissions(PERMISSIONS);
        BootActivity boot = launch();
        ViewPager guide = boot.findViewById(R.id.viewPager);
        assertEquals(3, guide.getAdapter().getCount());
        Tap.on(shownPage(guide));
        // Tapping the first page does not leave the guide; only tapping the last page, index 2,
        // moves on.
        assertNull(shadowOf(boot).peekNextStartedActivity());
        guide.setCurrentItem(2, false);
        idle(0);
        Tap.on(shownPage(guide));
        MainActivity home = next(boot);
        assertTrue(boot.isFinishing());
        assertFalse(SPUtil.getBoolean("key_first_boot", true));

        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(android.Manifest.permission.CAMERA));
        shadowOf(app).grantPermissions(asked);
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Hands the granted results back to home as the system would after its permission dialog.
        home.onRequestPermissionsResult(1001, asked, granted);
        assertTrue(home.getPremissionState());
        ViewPager banners = home.findViewById(R.id.adViewPager);
        // Banners load asynchronously, so this waits until the pager's adapter holds three.
        await(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 3, "banners");
    }

    @Test
    public void laterLaunchShowsTheSplashForItsSecondsThenHome() throws Exception {
        BootActivity boot = launch();
        assertEquals(View.GONE, boot.findViewById(R.id.viewPager).getVisibility());
        // Nothing has started at 1500 ms, but home has started by 2500 ms, so the splash time lies
        // between the two.
        idle(1500);
        assertNull(shadowOf(boot).peekNextStartedActivity());
        idle(1000);
        Intent home = shadowOf(boot).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(boot.isFinishing());
    }
}
