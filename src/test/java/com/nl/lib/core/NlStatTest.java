/*
 * Checks the statistics reports NlStat sends to the shared server, which collects each report body
 * as a JSON string in statReports. setUp grants phone-state access and fixes the device id and
 * phone number so the report fields can be compared. A launch report goes out once per install and
 * a register report on each call. Phone fields are empty without the permission, and nothing is
 * sent without a network or a channel in the app's meta-data.
 */
package com.nl.lib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nl.lib.common.SharedPreferencesUtils;
import com.nl.lib.common.SystemUtil;

import backend.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NlStatTest {
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.shared();
        // The server is shared, so reports left by earlier tests are dropped.
        server.statReports.clear();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("867530900000001");
        shadowOf(tm).setLine1Number("13800000000");
    }

    private void awaitReports(int count) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, until enough reports arrive.
        for (int i = 0; i < 100 && server.statReports.size() < count; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200); // room for a report that should not come
        // An exact count, so an extra report also fails.
        assertEquals(count, server.statReports.size());
    }

    private JsonObject report(int index) {
        return JsonParser.parseString(server.statReports.get(index)).getAsJsonObject();
    }

    @Test
    public void launchIsReportedOncePerInstallWithEveryField() throws Exception {
        NlStat.stat(app);
        awaitReports(1);
        JsonObject r = report(0);
        // Code "0" marks the launch report, while register reports carry "1".
        assertEquals("0", r.get("code").getAsString());
        assertEquals("com.gartafen.quan", r.get("appid").getAsString());
        assertEquals("1.0", r.get("version").getAsString());
        assertEquals("quan", r.get("channel_code").getAsString());
        assertEquals("867530900000001", r.get("equuid").getAsString());
        assertEquals("13800000000", r.get("mobile").getAsString());
        assertTrue(r.has("ip"));
        // deviceId is the MD5 of the MAC address, computed here the same way.
        assertEquals(SystemUtil.md5(SystemUtil.getLocalMacAddress(app)), r.get("deviceId").getAsString());

        // The launch time may be stored by main-looper work, so the loop idles that looper until
        // the time is non-zero.
        for (int i = 0; i < 100 && SharedPreferencesUtils.getActivityTime(app) == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotEquals(0L, SharedPreferencesUtils.getActivityTime(app));
        // With the time stored, a second launch sends nothing and the count stays at one.
        NlStat.stat(app);
        awaitReports(1);
    }

    @Test
    public void registerIsReportedOnEveryCall() throws Exception {
        NlStat.stat(app, NlStat.REGISTER_CODE);
        NlStat.stat(app, NlStat.REGISTER_CODE);
        awaitReports(2);
        assertEquals("1", report(0).get("code").getAsString());
        assertEquals("1", report(1).get("code").getAsString());
    }

    @Test
    public void phoneFieldsAreEmptyWithoutThePermission() throws Exception {
        // Overrides the grant made in setUp.
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        NlStat.stat(app, NlStat.REGISTER_CODE);
        awaitReports(1);
        assertEquals("", report(0).get("equuid").getAsString());
        assertEquals("", report(0).get("mobile").getAsString());
    }

    @Test
    public void nothingIsSentWithoutNetworkOrChannel() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored for the channel check.
        android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        NlStat.stat(app, NlStat.REGISTER_CODE);
        // With a count of 0 the polling loop ends at once, so only the fixed pause catches a late
        // report.
        awaitReports(0);

        shadowOf(cm).setActiveNetworkInfo(connected);
        // The package manager's own ApplicationInfo is edited, so the app reads meta-data without
        // nl_channel.
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData.remove("nl_channel");
        NlStat.stat(app, NlStat.REGISTER_CODE);
        awaitReports(0);
    }
}
