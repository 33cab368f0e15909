// Stand-in for Google Play Games' saved-game results (not served here).
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.Status;

public final class g {
    private g() {
    }

    /** The result of opening a saved game. */
    public static final class c {
        private final Status status;
        private final Snapshot snapshot;

        public c(Status status, Snapshot snapshot) {
            this.status = status;
            this.snapshot = snapshot;
        }

        /** Its status. */
        public Status b() {
            return status;
        }

        /** The opened saved game. */
        public Snapshot c() {
            return snapshot;
        }
    }
}
