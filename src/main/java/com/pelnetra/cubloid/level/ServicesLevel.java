/*
 * Chooses how progress is loaded at start: with the CONNECT setting on, it starts the cloud save
 * connection instead of reading the local save; with it off, it falls back to the parent's local
 * load.
 */
package com.pelnetra.cubloid.level;

import com.pelnetra.cubloid.Cubloid;
import com.pelnetra.cubloid.platform.SettingsStore;

/**
 * First screen when Play services are present: signs in to the cloud save when the player chose
 * it, whose callbacks then load it, else loads the local save.
 */
public class ServicesLevel extends ServicesUnavailableLevel {
    public ServicesLevel(Cubloid cubloid) {
        super(cubloid);
    }

    @Override
    protected void loadProgress() {
        if (cubloid.storage.getFlag(SettingsStore.Setting.CONNECT)) {
            cubloid.cloudSave.connect();
        } else {
            super.loadProgress();
        }
    }
}
