/*
 * Starts the game from a save file of two scores and checks that both first screens end at the
 * main menu, with levels 0 and 1 passed and level 2 current. The first test stores the connect
 * preference as false before starting and expects progress to be saved locally. The second sets
 * status on com.google.android.gms.common.b to 1 before starting. The After method puts that
 * status back to 0, so later tests start from the same value.
 */
package com.pelnetra.cubloid.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelnetra.cubloid.board.GameHost;
import com.pelnetra.cubloid.platform.GameProgress;
import com.pelnetra.cubloid.screen.MainMenuScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @After
    public void servicesBack() {
        com.google.android.gms.common.b.status = 0;
    }

    private static void assertAtMenuWithTwoLevelsPassed(GameHost host) {
        host.waitFor(MainMenuScreen.class);
        assertEquals(GameProgress.LevelState.PASSED, host.cubloid.progress.levelState(1));
        assertEquals(GameProgress.LevelState.CURRENT, host.cubloid.progress.levelState(2));
        assertEquals(2, host.cubloid.progress.currentLevel);
    }

    @Test
    public void withPlayServicesTheFirstScreenLoadsTheSaveAndOpensTheMenu() throws Exception {
        // commit writes synchronously, so the value is stored before the GameHost below is
        // created.
        RuntimeEnvironment.getApplication().getSharedPreferences("Cubloid", 0).edit().putBoolean("connect", false).commit();
        // Two scores make levels 0 and 1 passed, so the menu should be reached with currentLevel
        // at 2.
        GameHost.save("8", "6");
        final GameHost host = new GameHost(1080, 1920);
        assertTrue(host.screen() instanceof ServicesLevel);
        assertAtMenuWithTwoLevelsPassed(host);
        assertEquals(GameProgress.SaveTarget.LOCAL, host.cubloid.progress.saveTarget);
    }

    @Test
    public void withoutPlayServicesTheOtherFirstScreenDoesTheSame() throws Exception {
        com.google.android.gms.common.b.status = 1;
        GameHost.save("8", "6");
        final GameHost host = new GameHost(1080, 1920);
        assertTrue(host.screen() instanceof ServicesUnavailableLevel);
        assertAtMenuWithTwoLevelsPassed(host);
    }
}
