// Stand-in for Google Mobile Ads' interstitial (not served here): an ad "loads" at once, and
// showing it closes it at once. No network.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener listener;
    private String adUnitId;
    private boolean loaded;
    /** How many times an ad has been shown, for a run to read. */
    public int shown;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = adUnitId != null;
        if (loaded && listener != null) {
            listener.a();
        }
    }

    /** Whether an ad is loaded. */
    public boolean a() {
        return loaded;
    }

    /** Whether an ad is loading: never, since loading ends at once. */
    public boolean b() {
        return false;
    }

    /** Shows the loaded ad, which closes at once. */
    public void c() {
        // Counts a show and closes even with nothing loaded, where Google Mobile Ads shows
        // nothing.
        loaded = false;
        shown++;
        if (listener != null) {
            listener.b();
        }
    }
}
