package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the MiPush SDK client. registerPush makes a regId once per install and keeps it, with
 * the subscribed topics, in SharedPreferences "mipush_sdk"; no connection to Xiaomi is made.
 */
public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getString("regId", null) == null) {
            prefs.edit().putString("regId", UUID.randomUUID().toString()).commit();
        }
    }

    public static String getRegId(Context context) {
        return prefs(context).getString("regId", null);
    }

    public static synchronized void subscribe(Context context, String topic, String category) {
        Set<String> topics = new HashSet<>(prefs(context).getStringSet("topics", new HashSet<String>()));
        topics.add(topic);
        prefs(context).edit().putStringSet("topics", topics).commit();
        LoggerInterface logger = Logger.logger;
        if (logger != null) {
            logger.log("subscribe topic " + topic);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mipush_sdk", Context.MODE_PRIVATE);
    }
}
