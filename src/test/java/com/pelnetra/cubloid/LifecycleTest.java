/*
 * Drives the activity lifecycle through Robolectric's controller and checks how the game reacts.
 * The music pauses on stop and resumes on start. Destroy releases the media player, disconnects
 * the cloud client and leaves the connect setting off.
 */
package com.pelnetra.cubloid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.pelnetra.cubloid.board.GameHost;
import com.pelnetra.cubloid.platform.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    @Test
    public void stopPausesTheMusicStartResumesItAndDestroyReleasesSoundAndTheCloudClient() throws Exception {
        final GameHost host = GameHost.atMenu();
        // Both objects are private fields, read by reflection through GameHost.field.
        final MediaPlayer music = (MediaPlayer) GameHost.field(host.cubloid.sound, "music");
        final com.google.android.gms.common.api.c client =
                (com.google.android.gms.common.api.c) GameHost.field(host.cubloid.cloudSave, "apiClient");
        assertTrue(music.isPlaying());
        assertTrue(client.isConnected());

        host.controller.pause().stop();
        assertFalse(music.isPlaying());
        host.controller.start().resume();
        assertTrue(music.isPlaying());

        host.controller.pause().stop().destroy();
        // END is the state Robolectric's MediaPlayer shadow reports after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
        assertFalse(client.isConnected());
        assertFalse(host.cubloid.storage.getFlag(SettingsStore.Setting.CONNECT));
    }
}
