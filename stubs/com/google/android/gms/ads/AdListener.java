// Stand-in for Google Mobile Ads' ad listener (not served here).
package com.google.android.gms.ads;

public abstract class AdListener {
    /** An ad has loaded. */
    public void a() {
    }

    /** An interstitial has been closed. */
    public void b() {
    }
}
