/*
 * Runs the game from the command line. It builds a GameHost of the requested size and draws frames
 * until the main menu shows. It then plays a script line by line, drawing a frame after each line
 * and printing every screen change. At the end it prints the current screen, with level index and
 * board state for a level, and whether the activity has finished.
 */
package com.pelnetra.cubloid;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.pelnetra.cubloid.board.GameHost;
import com.pelnetra.cubloid.board.LevelScreen;
import com.pelnetra.cubloid.screen.Level;
import com.pelnetra.cubloid.screen.MainMenuScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

/**
 * Starts the game with Robolectric as the Android host and the GL stand-in as the device's GL; not
 * part of the default test run (see the README). Settings: cubloid.script (a file of touch and key
 * events, played from the main menu on), cubloid.size (surface pixels, 1080x1920 by default) and cubloid.services (the Play
 * services availability code, 0 by default).
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {
    private GameHost host;
    /**
     * The screen last printed; report compares by identity, so a new instance of the same type is
     * printed too.
     */
    private Level shown;

    @Test
    public void play() throws Exception {
        // Set before the host is built, so the game sees the value at start-up.
        com.google.android.gms.common.b.status = Integer.getInteger("cubloid.services", 0);
        final String[] size = System.getProperty("cubloid.size", "1080x1920").split("x");
        host = new GameHost(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
        report();
        // The game runs until the first screen has given way to the main menu, where a script starts.
        for (int frame = 0; frame < 600 && !(shown instanceof MainMenuScreen); frame++) {
            frame();
        }
        final String script = System.getProperty("cubloid.script");
        // With no script property, only the start-up runs.
        final List<String> lines = script == null ? Collections.<String>emptyList() : Files.readAllLines(Paths.get(script));
        for (String line : lines) {
            // Splitting on runs of whitespace lets columns be aligned; a blank line yields one
            // empty word, which the default case skips.
            final String[] words = line.trim().split("\\s+");
            switch (words[0]) {
                case "down":
                case "move":
                case "up":
                    // Coordinates are surface pixels: "down 540 960" presses the middle of a 1080
                    // by 1920 surface.
                    final int action = words[0].equals("down") ? MotionEvent.ACTION_DOWN
                            : words[0].equals("move") ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
                    host.touch(action, Float.parseFloat(words[1]), Float.parseFloat(words[2]));
                    break;
                case "back":
                    host.key(KeyEvent.KEYCODE_BACK);
                    break;
                case "wait":
                    // Draws frames for the given seconds of real time, as the game's frame timer
                    // reads the clock rather than counting frames.
                    for (long end = System.nanoTime() + (long) (Double.parseDouble(words[1]) * 1e9); System.nanoTime() < end; ) {
                        frame();
                    }
                    break;
                default:
                    // Lines starting with # are comments; any other unknown first word aborts the
                    // run.
                    if (!words[0].isEmpty() && !words[0].startsWith("#")) {
                        throw new IllegalArgumentException("unknown script line: " + line);
                    }
            }
            // Once the activity is finishing, the rest of the script is skipped.
            if (host.cubloid.isFinishing()) {
                break;
            }
            frame();
        }
        System.out.println("current screen: " + describe(host.screen()));
        if (host.cubloid.isFinishing()) {
            System.out.println("the activity has finished");
        }
    }

    private void frame() {
        host.frame();
        report();
    }

    private void report() {
        // Printing only on change keeps the output to one line per screen swap.
        if (host.screen() != shown) {
            shown = host.screen();
            System.out.println("screen: " + shown.getClass().getSimpleName());
        }
    }

    private static String describe(Level screen) {
        // For a level, the board's index and state are added.
        if (screen instanceof LevelScreen) {
            final LevelScreen level = (LevelScreen) screen;
            return "LevelScreen, level " + level.board.levelIndex + ", " + level.board.getState();
        }
        return screen.getClass().getSimpleName();
    }
}
