/*
 * Plays the platform's part around one Cubloid activity and one GL instance. The constructor
 * builds and starts the activity and sends the surface callbacks. frame sleeps, draws one frame
 * and drains the main looper. The input helpers turn cells and widgets into pixel touches. Tests
 * usually start with atMenu, open a level, then drag or tap and run frames for some seconds of
 * real time.
 */
package com.pelnetra.cubloid.board;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.pelnetra.cubloid.Cubloid;
import com.pelnetra.cubloid.platform.Vec3;
import com.pelnetra.cubloid.screen.Level;
import com.pelnetra.cubloid.screen.MainMenuScreen;
import com.pelnetra.cubloid.ui.Screen;
import com.pelnetra.cubloid.ui.Widget;

import com.google.android.gms.games.b_2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;

import javax.microedition.khronos.opengles.GL11;

import standin.DeviceGL;

/**
 * Plays Android's part for Cubloid under Robolectric: builds the activity through its lifecycle,
 * calls its renderer as the GL thread would, with the GL stand-in, and delivers touches and keys.
 */
public final class GameHost {
    /** Real time between frames, since Cubloid's frame timer reads System.nanoTime. */
    public static final long FRAME_MILLIS = 16;

    public final ActivityController<Cubloid> controller;
    public final Cubloid cubloid;
    /**
     * Every renderer call gets this instance, so all frames draw into the same GL.
     */
    public final GL11 gl = DeviceGL.create();
    public final int width, height;

    public GameHost(int width, int height) {
        // The host knows the game's media, so that MediaPlayer.create gives a player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        this.width = width;
        this.height = height;
        // Play services' memory lasts as long as the process, which a host stands for.
        b_2.s.saved.clear();
        b_2.g.unlocked.clear();
        // setup runs the activity through create, start and resume before any surface exists.
        controller = Robolectric.buildActivity(Cubloid.class).setup();
        cubloid = controller.get();
        // Surface creation and then the surface size are sent once, before the first frame.
        cubloid.onSurfaceCreated(gl, null);
        cubloid.onSurfaceChanged(gl, width, height);
    }

    public Level screen() {
        // Reads the private field on every call, so a screen swap shows up at once.
        return (Level) field(cubloid, "currentScreen");
    }

    /** A field of the game's that it keeps to itself, as the tests look into it. */
    public static Object field(Object owner, String name) {
        // Walks from the runtime class up through the superclasses, so fields declared in a parent
        // are found; the declaration nearest the runtime class wins.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                final Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** A widget of a screen's own ui. */
    public static Widget widget(Level screen, String layer, String name) {
        return ((Screen) field(screen, "ui")).getWidget(layer, name);
    }

    public void frame() {
        try {
            Thread.sleep(FRAME_MILLIS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it.
            Thread.currentThread().interrupt();
        }
        cubloid.onDrawFrame(gl);
        // Runs everything posted to the main looper during the frame, so the test sees its effects
        // before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void run(float seconds) {
        // Counts real time rather than frames, so the number of frames drawn depends on machine
        // speed.
        for (long end = System.nanoTime() + (long) (seconds * 1e9); System.nanoTime() < end; ) {
            frame();
        }
    }

    /** Draws frames until another screen, of the type, is current, then half a second more. */
    public <T extends Level> T waitFor(Class<T> type) {
        // Compared by identity with the screen current at the call, so a new instance is required
        // even when one of the type is already shown.
        final Level before = screen();
        for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end; ) {
            frame();
            if (screen() != before && type.isInstance(screen())) {
                run(0.5f);
                return type.cast(screen());
            }
        }
        // After ten seconds without the change, the test fails and names the screen that is still
        // current.
        fail("no new " + type.getSimpleName() + " but " + screen().getClass().getSimpleName());
        return null;
    }

    /**
     * Starts the game as a first start does, signing in to the cloud save stand-in, or, given
     * scores (one a line), on a local save holding them; then waits for the main menu.
     */
    public static GameHost atMenu(String... localScores) throws IOException {
        if (localScores.length > 0) {
            // With the connect setting off, the start reads the local save instead of signing in.
            RuntimeEnvironment.getApplication().getSharedPreferences("Cubloid", Context.MODE_PRIVATE).edit()
                    .putBoolean("connect", false).commit();
            save(localScores);
        }
        // A 1080 by 1920 surface gives a view size of 0.5625 by 1.
        final GameHost host = new GameHost(1080, 1920);
        host.waitFor(MainMenuScreen.class);
        return host;
    }

    /** Writes the local save file with the scores, one a line, before a start. */
    public static void save(String... scores) throws IOException {
        try (OutputStream file = RuntimeEnvironment.getApplication().openFileOutput("cubloid_progress.svd", Context.MODE_PRIVATE)) {
            // Scores are joined with newlines and no trailing newline; getBytes uses the
            // platform's default charset.
            file.write(String.join("\n", scores).getBytes());
        }
    }

    /** Opens a level as the set screen's thumbnails do, and waits for it. */
    public LevelScreen open(int level) throws IOException {
        // The level is only queued as the next screen; waitFor then draws frames until Cubloid has
        // swapped it in.
        cubloid.setNextScreen(new LevelScreen(cubloid, level));
        return waitFor(LevelScreen.class);
    }

    public void touch(int action, float x, float y) {
        final long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the last argument is the meta state, 0 for no
        // modifier keys.
        final MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        cubloid.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Presses and releases at a point of the surface, then draws a frame. */
    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        frame();
    }

    /** Taps the centre of a widget laid out in view units. */
    public void tap(Widget widget) {
        // Scales view units to pixels by surface size over view size: a centre at (0.28125, 0.5)
        // in a 0.5625 by 1 view on 1080 by 1920 lands at (540, 960).
        tap(widget.getCenterX() / screen().viewWidth * width, widget.getCenterY() / screen().viewHeight * height);
    }

    public void key(int keyCode) {
        cubloid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        cubloid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        frame();
    }

    /**
     * Where the touch controller reads a board cell, in surface pixels: the middle of the cell, or
     * with the piece flag, the top of a piece standing on it, which no piece in front hides.
     */
    public float[] cell(int row, int col, boolean piece) {
        final Board board = ((LevelScreen) screen()).board;
        // Cell centres are two units apart around the origin: on a 3-row board, rows 0, 1 and 2
        // give x of -2, 0 and 2, and columns map to z the same way.
        final Vec3 p = new Vec3(2 * row + 1 - board.rows, piece ? 2.4f : 0.5f, 2 * col + 1 - board.cols);
        // Turns by the board's current rotation first, then tilts by the isometric angle.
        p.rotateY(board.rotation);
        p.rotateX(Board.ISO_ANGLE);
        // Screen y grows downwards, so the rotated height is subtracted from the view's vertical
        // middle plus the pan.
        final float y = board.viewHeight / 2 + board.panY - p.y + (float) Math.cos(Math.toRadians(Board.ISO_ANGLE)) * 1.25f;
        // x is offset from the board's centre, then both axes are scaled from view units to
        // pixels.
        return new float[] {(board.centerX() + p.x) / board.viewWidth * width, y / board.viewHeight * height};
    }

    /** Drags a path over board cells, given as row, column pairs, starting on a piece. */
    public void drag(int... cells) {
        for (int i = 0; i < cells.length; i += 2) {
            // The first pair is pressed at a piece's top; the rest are moved through at cell
            // centres.
            final float[] at = cell(cells[i], cells[i + 1], i == 0);
            touch(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, at[0], at[1]);
        }
        // The release is at the middle of the last cell, not at piece height.
        final float[] end = cell(cells[cells.length - 2], cells[cells.length - 1], false);
        touch(MotionEvent.ACTION_UP, end[0], end[1]);
    }
}
