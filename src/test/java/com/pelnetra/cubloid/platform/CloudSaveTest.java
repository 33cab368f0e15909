/*
 * Checks moving progress between the local save file and the cloud save kept in b_2.s.saved under
 * the save name, along with the achievements collected in b_2.g.unlocked. start writes one local
 * score, builds a GameHost and puts the cloud scores in place before any test waits for the menu.
 * useDialog taps the menu's connect button and then yes in the connect layer, which connects or
 * disconnects depending on the current state, and then waits for the menu. Results are read from
 * these collections, from progress.saveTarget and from the stored CONNECT flag.
 */
package com.pelnetra.cubloid.platform;

import static com.pelnetra.cubloid.board.GameHost.field;
import static com.pelnetra.cubloid.board.GameHost.widget;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.b_2;
import com.pelnetra.cubloid.R;
import com.pelnetra.cubloid.board.GameHost;
import com.pelnetra.cubloid.platform.GameProgress.LevelState;
import com.pelnetra.cubloid.platform.GameProgress.SaveTarget;
import com.pelnetra.cubloid.screen.MainMenuScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudSaveTest {
    /**
     * Key under which progress is stored in b_2.s.saved.
     */
    private static final String SAVE = "cubloid_progress";

    /** Starts as a first start does, with one level passed on the device and some in the cloud. */
    private static GameHost start(String cloudScores) throws Exception {
        GameHost.save("9");
        final GameHost host = new GameHost(1080, 1920);
        b_2.s.saved.put(SAVE, cloudScores.getBytes());
        return host;
    }

    private static void useDialog(GameHost host) {
        host.tap(widget(host.screen(), "default", "connectButton"));
        host.tap(widget(host.screen(), "connect", "yesButton"));
        host.waitFor(MainMenuScreen.class);
    }

    @Test
    public void connectingGivesAnEmptyCloudSaveTheLocalScoresAndTheirAchievements() throws Exception {
        // Three local scores, and before connecting the button shows its connect texture.
        final GameHost host = GameHost.atMenu("4", "6", "5");
        assertEquals("connectButton", field(widget(host.screen(), "default", "connectButton"), "texture"));
        useDialog(host);
        // The uploaded scores are joined by newlines with no trailing one, unlike the local file.
        assertEquals("4\n6\n5", new String(b_2.s.saved.get(SAVE)));
        // Levels 0 to 2 are passed: only level 2's achievement, none of the later levels'.
        assertEquals(java.util.Set.of("CgkIzLHzwqoLEAIQAg"), b_2.g.unlocked);
        // Once connected, saves go to the cloud and the same button switches to its disconnect
        // texture.
        assertEquals(SaveTarget.CLOUD, host.cubloid.progress.saveTarget);
        assertEquals("disconnectButton", field(widget(host.screen(), "default", "connectButton"), "texture"));
    }

    @Test
    public void aCloudSaveWithScoresReplacesTheLocalOnesUntilDisconnected() throws Exception {
        // The cloud holds three passed levels against one on the device; the cloud scores are
        // used, so level 2 reads as passed.
        final GameHost host = start("3\n3\n3");
        host.waitFor(MainMenuScreen.class);
        assertEquals(SaveTarget.CLOUD, host.cubloid.progress.saveTarget);
        assertEquals(LevelState.PASSED, host.cubloid.progress.levelState(2));

        // Used while connected, the dialog disconnects: progress falls back to the local save,
        // where only level 0 is passed, and the CONNECT flag is cleared.
        useDialog(host);
        assertEquals(SaveTarget.LOCAL, host.cubloid.progress.saveTarget);
        assertEquals(LevelState.CURRENT, host.cubloid.progress.levelState(1));
        assertFalse(host.cubloid.storage.getFlag(SettingsStore.Setting.CONNECT));
    }

    /** Level 2, which has an achievement, won in seven moves. */
    @Test
    public void aWinWhileConnectedIsSavedToTheCloudAndUnlocksItsAchievement() throws Exception {
        final GameHost host = start("5\n5");
        host.waitFor(MainMenuScreen.class);
        host.open(2);
        // The two drags take three steps and then four, giving the 7 appended to the cloud scores,
        // this time with a trailing newline.
        host.drag(0, 0, 0, 1, 0, 2, 0, 3);
        host.run(2);
        host.drag(1, 1, 2, 1, 2, 2, 2, 3, 3, 3);
        host.run(2.5f);
        assertEquals("5\n5\n7\n", new String(b_2.s.saved.get(SAVE)));
        // Only the achievement of the level just won is unlocked.
        assertEquals(java.util.Set.of("CgkIzLHzwqoLEAIQAg"), b_2.g.unlocked);
    }

    @Test
    public void aCancelledSignInFallsBackToTheLocalSave() throws Exception {
        final GameHost host = start("3\n3\n3");
        // Signing in fails with a resolution, which the player cancels.
        host.cubloid.cloudSave.a(new ConnectionResult(4, new Intent("sign-in")));
        // The sign-in intent is the next activity started for a result; answering it with
        // RESULT_CANCELED through the shadow delivers the cancellation back to the game.
        final Intent signIn = shadowOf(host.cubloid).getNextStartedActivityForResult().intent;
        shadowOf(host.cubloid).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        host.waitFor(MainMenuScreen.class);
        assertEquals(SaveTarget.LOCAL, host.cubloid.progress.saveTarget);
        assertEquals(LevelState.CURRENT, host.cubloid.progress.levelState(1));
        assertFalse(host.cubloid.storage.getFlag(SettingsStore.Setting.CONNECT));
    }

    @Test
    public void theDialogLinksToThePrivacyPolicy() throws Exception {
        final GameHost host = GameHost.atMenu();
        host.tap(widget(host.screen(), "default", "connectButton"));
        host.tap(widget(host.screen(), "connect", "privacyPolicy"));
        // The privacy link starts an ACTION_VIEW intent on the URL string resource and leaves the
        // CONNECT flag set.
        final Intent page = shadowOf(host.cubloid).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse(host.cubloid.getString(R.string.privacy_policy_url)), page.getData());
        assertTrue(host.cubloid.storage.getFlag(SettingsStore.Setting.CONNECT));
    }
}
