package com.sysaren.linkme.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that the GeTui SDK runs its connection in.
 */
public class GeTuiPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
