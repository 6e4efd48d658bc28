/*
 * Starts push only in the main process: onCreate compares the current process name with the
 * package name and returns early for any other process. startPush registers a receiver for
 * push-token broadcasts first, then picks an IPushInit by the environment's push type and starts
 * it. An unknown type yields null, so nothing is started. The receiver forwards each pair where
 * both type and token are non-empty to PushIdReporter.
 */
package com.sysaren.linkme.lib.bispush.forbidden;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.sysaren.linkme.immutable.Environment;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.AppUtil;
import com.sysaren.linkme.lib.bispush.entity.LibBisPushConstants;

import net.wequick.small.Small;

public class PushApplication extends Application {

    /**
     * Null until registerTokenReceiver runs; it is then kept for the process.
     */
    private TokenReceiver tokenReceiver;

    private void startPush() {

        // Registered before initPush so that token broadcasts sent during start-up are not missed.
        registerTokenReceiver();

        String pushType = Environment.getPushType();
        IPushInit pushInterface = PushUtil.getPushInterfaceByType(getApplicationContext(), pushType);
        if (pushInterface != null) {
            pushInterface.initPush();
        }
    }

    /**
     * The null check under the lock means repeated calls register at most one receiver.
     */
    private synchronized void registerTokenReceiver() {
        if (tokenReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_push_msg");
            tokenReceiver = new TokenReceiver();
            // Only senders holding the PUSH_MSG permission can deliver action_push_msg here.
            registerReceiver(tokenReceiver, intentFilter, "com.sysaren.linkme.permission.PUSH_MSG", null);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Lg.d("PushApplication onCreate");

        String curProcessName = AppUtil.getProcessName(this, android.os.Process.myPid());
        String packageName = Small.getContext().getPackageName();

        // Any other process of the app also runs onCreate; returning here limits push start-up to
        // the process named after the package.
        if (!packageName.equals(curProcessName)) {
            Lg.d(String.format("进程名 %s 不同于 应用包名 %s, 终止初始化", curProcessName, packageName));
            return;
        }
        startPush();
    }

    private class TokenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String pushType = intent.getExtras().getString(LibBisPushConstants.PUSH_TYPE);
            // The token is read under the literal key token, not PUSH_ID.
            String pushId = intent.getExtras().getString("token");

            Lg.i("PushTokenBroadcastReceiver, pushType:" + pushType + ",token:" + pushId);
            if (!TextUtils.isEmpty(pushType) && !TextUtils.isEmpty(pushId)) {
                PushIdReporter.getInstance(getApplicationContext()).sendPushId(pushType,pushId);
            }
        }
    }
}
