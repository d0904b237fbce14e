/*
 * Checks MainActivity, the home screen: the server's icons and banners load and open their web
 * pages, the welcome image hides, the network hint follows connectivity broadcasts, the share,
 * voice and menu buttons act, and the banner loop takes a shorter list and stops once the screen
 * is destroyed. Every test starts the screen through ScreenTest.start with permissions already
 * granted, and waits on the main looper with await and idle.
 */
package com.gartafen.quan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gartafen.quan.App;
import com.gartafen.quan.R;
import com.gartafen.quan.ScreenTest;
import com.gartafen.quan.Tap;
import com.gartafen.quan.utils.MsgUtils;
import com.umeng.socialize.ShareAction;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.xutils.x;

public class HomeJobsTest extends ScreenTest {

    @Test
    public void homeShowsTheServersIconsAndBannersWhichOpenTheirPages() throws Exception {
        // Loads the app's data first so the home screen has icons and banners to show.
        App.loadData();
        MainActivity home = start(MainActivity.class);
        // The welcome image covers the screen at first and is gone after the 4 s idle below.
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_welcome).getVisibility());
        TextView mofa = home.findViewById(R.id.textMofa);
        // the pictures come through xUtils' loadDrawable, which here leaves some of its callbacks
        // uncalled, so only the names and links are looked at
        await(() -> mofa.getTag() != null, "icons");
        // The icon's tag holds the page link it opens, here the mofa page on the server.
        assertEquals(server.url() + "h5/mofa.html", mofa.getTag());
        ViewPager banners = home.findViewById(R.id.adViewPager);
        await(() -> banners.getAdapter() != null, "banners");
        assertEquals(3, banners.getAdapter().getCount());
        // One dot per banner, so three banners give three dots.
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.pointViewGroup)).getChildCount());
        // The loop turns to the next banner on its own.
        await(() -> banners.getCurrentItem() == 1, "the next banner");
        idle(4000);
        assertEquals(View.GONE, home.findViewById(R.id.img_welcome).getVisibility());

        Tap.on(mofa);
        // The tap opens WebActivity with the icon's name as title and its link as URL.
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("魔法", page.getStringExtra("_title"));
        assertEquals(server.url() + "h5/mofa.html", page.getStringExtra("_url"));
        // Jumps to the first banner without animation so the page shown is the one tapped.
        banners.setCurrentItem(0, false);
        idle(0);
        Tap.on(shownPage(banners));
        assertEquals(server.url() + "h5/banner1.html", shadowOf(home).getNextStartedActivity().getStringExtra("_url"));
    }

    @Test
    public void networkHintFollowsConnectivity() throws Exception {
        MainActivity home = start(MainActivity.class);
        View hint = home.findViewById(R.id.text_hint_network);
        assertEquals(View.GONE, hint.getVisibility());
        // Taken from x.app(), the application's ConnectivityManager.
        ConnectivityManager cm = (ConnectivityManager) x.app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be restored after the disconnected state.
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // The screen reacts to the broadcast, not to the state change itself, so each change is
        // followed by one.
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> hint.getVisibility() == View.VISIBLE, "hint shown");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> hint.getVisibility() == View.GONE, "hint hidden");
    }

    @Test
    public void shareVoiceAndMenuButtonsAct() throws Exception {
        MainActivity home = start(MainActivity.class);
        // ShareAction.shared keeps every share, so the count is taken first and the new entry is
        // found at that index.
        int shared = ShareAction.shared.size();
        Tap.on(home.findViewById(R.id.imgBtnShare));
        assertEquals(shared + 1, ShareAction.shared.size());
        assertEquals(home, ShareAction.shared.get(shared).activity);
        Tap.on(home.findViewById(R.id.imgBtnVoice));
        // Each button starts a different screen: voice opens ChatActivity, the menu opens
        // UserInfoActivity.
        assertEquals(ChatActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        Tap.on(home.findViewById(R.id.imgMenu));
        assertEquals(UserInfoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannersTakeAShorterListAndStopTurningWithTheScreen() throws Exception {
        MainActivity home = start(MainActivity.class);
        ViewPager banners = home.findViewById(R.id.adViewPager);
        await(() -> banners.getAdapter() != null, "banners");
        Thread.sleep(500); // the loop's first turn, then it waits its 5 s
        idle(0);
        // Position 2 exists only in the three-banner list, so the change to two banners must cope
        // with a current item past its end.
        banners.setCurrentItem(2, false);
        idle(0);
        // the hourly refresh with one banner fewer, as loadBannerList hands it on
        MsgUtils.send(100008, JSON.parseObject("{\"seconds\":1,\"banners\":[{\"backgroundPic\":\"a.png\"},{\"backgroundPic\":\"b.png\"}]}"));
        idle(0);
        // With two banners, the dot at the current position is enabled and the other is not.
        banners.setCurrentItem(1, false);
        idle(0);
        ViewGroup dots = home.findViewById(R.id.pointViewGroup);
        assertFalse(dots.getChildAt(0).isEnabled());
        assertTrue(dots.getChildAt(1).isEnabled());

        // Takes the screen through pause, stop and destroy, as the system does when it closes.
        controller(home).pause().stop().destroy();
        idle(0);
        int shown = banners.getCurrentItem();
        // 320 rounds of 25 ms run for 8 s, longer than the loop's 5 s wait, so a loop still
        // running would have turned the banner.
        for (int i = 0; i < 320; i++) {
            Thread.sleep(25);
            idle(25);
        }
        assertEquals(shown, banners.getCurrentItem());
    }
}
