package com.sysaren.linkme.push;

import android.app.Activity;

/**
 * The activity that the GeTui SDK opens for its pushes.
 */
public class GeTuiActivity extends Activity {
}
