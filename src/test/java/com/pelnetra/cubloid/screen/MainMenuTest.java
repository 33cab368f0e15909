/*
 * Taps the main menu's buttons and sends the back key to each screen. It checks the intents
 * started through Robolectric's activity shadow and whether the dialog layers are shown. app
 * builds a minimal ResolveInfo, so the package manager shadow can report an activity that handles
 * a given intent. The rate test turns on checkActivities, which makes Robolectric reject an intent
 * that no activity resolves, so the menu has to start an intent that one of the registered
 * activities handles.
 */
package com.pelnetra.cubloid.screen;

import static com.pelnetra.cubloid.board.GameHost.field;
import static com.pelnetra.cubloid.board.GameHost.widget;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;

import com.pelnetra.cubloid.board.GameHost;
import com.pelnetra.cubloid.board.LevelScreen;
import com.pelnetra.cubloid.board.SetSelectScreen;
import com.pelnetra.cubloid.ui.Layer;
import com.pelnetra.cubloid.ui.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /**
     * Uses one name for both the package and the activity class.
     */
    private static ResolveInfo app(String name) {
        final ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = name;
        info.activityInfo.name = name;
        return info;
    }

    @Test
    public void rateOpensTheStoreAppOrElseTheStoreWebPage() throws Exception {
        final GameHost host = GameHost.atMenu();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        final Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.pelnetra.cubloid");
        final Uri store = Uri.parse("market://details?id=com.pelnetra.cubloid");
        // At first only the web page has a handler, so the tap opens it.
        shadowOf(host.cubloid.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), app("browser"));
        host.tap(widget(host.screen(), "default", "rateButton"));
        assertEquals(web, shadowOf(host.cubloid).getNextStartedActivity().getData());

        // Once the store link also resolves, the tap opens it instead of the web page.
        shadowOf(host.cubloid.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, store), app("store"));
        host.tap(widget(host.screen(), "default", "rateButton"));
        assertEquals(store, shadowOf(host.cubloid).getNextStartedActivity().getData());
    }

    @Test
    public void shareOffersTheTextThroughAChooser() throws Exception {
        final GameHost host = GameHost.atMenu();
        host.tap(widget(host.screen(), "default", "shareButton"));
        final Intent chooser = shadowOf(host.cubloid).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries a fixed title, and the send intent it wraps carries the share text
        // resource as plain text.
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(host.cubloid.getString(com.pelnetra.cubloid.R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backOpensTheExitDialogWhoseNoClosesItAndYesFinishes() throws Exception {
        final GameHost host = GameHost.atMenu();
        // The menu's ui field holds its layered Screen, read by reflection to get the exit layer.
        final Layer exit = ((Screen) field(host.screen(), "ui")).getLayer("exit");
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(exit.isEnabled());
        // No hides the layer without finishing the activity; back then shows it again, and yes
        // finishes.
        host.tap(widget(host.screen(), "exit", "noButton"));
        assertFalse(exit.isEnabled());
        assertFalse(host.cubloid.isFinishing());
        host.key(KeyEvent.KEYCODE_BACK);
        host.tap(widget(host.screen(), "exit", "yesButton"));
        assertTrue(host.cubloid.isFinishing());
    }

    @Test
    public void backOnTheOtherScreensDoesWhatEachScreenSays() throws Exception {
        // Built without atMenu, the game is still on its first screen, where back moves the task
        // to the background; the test then waits for the menu as usual.
        final GameHost host = new GameHost(1080, 1920);
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(shadowOf(host.cubloid).isTaskMovedToBack());
        host.waitFor(MainMenuScreen.class);

        host.tap(widget(host.screen(), "default", "playButton"));
        host.waitFor(SetSelectScreen.class);
        // Back on the level-select screen returns to the menu.
        host.key(KeyEvent.KEYCODE_BACK);
        host.waitFor(MainMenuScreen.class);

        final LevelScreen level = host.open(0);
        // In a level, back toggles the pause layer: the first press shows it and the second hides
        // it.
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(level.pauseScene.getLayer("pause").isEnabled());
        host.key(KeyEvent.KEYCODE_BACK);
        assertFalse(level.pauseScene.getLayer("pause").isEnabled());
        // After the three-cell win of level 0 and two seconds of play, back leaves the level for
        // the menu.
        host.drag(0, 0, 0, 1, 0, 2);
        host.run(2);
        host.key(KeyEvent.KEYCODE_BACK);
        host.waitFor(MainMenuScreen.class);
    }
}
