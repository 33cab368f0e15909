/*
 * Runs the game as one activity that is also the OpenGL renderer. onCreate counts the level
 * assets, creates the platform services, picks the first screen by whether Google Play services
 * respond, and sets up banner and interstitial ads. A new screen is queued by setNextScreen and
 * swapped in on the GL thread only once the current screen reports finished. Drawing, key, touch
 * and surface callbacks are synchronized on the activity, so a screen swap never interleaves with
 * input handling. onSurfaceCreated reloads the shared textures on every new context and builds the
 * shared meshes once.
 */
package com.pelnetra.cubloid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.pelnetra.cubloid.game.character.PathWalker;
import com.pelnetra.cubloid.screen.Level;
import com.pelnetra.cubloid.screen.MainMenuScreen;
import com.pelnetra.cubloid.level.ServicesLevel;
import com.pelnetra.cubloid.level.ServicesUnavailableLevel;
import com.pelnetra.cubloid.platform.CloudSaveClient;
import com.pelnetra.cubloid.platform.GameProgress;
import com.pelnetra.cubloid.platform.GeometryBuffers;
import com.pelnetra.cubloid.platform.SettingsStore;
import com.pelnetra.cubloid.platform.SoundManager;
import com.pelnetra.cubloid.platform.Vec3;
import com.pelnetra.cubloid.render.GridBackground;
import com.pelnetra.cubloid.render.Skin;
import com.pelnetra.cubloid.render.VertexBatch;
import com.pelnetra.cubloid.render.mesh.CubeModel;
import com.pelnetra.cubloid.tile.Tile;
import com.pelnetra.cubloid.font.BitmapFont;
import com.pelnetra.cubloid.render.texture.AppState;
import com.pelnetra.cubloid.render.texture.TextureAtlas;
import com.pelnetra.cubloid.ui.Screen;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Cubloid extends Activity implements GLSurfaceView.Renderer {
    /**
     * The screen that draws and receives input; after onCreate it is replaced only in onDrawFrame.
     */
    private Level currentScreen;
    /**
     * Set by setNextScreen and cleared once swapped in; null means no transition is waiting.
     */
    private Level pendingScreen;
    /**
     * Nanosecond time of the previous frame, reset in onStart so the time spent stopped is not
     * counted as frame time.
     */
    private long lastFrameTime;

    private GLSurfaceView glView;
    private FrameLayout frameLayout;

    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    /**
     * Requests a fresh interstitial; called from onCreate, from the interstitial's listener and
     * from showInterstitial.
     */
    private void loadInterstitial() {
        interstitialAd.loadAd(buildAdRequest());
    }
    private final AdRequest buildAdRequest() {
        return new AdRequest.Builder().a();
    }



    /**
     * Shared backdrop, pointed at each screen when it becomes current or when the surface changes
     * size.
     */
    public final GridBackground background = new GridBackground();

    private Skin skin;
    public Skin getSkin() { return skin; }
    /**
     * Stores the skin and applies it to this activity at once; a null skin throws on apply.
     */
    public void setSkin(Skin skin) {
        this.skin = skin;
        this.skin.apply(this);
    }
    /**
     * Lets the outgoing screen react first, then queues the new one; onDrawFrame swaps it in once
     * currentScreen.finished is true. A second call before the swap replaces the queued screen.
     */
    public void setNextScreen(Level screen) {
        currentScreen.onTransition(screen);
        pendingScreen = screen;
    }
    public void showBannerAd() { bannerAd.setVisibility(AdView.VISIBLE); bannerAd.bringToFront(); }
    public void showInterstitial() {
        if(interstitialAd.a()) {
            interstitialAd.c();
        } else if(!interstitialAd.b()) {
            loadInterstitial();
        }
    }
    public void hideBannerAd() { bannerAd.setVisibility(AdView.GONE); }

    /**
     * Each side in inches is pixels divided by that axis's dpi, and the diagonal is their
     * hypotenuse: 1080 px at 432 dpi is 2.5 in, 1920 px at 480 dpi is 4 in, giving about 4.72 in.
     */
    public float getScreenDiagonalInches() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2.0);

        double y = Math.pow(dm.heightPixels / dm.ydpi, 2.0);

        return (float) Math.sqrt(y + x);
    }


    /**
     * Surface size in pixels from the last onSurfaceChanged, zero before the first.
     * Screen.dispatchTouch uses it to scale touches.
     */
    private int resX;
    public int getSurfaceWidth() { return resX; }
    private int resY;
    public int getSurfaceHeight() { return resY; }


    /**
     * Platform services created in onCreate and reached by the screens through this activity.
     */
    public CloudSaveClient cloudSave;
    public GameProgress progress;
    public SettingsStore storage;
    public int levelCount;
    public SoundManager sound;


    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        cloudSave.onSignInResult(request, response, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        try {
            // For example, 25 level assets give 18 levels, and fewer than 9 give 0. If the asset
            // directory cannot be listed, the process exits with -2.
            // Round down to a multiple of 9
            levelCount = (getAssets().list("levels").length/9) * 9;
        } catch (IOException x) {
            System.exit(-2);
        }
        cloudSave = new CloudSaveClient(this);
        progress = new GameProgress(this);
        storage = new SettingsStore(this);
        sound = new SoundManager(this);


        Skin.load(getApplicationContext());

        setContentView(R.layout.cubloid);
        frameLayout = findViewById(R.id.frameLayout);

        // 0 means Google Play services are available
        if(com.google.android.gms.common.b.a().a(this) != 0) {
            currentScreen = new ServicesUnavailableLevel(this);
        } else {
            currentScreen = new ServicesLevel(this);
        }

        // The surface takes focus and renders through this activity's Renderer callbacks on the GL
        // thread.
        glView = findViewById(R.id.glSurfaceView);
        glView.setFocusableInTouchMode(true);
        glView.setRenderer(this);
        glView.requestFocus();

        MobileAds.initialize(getApplicationContext(), getString(R.string.app_ad_id));
        bannerAd = findViewById(R.id.bannerAd);
        // The banner's listener raises the banner above the GL surface in the frame layout.
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void a() {
                bannerAd.bringToFront();
            }
        });
        bannerAd.loadAd(buildAdRequest());
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void b() {
                loadInterstitial();
            }
        });
        loadInterstitial();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        sound.release();
        cloudSave.disconnect();
    }

    /**
     * Notifies Activity that the current frame buffer should be rendered.
     */
    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        // The queued screen is entered, with the outgoing screen passed in, and sized to the
        // current surface before it becomes current, so its first draw has the right size. Until
        // the outgoing screen reports finished, that screen keeps drawing.
        if(pendingScreen != null && currentScreen.finished) {
            pendingScreen.onEnter(gl, currentScreen);
            pendingScreen.resize(gl, resX, resY);

            currentScreen = pendingScreen;
            background.setLevel(currentScreen);
            pendingScreen = null;
        }

        final long now = System.nanoTime();
        // Delta in seconds, capped at 0.3 so a stall cannot make one frame jump far: a 50 ms frame
        // gives 0.05, and a 2 s stall gives 0.3.
        final float delta = (float)Math.min(0.3f, (now - lastFrameTime)/1000000000.0);
        currentScreen.draw(gl, delta);
        lastFrameTime = now;
    }


    @Override
    public synchronized boolean onKeyDown(int keyCode, KeyEvent e) {
        if(!currentScreen.onKey(keyCode, e)) {
            switch(keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    moveTaskToBack(true);
                    break;
            }
        }
        return false;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Reset before rendering resumes, so the first delta covers only the time since the
        // restart.
        lastFrameTime = System.nanoTime();

        glView.onResume();
        sound.resume();
    }
    @Override
    public void onStop() {
        super.onStop();

        // Pauses rendering and sound while the activity is not visible; onStart resumes both.
        glView.onPause();
        sound.pause();
    }


    @Override
    public synchronized void onSurfaceChanged(GL10 gl, int width, int height) {
        // Stores the size for the viewport, for screens entered later and for touch scaling, then
        // resizes the current screen and rebinds the background to it.
        resX = width;
        resY = height;

        gl.glViewport(0, 0, resX, resY);
        currentScreen.resize(gl, resX, resY);
        background.setLevel(currentScreen);
    }



    /**
     * Called whenever the {@link GLSurfaceView} is created, or recreated. (e.g. after losing
     * the rendering context).
     */
    @Override
    public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
        final Context context = getApplicationContext();

        // Shared GL resources are created on the first surface and only reloaded on later ones. A
        // new context loses its textures, but these static Java objects survive.
        if(BitmapFont.instance == null) {
            BitmapFont.instance = new BitmapFont(context, context.getResources().getXml(R.xml.vagrounded_light));
        } else {
            BitmapFont.instance.loadPages(context);
        }
        if(Screen.atlas == null) {
            Screen.atlas = new TextureAtlas(context, context.getResources().getXml(R.xml.gui), GL10.GL_LINEAR);
        } else {
            Screen.atlas.load(context);
        }
        // The shared models are built only alongside the first title texture, because the title
        // quad takes its aspect ratio from that texture's size.
        if(MainMenuScreen.titleTexture == null) {
            MainMenuScreen.titleTexture = new AppState(context, R.drawable.title, GL10.GL_LINEAR);
            buildModels();
        } else {
            MainMenuScreen.titleTexture.load(context);
        }

        // Fixed GL state used by every screen: depth test that also passes equal depths, alpha
        // blending, colour material, back-face culling and vertex arrays always enabled.
        gl.glClearDepthf(1.0f);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_COLOR_MATERIAL);
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glCullFace(GL10.GL_BACK);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        // The current screen reloads its own textures on each new surface.
        currentScreen.loadTextures(gl, config);
    }




    /**
     * Builds the shared models from VertexBatch. Back faces are culled, so each face is wound as
     * Tile.drawFaces winds its own: counter-clockwise seen from outside.
     */
    private static void buildModels() {
        // Walker body: a capped 2-wide box from y -1 to 1. Direction marker: a capped 0.6-wide box
        // from -1 to -0.7. Tile side: an open 2-wide band from -0.25 to 0.25.
        PathWalker.cubeModel = buildBox(1, -1, 1, true);
        PathWalker.Direction.model = buildBox(0.3f, -1, -0.7f, true);
        Tile.sideMesh = buildBox(1, -0.25f, 0.25f, false);

        // The top of a tile around the 1.2-wide centre square that each tile adds itself
        VertexBatch.reset(true);
        for (int side = 0; side < 4; side++) {
            // Each pass adds the trapezoid between the inner edge at x 0.6 and the tile edge at x
            // 1, at height 0.25 with an upward normal. Four turns of 90 degrees ring the centre
            // square.
            addFace(90 * side, 0, 1, 0, 0.6f, 0.25f, 0.6f, 1, 0.25f, 1, 1, 0.25f, -1, 0.6f, 0.25f, -0.6f);
        }
        Tile.topMesh = new CubeModel(false, false, true);
        Tile.topMesh.build();

        // The title, 20 units wide and facing the viewer
        final float halfHeight = 10f * MainMenuScreen.titleTexture.height / MainMenuScreen.titleTexture.width;
        VertexBatch.reset(true);
        VertexBatch.addQuad(GeometryBuffers.toFloatBuffer(-10, halfHeight, -10, -halfHeight, 10, -halfHeight, 10, halfHeight),
                new float[] {0, 0, 1, 1});
        MainMenuScreen.titleModel = new CubeModel(false, false, true);
        MainMenuScreen.titleModel.texture = MainMenuScreen.titleTexture;
        MainMenuScreen.titleModel.build();
    }

    /**
     * A lit box on a square of the given half side, from bottom to top, with or without its top
     * and bottom faces.
     */
    private static CubeModel buildBox(float half, float bottom, float top, boolean caps) {
        VertexBatch.reset(true);
        for (int side = 0; side < 4; side++) {
            // The wall at x = half, from top down to bottom, is turned by 0, 90, 180 and 270
            // degrees to make four walls, each with its outward normal turned the same way.
            addFace(90 * side, 1, 0, 0, half, top, half, half, bottom, half, half, bottom, -half, half, top, -half);
        }
        if (caps) {
            addFace(0, 0, 1, 0, -half, top, -half, -half, top, half, half, top, half, half, top, -half);
            addFace(0, 0, -1, 0, -half, bottom, half, -half, bottom, -half, half, bottom, -half, half, bottom, half);
        }
        final CubeModel box = new CubeModel(true, false, true);
        box.build();
        return box;
    }

    /**
     * Adds the face a, b, c, d with its normal, both turned about y by the angle, as the triangles
     * a, b, c and c, d, a.
     */
    private static void addFace(float angle, float nx, float ny, float nz, float... corners) {
        // The normal is set once for all six vertices. corners must hold at least 12 floats, x, y
        // and z for each of four corners.
        final Vec3 normal = new Vec3(nx, ny, nz);
        normal.rotateY(angle);
        VertexBatch.setNormal(normal);
        for (int corner : new int[] {0, 1, 2, 2, 3, 0}) {
            // A new Vec3 per vertex, because rotateY changes the vector it is called on.
            final Vec3 v = new Vec3(corners[3 * corner], corners[3 * corner + 1], corners[3 * corner + 2]);
            v.rotateY(angle);
            VertexBatch.addVertex(v);
        }
    }

    @Override
    public synchronized boolean onTouchEvent(MotionEvent e) {
        currentScreen.handleTouch(e);
        return true;
    }
}
