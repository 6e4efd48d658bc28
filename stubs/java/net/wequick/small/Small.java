package net.wequick.small;

import android.content.Context;

/**
 * Stand-in for the Small plug-in host: the running Application is the context it hands to plug-ins.
 */
public class Small {

    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
