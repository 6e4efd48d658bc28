/*
 * Static device facts for the push setup: which push type to use, decided by the build's
 * manufacturer, and the fixed device type string.
 */
package com.sysaren.linkme.immutable;

import android.os.Build;

import com.sysaren.linkme.lib.bispush.entity.LibBisPushConstants;

public class Environment {

    /**
     * Xiaomi devices use MiPush, every other device GeTui.
     */
    public static String getPushType() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER)
                ? LibBisPushConstants.PUSH_TYPE_MIPUSH : LibBisPushConstants.PUSH_TYPE_GETUI;
    }

    public static String getDeviceType() {
        return "android";
    }
}
