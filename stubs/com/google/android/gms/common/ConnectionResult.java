// Stand-in for Google Play services' connection result (not served here): an error code and,
// when it can be resolved, the activity that resolves it.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {
    private final int errorCode;
    private final Intent resolution;

    public ConnectionResult(int errorCode, Intent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    /** Whether it has a resolution. */
    public boolean a() {
        return resolution != null;
    }

    /** Its error code. */
    public int c() {
        return errorCode;
    }

    /** Starts the resolution, whose result comes back to the activity under the request code. */
    public void a(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        // Uses startActivityForResult with an Intent, where Play services calls
        // startIntentSenderForResult with a PendingIntent.
        activity.startActivityForResult(resolution, requestCode);
    }
}
