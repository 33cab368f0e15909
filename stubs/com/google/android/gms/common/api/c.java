// Stand-in for Google Play services' API client (not served here): connecting signs in at once,
// with no account or network, and tells the registered listeners.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class c {
    private final List<b> connectionListeners;
    private boolean connected;

    private c(List<b> connectionListeners) {
        this.connectionListeners = connectionListeners;
    }

    /** Connects: signs in and calls each connection listener. */
    public void b() {
        // Listeners run before b() returns, where Play services connects in the background and
        // reports later on the main thread.
        connected = true;
        for (b listener : connectionListeners) {
            listener.a(new Bundle());
        }
    }

    /** Disconnects. */
    public void c() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Connection callbacks. */
    public interface b {
        /** Connected. */
        void a(Bundle bundle);

        /** Connection suspended. */
        void a(int cause);
    }

    /** Connection failure callback. */
    public interface c_2 {
        void a(ConnectionResult result);
    }

    /** The client's builder. */
    public static class a {
        private final List<b> connectionListeners = new ArrayList<b>();

        public a(Context context) {
        }

        public a a(b listener) {
            connectionListeners.add(listener);
            return this;
        }

        /** Failures never happen here, so the listener is not kept. */
        public a a(c_2 listener) {
            return this;
        }

        /** An API or scope to ask for; the stand-in grants them all. */
        public a a(String apiOrScope) {
            return this;
        }

        /** Builds the client. */
        public c b() {
            return new c(connectionListeners);
        }
    }
}
