/*
 * Tests video playback, WebActivity's page loading and script bridge, and the WeChat callback and
 * test screens. js gets the object registered as the dodoapp interface, calls callApp on a
 * separate thread, then idles the main looper so the UI work posted by the call has run before the
 * answer is returned. Bridge tests check that only pages under server.url() get the user, the
 * location and settings saving, and that a login requested by a page reloads it with the uid
 * appended.
 */
package com.gartafen.quan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartafen.quan.AppConfig;
import com.gartafen.quan.R;
import com.gartafen.quan.ScreenTest;
import com.gartafen.quan.Tap;
import com.gartafen.quan.wxapi.WXEntryActivity;
import com.tencent.map.geolocation.TencentLocationManager;
import com.umeng.socialize.ShareAction;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class WebJobsTest extends ScreenTest {

    private WebActivity page(String title, String url) throws Exception {
        return start(new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("_title", title).putExtra("_url", url));
    }

    /** The page's script calling the app, on a thread of its own as WebView's JavaBridge does. */
    private static String js(WebActivity web, String method, String params) throws Exception {
        // The object registered as dodoapp is the WebActivity itself, which is why it can be cast
        // back to call callApp.
        WebActivity bridge = (WebActivity) shadowOf((WebView) web.findViewById(R.id.webView)).getJavascriptInterface("dodoapp");
        // A one-element array lets the lambda on the other thread hand back its answer, and join
        // makes that write visible on this thread.
        String[] answer = new String[1];
        Thread thread = new Thread(() -> answer[0] = bridge.callApp(method, params));
        thread.start();
        thread.join();
        idle(0);
        return answer[0];
    }

    @Test
    public void videoPlaysFromItsLink() throws Exception {
        String url = server.url() + "media/video.mp4";
        VideoActivity player = start(new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("key_url", url));
        VideoView video = player.findViewById(R.id.videoView);
        // The link from key_url goes onto the VideoView, and playback starts at once.
        assertEquals(url, shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        // After 600 ms the loading dialog is showing; a prepared callback must then take it down
        // within another 600 ms.
        idle(600);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        idle(600);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Without key_url, the player finishes at once and shows a toast.
        VideoActivity none = start(VideoActivity.class);
        assertTrue(none.isFinishing());
        assertEquals("无效的视频链接.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVideoThatFailsTakesTheLoadingDialogDown() throws Exception {
        VideoActivity player = start(new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("key_url", server.url() + "media/none.mp4"));
        idle(600);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Firing the error listener must also close the loading dialog and show the failure toast.
        shadowOf((VideoView) player.findViewById(R.id.videoView)).getOnErrorListener().onError(null, 1, 0);
        idle(600);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("视频加载失败.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageLoadsAndItsScriptSharesAndSavesSettings() throws Exception {
        WebActivity web = page("魔法", server.url() + "h5/mofa.html");
        WebView view = web.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(view);
        assertEquals(server.url() + "h5/mofa.html", shadow.getLastLoadedUrl());
        assertEquals("魔法", ((TextView) web.findViewById(R.id.textTitle)).getText().toString());

        Tap.on(web.findViewById(R.id.tvShare));
        // Share first asks the page to run getShareInfo() and then waits for the script's callback
        // value.
        assertEquals("getShareInfo()", shadow.getLastEvaluatedJavascript());
        int shared = ShareAction.shared.size();
        // Answers the pending script with share JSON, and its link becomes the media url of the
        // recorded share.
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("{\"title\":\"魔法\",\"desc\":\"来玩\",\"link\":\"" + server.url() + "h5/mofa.html\"}");
        idle(0);
        assertEquals(shared + 1, ShareAction.shared.size());
        assertEquals(server.url() + "h5/mofa.html", ShareAction.shared.get(shared).media.url);
        // A "null" answer shares nothing and shows a toast.
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        idle(0);
        assertEquals("当前页面没有分享内容", ShadowToast.getTextOfLatestToast());

        register("secret1");
        TencentLocationManager.setLocation(30.27, 120.15, "杭州市", "330100");
        // Right after the location is set, getAppInfo returns only the uid; after idle(100) the
        // answer also carries the city and coordinates.
        assertEquals("{\"uid\":" + api.getUser().getUid() + "}", js(web, "getAppInfo", ""));
        idle(100);
        JSONObject info = JSON.parseObject(js(web, "getAppInfo", ""));
        assertEquals("杭州市", info.getString("cityName"));
        assertEquals(120.15, info.getDoubleValue("longitude"), 0);

        // Saving settings from the page updates the user's nickname and closes the page.
        js(web, "settingSave", "{\"nickname\":\"网页名\"}");
        assertTrue(web.isFinishing());
        assertEquals("网页名", api.getUser().getNickname());
        WebActivity other = page(null, AppConfig.URL_USER_CENTER());
        // settingCancel from the user-center page also closes it.
        js(other, "settingCancel", "");
        assertTrue(other.isFinishing());
    }

    @Test
    public void onlyTheServersPagesGetTheUserAndTheLocation() throws Exception {
        register("secret1");
        // A page outside server.url() gets an empty answer.
        assertEquals("", js(page("店", "https://shop.example.com/"), "getAppInfo", ""));
        WebActivity web = page("魔法", server.url() + "h5/mofa.html");
        WebView view = web.findViewById(R.id.webView);
        // Reports a navigation to an outside address, after which settingSave is ignored and the
        // page stays open.
        shadowOf(view).getWebViewClient().onPageStarted(view, "https://shop.example.com/list", null);
        js(web, "settingSave", "{\"nickname\":\"店名\"}");
        assertFalse(web.isFinishing());
        assertFalse("店名".equals(api.getUser().getNickname()));

        boolean[] allowed = new boolean[2];
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        // Each lambda stores its callback's allow flag, so geolocation must be granted to
        // server.url() and refused to the outside origin.
        chrome.onGeolocationPermissionsShowPrompt(server.url(), (origin, allow, retain) -> allowed[0] = allow);
        chrome.onGeolocationPermissionsShowPrompt("https://shop.example.com/", (origin, allow, retain) -> allowed[1] = allow);
        assertTrue(allowed[0]);
        assertFalse(allowed[1]);
    }

    @Test
    public void pageAsksForALoginAndReloadsWithTheUser() throws Exception {
        WebActivity web = page("优惠券", AppConfig.URL_QUAN());
        // tipLogin shows a confirm dialog, and confirming it sets AppConfig.isWebLogin and starts
        // the login action.
        js(web, "tipLogin", AppConfig.URL_QUAN() + "?from=app");
        System.gc(); // as a phone may while the question shows
        Tap.on(ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm));
        assertTrue(AppConfig.isWebLogin);
        assertEquals("com.gartafen.quan.ACTION_LOGIN", shadowOf(web).getNextStartedActivity().getAction());
        // Pausing before register and resuming after it makes the page reload the address given to
        // tipLogin with &uid= appended, and it clears the flag.
        controller(web).pause();
        register("secret1");
        controller(web).resume();
        assertEquals(AppConfig.URL_QUAN() + "?from=app&uid=" + api.getUser().getUid(),
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        assertFalse(AppConfig.isWebLogin);
    }

    @Test
    public void weChatsCallbackAndTheTestScreenOpen() throws Exception {
        assertTrue(start(new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("_wxapi_command_type", 1)).isFinishing());
        TestActivity test = start(TestActivity.class);
        // TestActivity's content is a single TextView that shows the app name.
        TextView content = (TextView) ((ViewGroup) test.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(test.getString(R.string.app_name), content.getText().toString());
    }
}
