/*
 * Connects the game to a Google Play services client and keeps a connected flag that gates saving,
 * loading and achievement unlocks. It also writes the CONNECT setting as the player connects,
 * fails or disconnects. Once the callback taking a Bundle fires, GameProgress.syncFromCloud calls
 * back into loadSnapshot, which either pushes local scores into an empty snapshot or hands the
 * snapshot text to applyCloudScores. Failure paths set CONNECT to false and fall back to the local
 * save through loadScores(false) or refresh(false).
 */
package com.pelnetra.cubloid.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.pelnetra.cubloid.Cubloid;
import com.pelnetra.cubloid.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.h;
import com.google.android.gms.games.b_2;
import com.google.android.gms.games.snapshot.Snapshot;

import java.io.IOException;

public final class CloudSaveClient implements com.google.android.gms.common.api.c.b, com.google.android.gms.common.api.c.c_2 {
    private final Cubloid activity;
    private final com.google.android.gms.common.api.c apiClient;
    /**
     * Set true only by the Bundle callback and set false by the int callback and by disconnect.
     */
    private boolean connected = false;

    public CloudSaveClient(Cubloid activity) {
        this.activity = activity;
        apiClient = new com.google.android.gms.common.api.c.a(activity)
                .a((com.google.android.gms.common.api.c.b) this)
                .a((com.google.android.gms.common.api.c.c_2) this)
                .a(b_2.c)
                .a(b_2.b)
                .a(com.google.android.gms.drive.a.f)
                .a(com.google.android.gms.drive.a.c)
                .b();
    }

    public void connect() {
        // Recorded before the client call, so the stored setting reads true while an attempt is
        // pending; the failure paths reset it to false.
        activity.storage.putValue(SettingsStore.Setting.CONNECT, true);
        apiClient.b();
    }

    @Override
    public void a(int i) {
        connected = false;
    }

    public void onSignInResult(int requestCode, int resultCode, Intent data) {
        // Only request code 4 is handled and other codes are ignored; any result other than
        // RESULT_OK records CONNECT false and loads the local save, so play continues offline.
        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                connect();
            } else {
                activity.storage.putValue(SettingsStore.Setting.CONNECT, false);
                activity.progress.loadScores(false);
            }
        }
    }

    @Override
    public void a(Bundle bundle) {
        connected = true;

        // GameProgress.syncFromCloud ends in loadSnapshot on this same object, so connecting is
        // what pulls the cloud save.
        activity.progress.syncFromCloud();
    }

    @Override
    public void a(ConnectionResult connectionResult) {
        // If a() is true, a(activity, c()) is tried, and a SendIntentException leads to a fresh
        // connect(); if a() is false, CONNECT is set false and the local save is loaded.
        if (connectionResult.a()) {
            try {
                connectionResult.a(activity, connectionResult.c());
            } catch (IntentSender.SendIntentException e) {
                connect();
            }
        } else {
            activity.storage.putValue(SettingsStore.Setting.CONNECT, false);
            activity.progress.loadScores(false);
        }
    }

    public void unlockAchievement(String id) {
        // Ids sent while disconnected are not kept; uploadAchievements sends the ids of passed
        // levels again after an empty snapshot is filled.
        if (connected) {
            b_2.g.a(apiClient, id);
        }
    }

    public void disconnect() {
        // CONNECT and connected are both cleared before leaveCloud, which reloads the local file
        // only when the cloud was the save target.
        activity.storage.putValue(SettingsStore.Setting.CONNECT, false);

        apiClient.c();
        connected = false;

        activity.progress.leaveCloud();
    }

    public final void saveSnapshot(final String data) {
        // With no connection nothing is written, and GameProgress.recordScore writes no local file
        // for a CLOUD target, so the new score then lives only in memory.
        if (connected) {
            b_2.s.a(apiClient, activity.getString(R.string.saved_game), true).a(new h<com.google.android.gms.games.snapshot.g.c>() {
                @Override
                public void a(com.google.android.gms.games.snapshot.g.c result) {
                    if (result.b().e()) {
                        Snapshot snapshot = result.c();
                        // The text is encoded with the platform default charset, the same one that
                        // new String(content) in loadSnapshot uses to read it back.
                        snapshot.b().a(data.getBytes());

                        com.google.android.gms.games.snapshot.d metadataChange = new com.google.android.gms.games.snapshot.d.a().a();
                        b_2.s.a(apiClient, snapshot, metadataChange);
                    }
                }
            });
        }
    }

    /**
     * Each handled outcome ends in refresh: refresh(true) after a read or a push, and
     * refresh(false), which reloads the local save, when not connected, when result.b().e() is
     * false, or on IOException.
     */
    public final void loadSnapshot() {
        if (connected) {
            b_2.s.a(apiClient, activity.getString(R.string.saved_game), true).a(new h<com.google.android.gms.games.snapshot.g.c>() {
                @Override
                public void a(com.google.android.gms.games.snapshot.g.c result) {
                    if (result.b().e()) {
                        Snapshot snapshot = result.c();
                        try {
                            byte[] content = snapshot.b().d();
                            // An empty snapshot gets the local scores and the achievements of
                            // the passed levels uploaded. If there are no local scores,
                            // loadScores(true) returns null and nothing is written.
                            if (content.length == 0) {
                                //the cloud doesn't have the saved game, push it
                                String updateTo = activity.progress.loadScores(true);
                                if (updateTo != null) {
                                    snapshot.b().a(updateTo.getBytes());
                                    com.google.android.gms.games.snapshot.d metadataChange = new com.google.android.gms.games.snapshot.d.a().a();
                                    b_2.s.a(apiClient, snapshot, metadataChange);

                                    activity.progress.uploadAchievements();
                                }
                            } else {
                                activity.progress.applyCloudScores(new String(content));
                            }

                            // Runs after both branches; after a push it supplies the menu screen
                            // that loadScores(true) skips when it returns scores.
                            activity.progress.refresh(true);
                        } catch (IOException ex) {
                            activity.progress.refresh(false);
                        }
                    } else {
                        activity.progress.refresh(false);
                    }
                }
            });
        } else {
            activity.progress.refresh(false);
        }
    }


}
