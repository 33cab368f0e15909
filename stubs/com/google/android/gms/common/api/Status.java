// Stand-in for Google Play services' call status (not served here).
package com.google.android.gms.common.api;

public final class Status {
    private final boolean success;

    public Status(boolean success) {
        this.success = success;
    }

    /** Whether the call succeeded. */
    public boolean e() {
        return success;
    }
}
