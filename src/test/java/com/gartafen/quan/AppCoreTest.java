/*
 * Base for tests that drive the app's ApiManager against the shared server while a bare Screen
 * activity collects the messages the app dispatches. Before each test the server and manager are
 * fetched, the user is logged out and a fresh Screen is set up; after it the screen is destroyed.
 * Screen's @SwitchCase methods store each message's argument, or true, in got under its code, and
 * await(int) runs the main looper until that code shows up, then takes it out. register chains
 * three calls, each waiting for its reply before the next.
 */
package com.gartafen.quan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartafen.quan.core.BaseActivity;
import com.gartafen.quan.core.SwitchCase;
import com.gartafen.quan.manager.ApiManager;
import com.tencent.map.geolocation.TencentLocation;

import backend.StandInServer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A screen that listens as the app's screens do, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCoreTest {
    /**
     * Static, so numbers stay distinct across every test instance in the JVM; the first call gives
     * 13900000001.
     */
    private static int phones;

    protected StandInServer server;
    protected ApiManager api;
    protected Screen screen;
    private ActivityController<Screen> controller;

    public static class Screen extends BaseActivity {
        /**
         * Keyed by message code; holds the handler's argument, or true for handlers that take
         * none, until await(int) removes it.
         */
        final Map<Integer, Object> got = new ConcurrentHashMap<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Hooks this screen into the app's message dispatch; without it the @SwitchCase
            // methods below are never reached and await(int) times out.
            registerHandler();
        }

        @SwitchCase(11001) private void onLogin(boolean bound) { got.put(11001, bound); }
        @SwitchCase(11002) private void onCodeSent() { got.put(11002, true); }
        @SwitchCase(11003) private void onPwdUpdated() { got.put(11003, true); }
        @SwitchCase(11004) private void onPwdSet() { got.put(11004, true); }
        @SwitchCase(11005) private void onCodeChecked() { got.put(11005, true); }
        @SwitchCase(11006) private void onInfoUpdated() { got.put(11006, true); }
        @SwitchCase(11007) private void onAvatar() { got.put(11007, true); }
        @SwitchCase(11008) private void onBound(JSONArray relations) { got.put(11008, relations); }
        @SwitchCase(12003) private void onFeedBack(JSONObject data) { got.put(12003, data); }
        @SwitchCase(14001) private void onVoiceError(int code) { got.put(14001, code); }
        @SwitchCase(14002) private void onVoice(String text) { got.put(14002, text); }
        @SwitchCase(100001) private void onError(String message) { got.put(100001, message); }
        @SwitchCase(100003) private void onLocation(TencentLocation location) { got.put(100003, location); }
        @SwitchCase(100004) private void onHome() { got.put(100004, true); }
        @SwitchCase(100007) private void onNetwork(boolean connected) { got.put(100007, connected); }
        @SwitchCase(100008) private void onBanners(JSONObject data) { got.put(100008, data); }
    }

    @Before
    public void startScreen() throws Exception {
        server = StandInServer.shared();
        api = ApiManager.getManager();
        // Each test starts logged out, so a session left by an earlier test does not carry over.
        api.logout();
        // setup() takes the activity through create, start and resume, so onCreate has registered
        // the handler before any test calls the API.
        controller = Robolectric.buildActivity(Screen.class).setup();
        screen = controller.get();
    }

    @After
    public void closeScreen() {
        controller.destroy();
    }

    protected static void await(BooleanSupplier condition, String what) throws InterruptedException {
        // Up to 400 rounds of 25 ms, about 10 s, running the main looper each round so messages
        // posted to the handler get delivered.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("waited for " + what, condition.getAsBoolean());
    }

    /** The first item of message what, once it has reached the screen's handler. */
    protected Object await(int what) throws InterruptedException {
        await(() -> screen.got.containsKey(what), "message " + what);
        // Removing the entry makes a later wait on the same code need a fresh message; a second
        // message before removal overwrites the first.
        return screen.got.remove(what);
    }

    protected static String newPhone() {
        // Pre-increment, so the counter moves before use: 13900000000 + 1 on the first call.
        return String.valueOf(13900000000L + ++phones);
    }

    /** Registers a new phone user with this password, as the register screens do. */
    protected String register(String password) throws InterruptedException {
        String phone = newPhone();
        // Each step waits for its reply before the next, because the code check needs the code the
        // server has just sent, and setting the password needs the checked code.
        api.sendVCode_reg(screen, phone, false);
        await(11002);
        // Reads the code the server recorded for this phone, as the user would read the text
        // message.
        api.checkVCode(screen, phone, server.smsCodes.get(phone));
        await(11005);
        api.setPwd(screen, password, password, false);
        await(11004);
        return phone;
    }
}
