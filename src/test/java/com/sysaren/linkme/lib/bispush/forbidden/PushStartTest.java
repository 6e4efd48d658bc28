/*
 * Tests push start-up run by the app's own application class. By default the getui client id is
 * reported with uid, device id and signing fields. A manufacturer of xiaomi switches start-up to
 * the mipush type, and a process other than the main one makes start-up stop early.
 */
package com.sysaren.linkme.lib.bispush.forbidden;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.provider.Settings;

import com.sysaren.linkme.immutable.Environment;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushStartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startReportsGeTuiClientId() throws Exception {
        // Without @Config the manifest's application class is used, and it must be
        // PushApplication.
        assertTrue(app instanceof PushApplication);
        TestSupport.startServer();
        System.setProperty("linkme.uid", "start-user");
        // Set before the report is awaited, so it must carry start-user and device-start.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-start");

        Map<String, String> report = TestSupport.reportsOf(TestSupport.awaitStartReport(app)).get(0);
        assertEquals("getui", report.get("pushType"));
        assertEquals("start-user", report.get("uid"));
        assertEquals("device-start", report.get("deviceId"));
        assertNotNull(report.get("signature"));
        assertNotNull(report.get("nonce"));
        assertNotNull(report.get("timestamp"));
    }

    @Test
    public void xiaomiDeviceStartsMiPush() throws Exception {
        TestSupport.startServer();
        TestSupport.awaitStartReport(app);
        // getPushType reads Build.MANUFACTURER on each call, so the change takes effect and a
        // second onCreate starts push again.
        ShadowBuild.setManufacturer("Xiaomi");
        assertEquals("mipush", Environment.getPushType());

        app.onCreate();
        TestSupport.await("the MiPush regId", () -> MiPushClient.getRegId(app) != null);
        TestSupport.awaitReported(MiPushClient.getRegId(app));
        // That run never logs the initPush start line.
        assertEquals(0, TestSupport.logged("initPush start"));
    }

    @Test
    public void otherProcessStartsNothing() throws Exception {
        TestSupport.startServer();
        TestSupport.awaitStartReport(app);
        // Same pid as this process but named with the :pushservice suffix, so a pid lookup such as
        // AppUtil.getProcessName returns that name.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":pushservice", Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));

        app.onCreate();
        // onCreate logs its stop line once and never reaches initPush.
        assertEquals(1, TestSupport.logged("终止初始化"));
        assertEquals(0, TestSupport.logged("initPush start"));
    }
}
