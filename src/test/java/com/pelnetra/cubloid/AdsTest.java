/*
 * Checks under Robolectric when the banner ad view is visible. It is hidden during play and shown
 * while the pause menu is open. After a level is won it is shown again along with one
 * interstitial, and it is hidden on leaving for the main menu.
 */
package com.pelnetra.cubloid;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.android.gms.ads.InterstitialAd;
import com.pelnetra.cubloid.board.GameHost;
import com.pelnetra.cubloid.board.LevelScreen;
import com.pelnetra.cubloid.screen.MainMenuScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Test
    public void theBannerShowsWithThePauseMenuAndAtALevelsEndWhenTheInterstitialShows() throws Exception {
        final GameHost host = GameHost.atMenu();
        final View banner = host.cubloid.findViewById(R.id.bannerAd);
        final InterstitialAd interstitial = (InterstitialAd) GameHost.field(host.cubloid, "interstitialAd");
        final LevelScreen level = host.open(0);
        // While a level is being played, no banner is visible.
        assertEquals(View.GONE, banner.getVisibility());
        host.tap(level.pauseScene.getWidget("default", "pauseLevelButton"));
        assertEquals(View.VISIBLE, banner.getVisibility());
        host.tap(level.pauseScene.getWidget("pause", "resumeButton"));
        assertEquals(View.GONE, banner.getVisibility());

        // Drags the level-0 piece along row 0 to its goal and runs two seconds of frames, enough
        // for the win to be reached.
        host.drag(0, 0, 0, 1, 0, 2);
        host.run(2);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Exactly one interstitial is expected for one win.
        assertEquals(1, interstitial.shown);
        host.tap(level.winScene.getWidget("default", "menuButton"));
        assertEquals(View.GONE, banner.getVisibility());
        host.waitFor(MainMenuScreen.class);
    }
}
