// Stand-in for Google Play Games' saved game (not served here): a name and its bytes.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public final class Snapshot {
    public final String name;
    private final Contents contents;

    public Snapshot(String name, byte[] contents) {
        this.name = name;
        this.contents = new Contents(contents);
    }

    /** Its contents. */
    public Contents b() {
        return contents;
    }

    public static final class Contents {
        public byte[] contents;

        Contents(byte[] contents) {
            this.contents = contents;
        }

        /** Writes the contents. */
        public void a(byte[] data) {
            contents = data.clone();
        }

        /** Reads the contents. */
        public byte[] d() throws IOException {
            return contents.clone();
        }
    }
}
