/*
 * Exercises the app's service jobs against the test server: chat replies and click reporting, the
 * start-up loaders that keep server data in preferences and files, location reporting with its
 * permission screen, and voice recognition. Each result is read through await, either by a code
 * whose returned value is checked or by a condition waited on under a label.
 */
package com.gartafen.quan.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartafen.quan.App;
import com.gartafen.quan.AppCoreTest;
import com.gartafen.quan.entity.ChatEntity;
import com.gartafen.quan.permission.AcpActivity;
import com.gartafen.quan.utils.SPUtil;
import com.gartafen.quan.widget.SplashView;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.xutils.x;

public class ServiceJobsTest extends AppCoreTest {

    @Test
    public void chatTextGetsTheServersReplyAndOptionClicksAreCounted() throws Exception {
        api.loadFeedback("推荐2家店");
        // The reply is a JSON object, and ChatEntity reads it as a shop list whose two entries
        // match the two shops asked for.
        ChatEntity chat = new ChatEntity((JSONObject) await(12003));
        assertEquals(ChatEntity.TYPE_SHOPS, chat.getViewType());
        assertEquals(2, chat.<List<?>>getContent().size());

        api.extClickUrl(7);
        // The click is checked on the server's side, where its id is recorded as the string "7".
        await(() -> server.extClicks.contains("7"), "click 7");
    }

    @Test
    public void loadersKeepWhatTheServerNames() throws Exception {
        // Counted before loading so that the last check needs a new access record, not one left by
        // an earlier test.
        int records = server.accessRecords.size();
        App.loadData();
        await(100004);
        assertEquals(3, JSON.parseObject(SPUtil.getString("key_home_url", null)).getJSONArray("leftFunctions").size());
        // Each of these loads is awaited on its own condition, so the checks do not depend on
        // which finishes first.
        await(() -> SPUtil.getString("key_chat_menu", null) != null, "chat menu");
        await(() -> SPUtil.getString("key_voice_tip", null) != null, "voice tips");
        await(() -> SplashView.getSplashFile(x.app()).length() > 0, "splash image");
        await(() -> ChatManager.isAddFirstChat, "greeting");
        assertTrue(ChatManager.getChatList().get(1).getMessage().startsWith("你好"));
        await(() -> server.accessRecords.size() > records, "access record");

        api.loadBannerList();
        JSONObject banners = (JSONObject) await(100008);
        // The banner picture comes back as a full address on the test server.
        assertTrue(banners.getJSONArray("banners").getJSONObject(0).getString("backgroundPic").startsWith(server.url()));
    }

    @Test
    public void locationIsReportedWithTheServersCityCode() throws Exception {
        TencentLocationManager.setLocation(30.27, 120.15, "杭州市", "330100");
        // With these granted up front no permission screen opens, unlike in the denial test below.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager.startRequest(screen);
        assertEquals("杭州市", ((TencentLocation) await(100003)).getCity());
        // The city code is polled for because it arrives after the location itself.
        await(() -> Integer.valueOf(330100).equals(LocationManager.getCityCode()), "city code");
    }

    @Test
    public void deniedPermissionClosesTheScreen() throws Exception {
        LocationManager.startRequest(screen);
        // Without the grants, startRequest opens a permission screen, and its intent is used to
        // build that screen directly.
        Intent request = shadowOf(screen).getNextStartedActivity();
        AcpActivity acp = Robolectric.buildActivity(AcpActivity.class, request).setup().get();
        String[] asked = request.getStringArrayExtra("permissions");
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so only the first asked
        // permission is denied.
        int[] results = new int[asked.length];
        results[0] = PackageManager.PERMISSION_DENIED;
        acp.onRequestPermissionsResult(1, asked, results);
        assertTrue(acp.isFinishing());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void voiceIsRecognisedOrEndsInAnError() throws Exception {
        SpeechRecognizer.setPhrase("今天 天气");
        XunFeiManager.doRecognition();
        assertEquals("今天天气", await(14002));
        // A second run with no new phrase ends in the NO_SPEECH error instead of a text.
        XunFeiManager.doRecognition();
        assertEquals(SpeechError.NO_SPEECH, await(14001));
    }
}
