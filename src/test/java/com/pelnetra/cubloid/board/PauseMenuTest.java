/*
 * Drives a level's pause scene through GameHost, which starts at the menu, opens levels by index
 * and feeds taps, run time and activity lifecycle calls into the game. The first test presses
 * every pause button in turn. It reopens level 0 after the choose-level screen so the menu button
 * has a level to act on. The other tests check the board's rotation after a tap on the rotate
 * button, and that the music switch stops the player, stores the setting and stays off across an
 * activity stop and start.
 */
package com.pelnetra.cubloid.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import com.pelnetra.cubloid.platform.SettingsStore;
import com.pelnetra.cubloid.screen.MainMenuScreen;
import com.pelnetra.cubloid.ui.Layer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PauseMenuTest {
    @Test
    public void pauseResumeRestartChooseLevelAndMenu() throws Exception {
        final GameHost host = GameHost.atMenu();
        LevelScreen level = host.open(0);
        // The pause layer is looked up once and reused, since the same LevelScreen stays open
        // across pause and resume.
        final Layer pause = level.pauseScene.getLayer("pause");
        host.tap(level.pauseScene.getWidget("default", "pauseLevelButton"));
        assertTrue(pause.isEnabled());
        host.tap(level.pauseScene.getWidget("pause", "resumeButton"));
        assertFalse(pause.isEnabled());

        host.tap(level.pauseScene.getWidget("default", "pauseLevelButton"));
        host.tap(level.pauseScene.getWidget("pause", "restartButton"));
        // Restart builds a new LevelScreen rather than resetting this one, so the test waits for
        // the next screen and checks that it is a different object at the same level index.
        final LevelScreen restarted = host.waitFor(LevelScreen.class);
        assertNotSame(level, restarted);
        assertEquals(0, restarted.board.levelIndex);

        host.tap(restarted.pauseScene.getWidget("default", "pauseLevelButton"));
        host.tap(restarted.pauseScene.getWidget("pause", "chooseLevelButton"));
        host.waitFor(SetSelectScreen.class);

        // Choose-level has left the level, so level 0 is opened again to reach the menu button.
        level = host.open(0);
        host.tap(level.pauseScene.getWidget("default", "pauseLevelButton"));
        host.tap(level.pauseScene.getWidget("pause", "menuButton"));
        host.waitFor(MainMenuScreen.class);
    }

    @Test
    public void theRotateButtonTurnsTheBoardAQuarter() throws Exception {
        final GameHost host = GameHost.atMenu();
        final LevelScreen level = host.open(0);
        host.tap(level.pauseScene.getWidget("default", "rotateLevelButton"));
        // Half a second of run time after the tap, the rotation is expected to read 45.
        host.run(0.5f);
        assertEquals(45, level.board.rotation, 0);
    }

    @Test
    public void theMusicSwitchTurnsMusicOffAndKeepsTheSetting() throws Exception {
        final GameHost host = GameHost.atMenu();
        // The music player is a private field read by reflection through GameHost.field, so the
        // test can check the real playback state.
        final MediaPlayer music = (MediaPlayer) GameHost.field(host.cubloid.sound, "music");
        assertTrue(music.isPlaying());
        final LevelScreen level = host.open(0);
        host.tap(level.pauseScene.getWidget("default", "musicSwitcher"));
        assertFalse(music.isPlaying());
        // A fresh SettingsStore reads the stored flag, showing the switch saved the setting and
        // did not only pause playback.
        assertFalse(new SettingsStore(host.cubloid).getFlag(SettingsStore.Setting.MUSIC));

        // Stopping and starting the activity controller checks that resuming honours the saved
        // flag and leaves the music off.
        host.controller.stop();
        host.controller.start();
        assertFalse(music.isPlaying());
    }
}
