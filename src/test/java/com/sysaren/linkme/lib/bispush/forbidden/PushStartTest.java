package com.sysaren.linkme.lib.bispush.forbidden;

import android.app.Application;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PushStartTest {

    @Test
    public void startReportsGeTuiClientId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof PushApplication);
        TestSupport.startServer();
        System.setProperty("linkme.uid", "start-user");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-start");

        Map<String, String> report = TestSupport.reportsOf(TestSupport.awaitStartReport(app)).get(0);
        assertEquals("getui", report.get("pushType"));
        assertEquals("start-user", report.get("uid"));
        assertEquals("device-start", report.get("deviceId"));
        assertNotNull(report.get("signature"));
        assertNotNull(report.get("nonce"));
        assertNotNull(report.get("timestamp"));
    }
}
