// Stand-in for Google Play services' availability checker (not served here). It answers 0
// (services present) unless a run has set another code.
package com.google.android.gms.common;

import android.content.Context;

public class b {
    private static final b instance = new b();
    /** The code a(Context) answers; a run sets it to reach the no-services path. */
    public static int status = 0;

    public static b a() {
        return instance;
    }

    public int a(Context context) {
        return status;
    }
}
