package com.sysaren.linkme.lib.bispush.forbidden;

import android.app.Application;
import android.provider.Settings;

import com.igexin.sdk.PushManager;

import org.junit.BeforeClass;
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

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
        System.setProperty("linkme.uid", "start-user");
    }

    @Test
    public void startReportsGeTuiClientId() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof PushApplication);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-start");

        TestSupport.await("the GeTui client id", () -> PushManager.getInstance().getClientid(app) != null);
        final String clientId = PushManager.getInstance().getClientid(app);
        TestSupport.await("the report", () -> !TestSupport.reportsOf(clientId).isEmpty());

        Map<String, String> report = TestSupport.reportsOf(clientId).get(0);
        assertEquals("getui", report.get("pushType"));
        assertEquals("start-user", report.get("uid"));
        assertNotNull(report.get("signature"));
        assertNotNull(report.get("nonce"));
        assertNotNull(report.get("timestamp"));
    }
}
