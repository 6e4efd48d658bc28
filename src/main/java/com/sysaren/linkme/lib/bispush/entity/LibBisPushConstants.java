/*
 * String keys for push bundles and intents, the HMS resolve request code, and the pushType values
 * that pick a push provider.
 */
package com.sysaren.linkme.lib.bispush.entity;

public class LibBisPushConstants {

    public static final String USER_ID = "userId";

    public static final int REQUEST_HMS_RESOLVE_ERROR = 1000;

    public static final String PUSH_TYPE = "pushType";
    public static final String PUSH_ID = "pushId";

    // ------------------------------------------------
    // pushType
    // ------------------------------------------------
    public static final String PUSH_TYPE_JPUSH = "jpush";
    public static final String PUSH_TYPE_MIPUSH = "mipush";
    public static final String PUSH_TYPE_GETUI = "getui";
    public static final String PUSH_TYPE_HUAWEI = "huaweipush";

}
