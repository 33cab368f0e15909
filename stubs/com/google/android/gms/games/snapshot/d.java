// Stand-in for Google Play Games' saved-game metadata change (not served here): it changes nothing.
package com.google.android.gms.games.snapshot;

public final class d {
    private d() {
    }

    /** Its builder. */
    public static final class a {
        public d a() {
            return new d();
        }
    }
}
