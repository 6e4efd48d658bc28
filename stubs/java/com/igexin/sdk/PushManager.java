package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the GeTui push SDK. initialize makes a client id once per install and keeps it, with
 * the tags, in SharedPreferences "getui_sdk"; no connection to GeTui is made.
 */
public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    private void registerPushActivity(Context context, Class<?> activity) {
        // no push ever arrives here, so there is nothing to open the activity for
    }

    public void initialize(Context context, Class<?> pushService) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getString("clientid", null) == null) {
            prefs.edit().putString("clientid", UUID.randomUUID().toString().replace("-", "")).commit();
        }
    }

    public void registerPushIntentService(Context context, Class<?> service) {
        // no message ever arrives here, so there is nothing to hand the service
    }

    public String getClientid(Context context) {
        return prefs(context).getString("clientid", null);
    }

    /**
     * Keeps the named tags and returns 0, or 20001 before initialize.
     */
    public int setTag(Context context, Tag[] tags, String sn) {
        if (getClientid(context) == null) {
            return 20001;
        }
        Set<String> names = new HashSet<>();
        for (Tag tag : tags) {
            if (tag.getName() != null) {
                names.add(tag.getName());
            }
        }
        prefs(context).edit().putStringSet("tags", names).commit();
        return 0;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("getui_sdk", Context.MODE_PRIVATE);
    }
}
