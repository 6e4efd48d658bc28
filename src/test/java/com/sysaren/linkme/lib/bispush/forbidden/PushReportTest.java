/*
 * Robolectric tests of push id reporting in the running app. Before each test the report server is
 * started, any linkme.uid left by an earlier test is cleared, ANDROID_ID is set and the start-up
 * report is awaited. Ids reach the reporter by an action_push_msg broadcast, by
 * PushIdReporter.sendPushId or by a login event on the bus. Checks read the server's recorded
 * reports and the captured log, and random ids keep each test's reports apart.
 */
package com.sysaren.linkme.lib.bispush.forbidden;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;
import com.sysaren.linkme.lib.bisbus.ILibBisBusContract;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.secure.ILibSecureContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 4, 5 and 6 through the started module: broadcast, bus, PushIdReporter, the real request.
 */
@RunWith(RobolectricTestRunner.class)
public class PushReportTest {

    private Application app;
    private String serverUrl;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        serverUrl = TestSupport.startServer();
        System.clearProperty("linkme.uid");
        // Robolectric keeps this secure setting, so the reports' deviceId becomes device-report.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-report");
        TestSupport.awaitStartReport(app);
    }

    private static String newId() {
        return UUID.randomUUID().toString();
    }

    private void broadcastToken(Context sender, String pushType, String token) {
        // Sent from the given context; idling the main looper delivers it to registered receivers
        // before returning.
        sender.sendBroadcast(new Intent("action_push_msg").putExtra("pushType", pushType).putExtra("token", token));
        shadowOf(app.getMainLooper()).idle();
    }

    private void sendPushId(String pushType, String pushId) {
        PushIdReporter.getInstance(app).sendPushId(pushType, pushId);
    }

    @Test
    public void tokenBroadcastIsReportedAndEmptyOrForeignOnesAreIgnored() throws Exception {
        PackageInfo otherApp = new PackageInfo();
        otherApp.packageName = "com.other.app";
        otherApp.applicationInfo = new ApplicationInfo();
        otherApp.applicationInfo.packageName = otherApp.packageName;
        // Installing a second package lets the first broadcast come from a foreign context, whose
        // token must be ignored.
        shadowOf(app.getPackageManager()).installPackage(otherApp);
        broadcastToken(app.createPackageContext(otherApp.packageName, 0), "jpush", newId());
        // An empty push type, then an empty token: neither may be reported.
        broadcastToken(app, "", newId());
        broadcastToken(app, "jpush", "");
        final String token = newId();
        broadcastToken(app, "jpush", token);

        TestSupport.awaitReported(token);
        assertEquals("jpush", TestSupport.reportsOf(token).get(0).get("pushType"));
        // Only the last of the four broadcasts produces the receive log line.
        assertEquals(1, TestSupport.logged("收到上报推送ID事件"));
    }

    @Test
    public void reportCarriesSignedFieldsAndIsStoredOnce() throws Exception {
        System.setProperty("linkme.uid", "user-report");
        // Fine location is granted and the enabled GPS provider holds a fresh fix, so the report
        // must carry lat 31.5 and lng 121.25.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.5);
        fix.setLongitude(121.25);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        String pushId = newId();
        sendPushId("mipush", pushId);
        TestSupport.awaitReported(pushId);

        List<Map<String, String>> reports = TestSupport.reportsOf(pushId);
        assertEquals(1, reports.size());
        Map<String, String> report = reports.get(0);
        assertEquals("device-report", report.get("deviceId"));
        assertEquals("user-report", report.get("uid"));
        assertEquals("mipush", report.get("pushType"));
        assertEquals("31.5", report.get("lat"));
        assertEquals("121.25", report.get("lng"));
        // The signature is recomputed over timestamp, nonce, device id, device type and push type
        // in that order; matching it makes that order part of the report format.
        String signature = ILibSecureContract.Factory.getSingleInstance().getSignature(ILibSecureContract.SingleKeyType.APP_NEW,
                new String[]{report.get("timestamp"), report.get("nonce"), "device-report", "android", "mipush"});
        assertEquals(signature, report.get("signature"));

        // Sending the same id a second time must hit the stored copy: the already-reported line is
        // logged and the server still holds one report.
        sendPushId("mipush", pushId);
        TestSupport.await("the stored id to be seen", () -> TestSupport.logged("PushID上报过了") > 0);
        assertEquals(1, TestSupport.reportsOf(pushId).size());
    }

    @Test
    public void failedOrEmptyReportsStoreNothing() throws Exception {
        // An empty id only logs its rejection line.
        sendPushId("mipush", "");
        TestSupport.await("the empty id", () -> TestSupport.logged("PushID为空") > 0);

        List<String> seen = new ArrayList<>();
        // This server answers HTTP 200 with code 500 in the body; it receives the request once,
        // yet the report counts as failed.
        HttpServer refusing = TestSupport.replyServer(200, "{\"code\":\"500\",\"msg\":\"busy\"}", seen);
        final String pushId = newId();
        try {
            System.setProperty("linkme.server", "http://localhost:" + refusing.getAddress().getPort());
            sendPushId("mipush", pushId);
            TestSupport.await("the refused report", () -> TestSupport.logged("上报PushID失败") > 0);
            assertEquals(1, seen.size());
        } finally {
            refusing.stop(0);
        }
        // Dropping captured lines lets the next wait see only the new failure.
        ShadowLog.clear();
        // Same port with the server stopped, so the connection itself fails.
        System.setProperty("linkme.server", "http://localhost:" + refusing.getAddress().getPort());
        sendPushId("mipush", pushId);
        TestSupport.await("the unreachable server", () -> TestSupport.logged("上报PushID失败") > 0);

        // Back on the real server the same id is reported, so neither failure stored it.
        System.setProperty("linkme.server", serverUrl);
        sendPushId("mipush", pushId);
        TestSupport.awaitReported(pushId);
    }

    @Test
    public void loginReportsEachCachedIdOncePerUser() throws Exception {
        final String pushId = newId();
        sendPushId("jpush", pushId);
        TestSupport.awaitReported(pushId);
        ShadowLog.clear();

        final String uid = newId();
        Bundle login = new Bundle();
        login.putString("userId", uid);
        // Event id 1 with a userId extra acts as a login; the wait needs a report of the earlier
        // id under that uid.
        ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(1, login));
        TestSupport.await("the login report", () -> TestSupport.reportsWhere("uid", uid).stream()
                .anyMatch(report -> pushId.equals(report.get("pushId"))));
        // Every report under the uid must be logged as successful before the repeat is sent.
        TestSupport.await("the login reports to be stored",
                () -> TestSupport.logged("上报PushID成功") >= TestSupport.reportsWhere("uid", uid).size());

        ShadowLog.clear();
        // An id 0 event and a login event without extras follow; neither may log an exception, and
        // an already-reported line must appear.
        ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(0, login));
        ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(1, null));
        TestSupport.await("the second login", () -> TestSupport.logged("PushID上报过了") > 0);
        assertEquals(0, TestSupport.logged("Exception"));
        // Two reports in all: the first without a uid and the one under the login uid; nothing was
        // resent.
        assertEquals(2, TestSupport.reportsOf(pushId).size());
    }
}
