// Stand-in for Google Play Games (not served here): achievements and saved games kept in memory
// for the process, with no account or network.
package com.google.android.gms.games;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.d;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class b_2 {
    /** The games API and its scope, as handed to the client builder. */
    public static final String c = "games";
    public static final String b = "games.scope";

    private b_2() {
    }

    /** Achievements. */
    public static final class g {
        /** The achievement ids unlocked so far. */
        public static final Set<String> unlocked = new HashSet<String>();

        /** Unlocks an achievement. */
        public static void a(com.google.android.gms.common.api.c client, String id) {
            unlocked.add(id);
        }
    }

    /** Saved games. */
    public static final class s {
        /** The committed contents of each saved game, by name. */
        public static final Map<String, byte[]> saved = new HashMap<String, byte[]>();

        /** Opens the saved game of that name; a new one is empty. */
        public static PendingResult<com.google.android.gms.games.snapshot.g.c> a(
                com.google.android.gms.common.api.c client, String name, boolean createIfMissing) {
            final byte[] contents = saved.get(name);
            final boolean found = contents != null || createIfMissing;
            return new PendingResult<com.google.android.gms.games.snapshot.g.c>(
                    new com.google.android.gms.games.snapshot.g.c(new Status(found),
                            found ? new Snapshot(name, contents == null ? new byte[0] : contents) : null));
        }

        /** Commits the snapshot's contents under its name. */
        public static void a(com.google.android.gms.common.api.c client, Snapshot snapshot, d change) {
            // The change argument is ignored, where Play Games applies it to the saved game's
            // metadata.
            saved.put(snapshot.name, snapshot.b().contents);
        }
    }
}
