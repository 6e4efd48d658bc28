/*
 * Registers the app with the MiPush SDK on a background task and reports the registration ID it
 * returns. initPush submits one runnable to the shared concurrent executor. That runnable
 * registers only in the main process, then sets the static initialized flag. It also subscribes to
 * channel, version and environment topics, installs a logger that forwards to Lg, and hands the ID
 * to PushIdReporter. getPushId returns null until that runnable has set the flag, so initPush must
 * run first.
 */
package com.sysaren.linkme.lib.bispush.forbidden;

import android.app.ActivityManager;
import android.content.Context;

import com.sysaren.linkme.immutable.PAWifiConfig;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.AppUtil;
import com.sysaren.linkme.lib.bispush.entity.LibBisPushConstants;
import com.sysaren.linkme.lib.concurrent.ILibConcurrentContract;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

class MiPushInit implements IPushInit {

    /**
     * Static and volatile so that a value written on the executor thread is seen by getPushId on
     * any thread and through any instance.
     */
    private static volatile boolean initialized = false;

    // App ID
    private final String MIPUSH_APP_ID = "YOUR_MIPUSH_APP_ID";

    // App Key
    private final String MIPUSH_APP_KEY = "YOUR_MIPUSH_APP_KEY";

    // App package name
    private String packagename = "com.sysaren.linkme";
    private Context context;

    public MiPushInit(Context context) {
        this.context = context;
    }

    // Only the main process (named after the package) registers for push
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        // Matches on both the pid and the exact process name, so a secondary process such as
        // "package:remote" fails the name check and skips registration.
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getPushId(Context context) {
        return !initialized ? null : MiPushClient.getRegId(context);
    }

    @Override
    public void initPush() {
        ILibConcurrentContract.Factory.getSingleInstance().submit(new Runnable() {
            @Override
            public void run() {
                if (shouldInit()) {
                    MiPushClient.registerPush(context, MIPUSH_APP_ID, MIPUSH_APP_KEY);
                }

                // Set even when registration was skipped, after which getPushId asks the SDK
                // directly for its registration ID.
                initialized = true;

                //打开自定义的Log
                LoggerInterface newLogger = new LoggerInterface() {

                    @Override
                    public void setTag(String tag) {
                        // ignore
                    }

                    @Override
                    public void log(String content, Throwable t) {
                        Lg.d(content);
                    }

                    @Override
                    public void log(String content) {
                        Lg.d(content);
                    }
                };

                // 设置渠道
                MiPushClient.subscribe(context, AppUtil.getChannelName(context), null);
                // 设置当前版本
                MiPushClient.subscribe(context, AppUtil.getVersionName(context), null);
                // 设置当前环境
                String environment = PAWifiConfig.getEnvironment();
                // Any environment other than exactly "stg", including null, falls through to the
                // prdTest topic.
                if ("stg".equals(environment)) {
                    MiPushClient.subscribe(context, "test", null);
                } else {
                    MiPushClient.subscribe(context, "prdTest", null);
                }

                Logger.setLogger(context, newLogger);

                // The ID read here is passed to the reporter unchanged, tagged with the MiPush
                // push type.
                String regId = MiPushClient.getRegId(context);
                Lg.d("米推 regId:" + regId);
                PushIdReporter.getInstance(context).sendPushId(LibBisPushConstants.PUSH_TYPE_MIPUSH, regId);
            }
        });
    }
}
