/*
 * Starts the GeTui push SDK and gives out its client id through the IPushInit contract. initPush
 * first registers GeTuiActivity with PushManager by reflection, then hands SDK start-up,
 * intent-service registration, client-id reporting and tag setup to a background task. getPushId
 * returns null until that task has set the shared initialized flag, so a caller that arrives
 * earlier must ask again later.
 */
package com.sysaren.linkme.lib.bispush.forbidden;

import android.content.Context;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.sysaren.linkme.immutable.PAWifiConfig;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.AppUtil;
import com.sysaren.linkme.lib.bispush.entity.LibBisPushConstants;
import com.sysaren.linkme.lib.concurrent.ILibConcurrentContract;
import com.sysaren.linkme.push.GeTuiActivity;
import com.sysaren.linkme.push.GeTuiIntentService;
import com.sysaren.linkme.push.GeTuiPushService;

import java.lang.reflect.Method;

import net.wequick.small.Small;

class GeTuiInit implements IPushInit {

    private Context context;

    /**
     * Static and volatile, so the value written on the background thread is seen by getPushId on
     * any thread and for every instance.
     */
    private static volatile boolean initialized = false;

    public GeTuiInit(Context context) {
        this.context = context;
    }

    @Override
    public String getPushId(Context context) {
        if (!initialized) {
            Lg.d("PushID还没有初始化");
            return null;
        }
        return PushManager.getInstance().getClientid(context);
    }

    @Override
    public void initPush() {
        Lg.d("initPush start ***********");

        try {
            // registerPushActivity is not public, so it is invoked by reflection
            Method registerPushActivity = PushManager.class.getDeclaredMethod("registerPushActivity", Context.class, Class.class);
            registerPushActivity.setAccessible(true);
            registerPushActivity.invoke(PushManager.getInstance(), context, GeTuiActivity.class);
        } catch (Throwable t) {
            // A failure is only logged; start-up goes on without the registered activity.
            Lg.w("registerPushActivity Exception", t);
        }
        // The SDK work runs off the calling thread, so initPush returns before any of it has
        // finished.
        ILibConcurrentContract.Factory.getSingleInstance().submit(new Runnable() {
            @Override
            public void run() {
                PushManager pushManager = PushManager.getInstance();
                PushManager.getInstance().initialize(Small.getContext(), GeTuiPushService.class);
                PushManager.getInstance().registerPushIntentService(Small.getContext(), GeTuiIntentService.class);

                // Set right after initialize, so getPushId stops returning null even before the
                // tags are applied.
                initialized = true;

                // 设置Tag
                Tag[] tag = new Tag[4];
                for (int i = 0; i < tag.length; i++) {
                    tag[i] = new Tag();
                }

                // Commas are stripped from the channel and version names before they become tag
                // names; tag[3] is created but never named.
                tag[0].setName(AppUtil.getChannelName(context).replace(",", ""));
                tag[1].setName(AppUtil.getVersionName(context).replace(",", ""));
                if ("stg".equals(PAWifiConfig.getEnvironment())) {
                    tag[2].setName("test");
                    Lg.d("个推: stg ");
                } else {
                    tag[2].setName("prdTest");
                    Lg.d("个推: not stg ");
                }
                String clientid = pushManager.getClientid(context);
                Lg.d("个推 cid:" + clientid);
                // The client id read just after initialize is passed on under the getui type with
                // no check here.
                PushIdReporter.getInstance(context).sendPushId(LibBisPushConstants.PUSH_TYPE_GETUI, clientid);

                int result = pushManager.setTag(context, tag, "linkme");
                // Per this switch, 0 means the tags were accepted; any other code is only logged.
                switch (result) {
                    case 0:
                        Lg.d("个推上报标签成功");
                        break;
                    default:
                        Lg.d("个推设置标签失败");
                }
            }
        });
    }
}
