/*
 * Contract for a push provider: start its SDK and return its push id.
 */
package com.sysaren.linkme.lib.bispush.forbidden;

import android.content.Context;

/**
 * 推送接口
 */
public interface IPushInit {
    /**
     * 根据不同的推送类型，获取PushId
     *
     * @param context
     */
    public String getPushId(Context context);

    public void initPush();
}
