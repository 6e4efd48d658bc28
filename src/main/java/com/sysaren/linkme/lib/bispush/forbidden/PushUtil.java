/*
 * Maps a push type to its IPushInit implementation and routes a received push message to a screen.
 * getPushInterfaceByType loads the MiPush or GeTui class by name and builds it with the
 * application context. parseMessage reads the message's url field. It opens the web view activity
 * for http and https links and the main activity for any other scheme.
 */
package com.sysaren.linkme.lib.bispush.forbidden;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.bispush.entity.LibBisPushConstants;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;

public class PushUtil {

    public static IPushInit getPushInterfaceByType(Context context, String pushType) {
        try {
            IPushInit pushInterface = null;
            Class clazz;
            // The class is loaded by name and built with its first public constructor; a missing
            // class, or a constructor that does not take a single Context, ends in the catch and
            // returns null.
            if (LibBisPushConstants.PUSH_TYPE_MIPUSH.equals(pushType)) {
                clazz = Class.forName("com.sysaren.linkme.lib.bispush.forbidden.MiPushInit");
                Constructor cs = clazz.getConstructors()[0];
                pushInterface = (IPushInit) cs.newInstance(context.getApplicationContext());
            }else if (LibBisPushConstants.PUSH_TYPE_GETUI.equals(pushType)) {
                clazz = Class.forName("com.sysaren.linkme.lib.bispush.forbidden.GeTuiInit");
                Constructor cs = clazz.getConstructors()[0];
                pushInterface = (IPushInit) cs.newInstance(context.getApplicationContext());
            }
            return pushInterface;

        } catch (Exception e) {
            Lg.e("Exception", e);
        }
        return null;
    }

    public static void parseMessage(Context context, String pushMsg) {
        try {
            Lg.d(pushMsg);
            JSONObject jsonObject = new JSONObject(pushMsg);
            // Malformed JSON or a missing url field throws JSONException, which is logged, and no
            // activity is opened.
            String action = jsonObject.getString("url");
            Uri uri = Uri.parse(action);
            if (("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.sysaren.linkme.lib.biswebview",
                        "com.sysaren.linkme.lib.biswebview.ActionItemActivity"));
                intent.putExtra("param_url", action);
                // NEW_TASK lets the start work from a context that is not an activity, such as a
                // service or a receiver.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.sysaren.linkme.app.main", "com.sysaren.linkme.app.main.MainActivity"));
                Bundle bundle = new Bundle();
                // A non-web url is sent both as the small-query extra and as the intent data.
                bundle.putString("small-query", action);
                intent.putExtras(bundle);
                intent.setData(uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (JSONException e) {
            Lg.w("PushUtil parseMessage Exception", e);
        }
    }
}
