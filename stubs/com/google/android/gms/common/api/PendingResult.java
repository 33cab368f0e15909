// Stand-in for a Google Play services call's pending result (not served here): the result is
// already there and is handed to the callback at once.
package com.google.android.gms.common.api;

public final class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /** Hands the result to the callback. */
    public void a(h<R> callback) {
        callback.a(result);
    }
}
