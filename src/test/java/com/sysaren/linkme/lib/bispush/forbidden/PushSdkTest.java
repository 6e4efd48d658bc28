/*
 * Tests the per-type push wrappers and message parsing under a plain Application, which
 * Robolectric uses in place of the app's own class. PushUtil.getPushInterfaceByType gives an
 * IPushInit or null. initPush is expected to register, report the id obtained and store tags or
 * topics, and parseMessage to start the activity a JSON url points to.
 */
package com.sysaren.linkme.lib.bispush.forbidden;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.igexin.sdk.PushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 2, 3 and 7 in an app that has not started push yet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushSdkTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void geTuiInitTagsAndReportsTheClientId() throws Exception {
        IPushInit geTui = PushUtil.getPushInterfaceByType(app, "getui");
        // No id is known before initPush.
        assertNull(geTui.getPushId(app));

        geTui.initPush();
        // The client id arrives asynchronously, so it is polled for before use.
        TestSupport.await("the client id", () -> PushManager.getInstance().getClientid(app) != null);
        String clientId = PushManager.getInstance().getClientid(app);
        TestSupport.awaitReported(clientId);
        assertEquals(clientId, geTui.getPushId(app));
        // Under the default prd environment the stored tags are official, 1.0.0 and prdTest.
        assertEquals(new HashSet<>(Arrays.asList("official", "1.0.0", "prdTest")),
                app.getSharedPreferences("getui_sdk", Context.MODE_PRIVATE).getStringSet("tags", null));
    }

    @Test
    public void miPushInitSubscribesAndReportsTheRegId() throws Exception {
        // jpush and huaweipush have no wrapper, so the lookup gives null.
        assertNull(PushUtil.getPushInterfaceByType(app, "jpush"));
        assertNull(PushUtil.getPushInterfaceByType(app, "huaweipush"));
        IPushInit miPush = PushUtil.getPushInterfaceByType(app, "mipush");
        assertNull(miPush.getPushId(app));

        // stg is set only around this init and cleared in finally, so later tests see the default
        // again.
        System.setProperty("linkme.env", "stg");
        try {
            miPush.initPush();
            TestSupport.await("the regId", () -> MiPushClient.getRegId(app) != null);
            String regId = MiPushClient.getRegId(app);
            TestSupport.awaitReported(regId);
            assertEquals(regId, miPush.getPushId(app));
        } finally {
            System.clearProperty("linkme.env");
        }
        // Under stg the third entry is test rather than the prdTest of the default run.
        assertEquals(new HashSet<>(Arrays.asList("official", "1.0.0", "test")),
                app.getSharedPreferences("mipush_sdk", Context.MODE_PRIVATE).getStringSet("topics", null));
    }

    @Test
    public void parseMessageOpensTheScreenOfTheUrl() {
        ShadowApplication shadowApp = shadowOf(app);
        // An https url opens ActionItemActivity with the url in param_url.
        PushUtil.parseMessage(app, "{\"url\":\"https://example.com/a?b=1\"}");
        Intent web = shadowApp.getNextStartedActivity();
        assertEquals("com.sysaren.linkme.lib.biswebview.ActionItemActivity", web.getComponent().getClassName());
        assertEquals("https://example.com/a?b=1", web.getStringExtra("param_url"));

        // A linkme-scheme url opens MainActivity, carrying the url as the small-query extra and as
        // the intent data.
        PushUtil.parseMessage(app, "{\"url\":\"linkme://main/home\"}");
        Intent main = shadowApp.getNextStartedActivity();
        assertEquals("com.sysaren.linkme.app.main.MainActivity", main.getComponent().getClassName());
        assertEquals("linkme://main/home", main.getStringExtra("small-query"));
        assertEquals(Uri.parse("linkme://main/home"), main.getData());

        // Text that is not JSON starts no activity.
        PushUtil.parseMessage(app, "not json");
        assertNull(shadowApp.getNextStartedActivity());
    }
}
