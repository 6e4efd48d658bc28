package com.sysaren.linkme.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that the GeTui SDK hands its messages to.
 */
public class GeTuiIntentService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
