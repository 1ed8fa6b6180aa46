/*
 * Hosts the emulator on an Android SurfaceView. A draw thread created for each surface owns an EGL
 * context, steps the native core and renders frames through FbaEmu, while calls from the UI side
 * mostly set fields that this thread reads. surfaceCreated starts the threads and surfaceDestroyed
 * joins them; onClose joins them too, then unloads the ROM and shuts the core down. Load, save and
 * screenshot requests are queued in pendingStateAction and statePath and are carried out by
 * runFrame, stepEmulator or the run loop rather than by the caller. setViewport and updateViewRect
 * compute the same picture shape for each screenMode, one as a GL projection and one as a pixel
 * rectangle.
 */
package com.alnofen.fba;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLU;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import emu.util.timing.FrameTimer;

import com.alnofen.emu.AppConfig;
import com.alnofen.emu.ConfigWriter;
import com.alnofen.emu.SaveStateMenu;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class FbaGLSurface extends SurfaceView implements EmulatorController, SurfaceHolder.Callback, Runnable {
    /**
     * Pixel rectangle the picture occupies inside the view, rebuilt by updateViewRect whenever the
     * view size or the settings change.
     */
    private Rect displayRect;
    FbaActivity mainActivity;
    /**
     * These handles are created by initEgl and destroyed by releaseEgl, both on the draw thread,
     * which is the thread the context is made current on, so GL calls through gl belong on that
     * thread.
     */
    EGL10 egl = null;
    EGLSurface eglSurface = null;
    EGLDisplay eglDisplay = null;
    EGLContext eglContext = null;
    GL10 gl = null;
    int viewWidth = 0;
    int viewHeight = 0;
    /**
     * Default of 320x240 until loadRom or resumeLastGame reads the core's real size; setViewport
     * and updateViewRect divide by these values.
     */
    private int videoWidth = 320;
    private int videoHeight = 240;
    /**
     * paused and running are volatile because calls from the UI thread change them while the draw
     * thread and the second thread read them on each loop pass.
     */
    private volatile boolean paused = true;
    private boolean romLoaded = false;
    volatile boolean running = false;
    private boolean busy = false;
    private Thread drawThread = null;
    private Thread auxThread = null;
    FrameTimer frameTimer = new FrameTimer();
    private long lastFrameTime = 0;
    private int pendingAction = 0;
    // 1 = load state, 2 = save state, 3 = take screenshot
    int pendingStateAction = 0;
    /**
     * Target file for a queued load or save; a second request made before the frame loop handles
     * the first one replaces it.
     */
    String statePath;
    /**
     * Frames run only while this is 2; see setInputMode.
     */
    private int emuState = 0;
    /**
     * Set from other threads and cleared by renderFrame, so projection changes are applied on the
     * draw thread, where the GL context is current.
     */
    private boolean viewportDirty = false;
    int speed = 0;
    /**
     * Monitor that stepEmulator notifies while idle and that onClose notifies before joining the
     * threads.
     */
    final Object frameLock = new Object();

    public FbaGLSurface(Context context) {
        super(context);
        this.mainActivity = (FbaActivity) context;
        initSurface();
    }

    /**
     * Unlike the one-argument constructor, this one leaves registering the holder callback and
     * initialising the core to an explicit initSurface call.
     */
    public FbaGLSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mainActivity = (FbaActivity) context;
    }

    @Override // android.view.SurfaceHolder.Callback
    public void surfaceCreated(SurfaceHolder holder) {
        // If no ROM is loaded and an earlier surfaceDestroyed cleared running, the new draw thread
        // leaves its loop straight away and releases EGL.
        if (this.romLoaded) {
            this.running = true;
        }
        // With multiThread set, a GameThread is started with this view beside the draw thread, and
        // run() then only renders instead of calling coreLoop.
        if (AppConfig.multiThread) {
            this.auxThread = new GameThread(this);
            this.auxThread.start();
        }
        this.drawThread = new Thread(this);
        this.drawThread.start();
        AppConfig.log("surfaceCreated()...");
    }

    @Override // android.view.SurfaceHolder.Callback
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        // The new size is applied by the draw thread on its next renderFrame; Android calls
        // surfaceChanged at least once after surfaceCreated, so each new surface gets its viewport
        // set.
        this.viewportDirty = true;
        AppConfig.log("surfaceChanged()...");
    }

    @Override // android.view.SurfaceHolder.Callback
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.running = false;
        // The old threads end before the surface goes, so none draws on it or runs beside the
        // threads that surfaceCreated starts next.
        try {
            if (this.drawThread != null) {
                this.drawThread.join();
            }
            if (this.auxThread != null) {
                this.auxThread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        AppConfig.log("surfaceDestroyed()...");
    }

    public void initSurface() {
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
        // multiThread has to be set before initEmu, which passes it to FbaEmu.init; a threadCount
        // of one or less selects single-threaded mode.
        if (AppConfig.threadCount > 1) {
            AppConfig.multiThread = true;
        } else {
            AppConfig.multiThread = false;
        }
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        initEmu();
        this.lastFrameTime = 0L;
        this.pendingAction = 0;
        AppConfig.log("surface Initialise");
    }

    public int initEmu() {
        int filter_value = 0;
        // init gets 1 in multithreaded mode and 0 otherwise; run() calls it again on the draw
        // thread once the EGL context is current.
        int ret = FbaEmu.init(AppConfig.multiThread ? 1 : 0);
        if (AppConfig.renderQuality) {
            FbaEmu.setGLQuality(1);
        } else {
            FbaEmu.setGLQuality(0);
        }
        if (AppConfig.filterMode != 0) {
            filter_value = 2;
        }
        FbaEmu.setFilter(AppConfig.filterMode, filter_value);
        // Leaves the core running but paused; setPaused cannot clear paused until a ROM is loaded.
        this.running = true;
        this.paused = true;
        AppConfig.log("emu_init():" + ret);
        return ret;
    }

    /**
     * Clears running before deinit; onClose calls this only after joining the threads, so no frame
     * reaches the core after it has been shut down.
     */
    public int destroyEmu() {
        this.running = false;
        this.paused = true;
        int ret = FbaEmu.deinit();
        AppConfig.log("emu_exit()" + ret);
        return ret;
    }

    public int unloadRomAndReset() {
        int ret = 0;
        // The native unload runs only when a ROM is loaded, and 0 is returned otherwise;
        // currentRom is cleared in both cases.
        if (this.romLoaded) {
            this.romLoaded = false;
            this.paused = true;
            ret = FbaEmu.unloadRom();
            AppConfig.log("emu_unload" + ret);
        }
        AppConfig.currentRom = "";
        return ret;
    }

    @Override // com.alnofen.fba.EmulatorController
    public int loadRom(String romPath) {
        // Unloading first keeps at most one ROM loaded; if the new load fails, romLoaded stays
        // false, currentRom stays empty and the non-zero code is returned.
        unloadRomAndReset();
        int ret = FbaEmu.loadRom(romPath);
        if (ret == 0) {
            if (AppConfig.enableAudio) {
                FbaEmu.setSoundEnable(1);
            } else {
                FbaEmu.setSoundEnable(0);
            }
            // The video size is read only after a successful load, and setting viewportDirty makes
            // the next rendered frame rebuild the projection for it.
            this.videoWidth = FbaEmu.getVideoWidth();
            this.videoHeight = FbaEmu.getVideoHeight();
            Log.d("debug", "video size:" + this.videoWidth + " " + this.videoHeight);
            this.romLoaded = true;
            this.running = true;
            AppConfig.currentRom = romPath;
            ConfigWriter.romInfo = FbaEmu.getRomInfo("", 0);
            this.viewportDirty = true;
            AppConfig.log("emuLoadrom:" + romPath + ret);
        }
        return ret;
    }

    @Override // com.alnofen.fba.EmulatorController
    public void applySettings() {
        // Sound is switched only when a ROM is loaded; the view rectangle and the viewport are
        // recomputed either way.
        if (this.romLoaded) {
            if (AppConfig.enableAudio) {
                FbaEmu.setSoundEnable(1);
            } else {
                FbaEmu.setSoundEnable(0);
            }
        }
        updateViewRect();
        this.pendingAction = 4;
        this.viewportDirty = true;
    }

    @Override // com.alnofen.fba.EmulatorController
    public void onClose() {
        AppConfig.log("onClose");
        // Wakes every thread blocked on frameLock before the joins, since a thread still waiting
        // there would keep join from returning.
        synchronized (this.frameLock) {
            this.frameLock.notifyAll();
        }
        this.busy = false;
        setPaused(true);
        this.running = false;
        // The threads are joined before unloadRomAndReset and destroyEmu, so no frame runs on a
        // ROM or core being torn down; both fields are then nulled so a later surfaceDestroyed
        // does not join them again.
        try {
            if (this.drawThread != null) {
                this.drawThread.join();
            }
            if (this.auxThread != null) {
                this.auxThread.join();
            }
            this.auxThread = null;
            this.drawThread = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        unloadRomAndReset();
        destroyEmu();
    }

    @Override // com.alnofen.fba.EmulatorController
    public boolean queueSaveState(String statePath) {
        AppConfig.log("GameSaveState:" + statePath);
        this.busy = false;
        // Only records the request: the next active frame in runFrame or stepEmulator writes the
        // state and a thumbnail, so nothing is saved while paused. Always returns true.
        this.pendingStateAction = 2;
        this.statePath = statePath;
        return true;
    }

    public int saveBitmap(Bitmap bmp, String filename, int Width, int Height) {
        // createNewFile returns false rather than failing when the file exists, and the stream
        // below then overwrites that file.
        File fsave = new File(filename);
        try {
            fsave.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        try {
            FileOutputStream usave = new FileOutputStream(fsave);
            Bitmap tmp = bmp;
            // Scaling needs both sizes positive; passing 0 and 0, as the screenshot path does,
            // keeps the bitmap's own size.
            if (Width > 0 && Height > 0) {
                tmp = Bitmap.createScaledBitmap(bmp, Width, Height, true);
            }
            // PNG is lossless, so the quality value of 100 does not change the output.
            tmp.compress(Bitmap.CompressFormat.PNG, 100, usave);
            try {
                usave.flush();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            try {
                // Returns 0 only once close succeeds; a failed flush is just printed.
                usave.close();
                return 0;
            } catch (IOException e3) {
                e3.printStackTrace();
                return -1;
            }
        } catch (FileNotFoundException e4) {
            e4.printStackTrace();
            return -1;
        }
    }

    @Override // com.alnofen.fba.EmulatorController
    public boolean queueLoadState(String statePath) {
        AppConfig.log("GameLoadState:" + statePath);
        this.busy = false;
        // As with queueSaveState, the load happens on the next active frame and not in this call.
        this.pendingStateAction = 1;
        this.statePath = statePath;
        return true;
    }

    @Override // com.alnofen.fba.EmulatorController
    public int loadState(String statePath) {
        // Runs synchronously on the caller's thread, unlike queueLoadState, and returns the core's
        // code directly.
        int ret = FbaEmu.loadState(statePath);
        AppConfig.log("emu_loadstate:" + ret);
        return ret;
    }

    @Override // com.alnofen.fba.EmulatorController
    public void restart() {
        AppConfig.log("onRestart");
        this.busy = false;
        setPaused(true);
        // Java evaluates the argument before loadRom runs, so currentRom is read before the
        // unload clears it. If the load fails, romLoaded stays false and the setPaused(false)
        // below has no effect.
        loadRom(AppConfig.currentRom);
        setPaused(false);
    }

    @Override // com.alnofen.fba.EmulatorController
    public void takeScreenshot() {
        // Handled by run() at the end of its next loop pass, whether or not the game is paused or
        // a ROM is loaded.
        this.pendingStateAction = 3;
    }

    @Override // com.alnofen.fba.EmulatorController
    public void setInputMode(int mode) {
        this.emuState = mode;
        if (this.emuState == 2) {
            // Entering mode 2 passes controlDevice and controlPort, both set to 1 in FbaEmu's
            // static block.
            FbaEmu.setControl(FbaEmu.controlDevice, FbaEmu.controlPort);
        }
    }

    @Override // com.alnofen.fba.EmulatorController
    public int resumeLastGame() {
        // Marks a ROM as loaded without calling loadRom, takes the video size from the core as it
        // stands, and always returns 0.
        this.videoWidth = FbaEmu.getVideoWidth();
        this.videoHeight = FbaEmu.getVideoHeight();
        AppConfig.log("video size:" + this.videoWidth + " " + this.videoHeight);
        this.romLoaded = true;
        this.running = true;
        AppConfig.log("emuResumeLast");
        return 0;
    }

    @Override // com.alnofen.fba.EmulatorController
    public void setPaused(boolean p) {
        // Ignored when no ROM is loaded, so setPaused(false) before a successful loadRom leaves
        // the game paused.
        if (this.romLoaded && !this.busy) {
            this.paused = p;
            AppConfig.log("emuSetPause:" + this.paused);
        }
    }

    @Override // com.alnofen.fba.EmulatorController
    public boolean isPaused() {
        return this.paused;
    }

    @Override // com.alnofen.fba.EmulatorController
    public void setSpeedMode(int mode) {
        this.speed = mode;
    }

    @Override // com.alnofen.fba.EmulatorController
    public void saveStateFromUi() {
        AppConfig.log("onSaveState");
        this.busy = false;
        // Pausing before the dialog stops frames from running, and any save or load queued while
        // paused waits until the game is unpaused.
        setPaused(true);
        SaveStateMenu stateMenu = new SaveStateMenu(this.mainActivity, AppConfig.currentRom);
        stateMenu.setCallback(this);
        stateMenu.showSaveDialog();
    }

    @Override // com.alnofen.fba.EmulatorController
    public void loadStateFromUi() {
        AppConfig.log("onLoadState");
        this.busy = false;
        setPaused(true);
        SaveStateMenu stateMenu = new SaveStateMenu(this.mainActivity, AppConfig.currentRom);
        stateMenu.setCallback(this);
        stateMenu.showLoadDialog();
    }

    /**
     * Single-threaded frame step run by the draw thread. While frames are allowed it applies a
     * queued load or save, advances the core by one step, and renders and swaps only when coreLoop
     * returns 1; otherwise it renders, swaps and sleeps 20 ms, so the idle loop runs about fifty
     * times a second.
     */
    void runFrame(GL10 gl) {
        if (this.romLoaded && this.emuState == 2 && !this.paused) {
            // Input is refreshed before any state action and before coreLoop, so the stepped frame
            // sees the current keys.
            this.mainActivity.computeKeyState();
            if (this.pendingStateAction == 1) {
                FbaEmu.loadState(this.statePath);
                this.pendingStateAction = 0;
            } else if (this.pendingStateAction == 2) {
                // The state is written first, then the current frame is read into an RGB_565
                // bitmap of video size and stored, scaled to 320x180, next to it as statePath plus
                // .png.
                FbaEmu.saveState(this.statePath);
                Bitmap bmp = Bitmap.createBitmap(this.videoWidth, this.videoHeight, Bitmap.Config.RGB_565);
                FbaEmu.drawBmp(bmp);
                saveBitmap(bmp, this.statePath + ".png", 320, 180);
                bmp.recycle();
                this.pendingStateAction = 0;
            }
            int FrameNum = FbaEmu.coreLoop(1);
            if (FrameNum == 1) {
                renderFrame(gl, false);
                this.egl.eglSwapBuffers(this.eglDisplay, this.eglSurface);
            }
        } else {
            // Called even when idle so that a pending viewport change is still applied;
            // renderFrame draws nothing in this case.
            renderFrame(gl, false);
            this.egl.eglSwapBuffers(this.eglDisplay, this.eglSurface);
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Steps the core like runFrame but never renders or swaps; when frames are not allowed it
     * sleeps 20 ms and then wakes one thread waiting on frameLock.
     */
    void stepEmulator() {
        if (this.romLoaded && this.emuState == 2 && !this.paused) {
            this.mainActivity.computeKeyState();
            if (this.pendingStateAction == 1) {
                FbaEmu.loadState(this.statePath);
                this.pendingStateAction = 0;
            } else if (this.pendingStateAction == 2) {
                FbaEmu.saveState(this.statePath);
                Bitmap bmp = Bitmap.createBitmap(this.videoWidth, this.videoHeight, Bitmap.Config.RGB_565);
                FbaEmu.drawBmp(bmp);
                saveBitmap(bmp, this.statePath + ".png", 320, 180);
                bmp.recycle();
                this.pendingStateAction = 0;
            }
            FbaEmu.coreLoop(1);
            return;
        }
        try {
            Thread.sleep(20L);
            synchronized (this.frameLock) {
                this.frameLock.notify();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a pending viewport first, then clears and draws only while frames are allowed; the
     * caller swaps the buffers.
     */
    private void renderFrame(GL10 gl, boolean isThread) {
        if (this.viewportDirty) {
            setViewport(gl);
            if (AppConfig.vpadAutoLayout) {
                this.mainActivity.refreshOnMainThread();
            }
            this.viewportDirty = false;
        }
        if (this.romLoaded && this.emuState == 2 && !this.paused) {
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
            FbaEmu.drawGL();
        }
    }

    @Override // java.lang.Runnable
    public void run() {
        // EGL comes first because gl is taken from the context it creates, and initGl and the
        // native init then run with that context current on this thread.
        initEgl();
        initGl(this.gl);
        FbaEmu.init(AppConfig.multiThread ? 1 : 0);
        AppConfig.log("drawThread start");
        while (this.running) {
            // In multithreaded mode this loop only renders, about every 10 ms plus render time,
            // and never calls coreLoop itself.
            if (AppConfig.multiThread) {
                renderFrame(this.gl, true);
                this.egl.eglSwapBuffers(this.eglDisplay, this.eglSurface);
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                runFrame(this.gl);
            }
            // Screenshots are taken on this thread after the frame step; if all 32 names are
            // taken, the request is dropped without writing a file.
            if (this.pendingStateAction == 3) {
                String path = getScreenShotPath();
                if (path != null) {
                    Bitmap bmp = Bitmap.createBitmap(this.videoWidth, this.videoHeight, Bitmap.Config.RGB_565);
                    FbaEmu.drawBmp(bmp);
                    saveBitmap(bmp, path, 0, 0);
                    bmp.recycle();
                }
                this.pendingStateAction = 0;
            }
        }
        AppConfig.log("drawThread end");
        // EGL is released on the same thread that created it, once the loop ends.
        releaseEgl();
    }

    /**
     * Returns the first free name of the form screenshotDir, then ROM base name, then _i.png, for
     * i from 0 to 31; for example it returns _2 when _0 and _1 exist, and null when all 32 exist.
     */
    String getScreenShotPath() {
        String basePath = AppConfig.getBaseName(AppConfig.currentRom);
        String path = null;
        int i = 0;
        while (true) {
            if (i >= 32) {
                break;
            }
            path = AppConfig.screenshotDir + basePath + "_" + i + ".png";
            File f = new File(path);
            if (!f.exists()) {
                break;
            }
            i++;
        }
        if (i >= 32) {
            return null;
        }
        AppConfig.log("picpath:" + path);
        return path;
    }

    /**
     * Reads one code from glGetError, logs it with the tag, and returns true when it is non-zero.
     */
    boolean checkGlError(GL10 gl, String tag) {
        int error = gl.glGetError();
        if (error != 0) {
            AppConfig.log("glerror:" + error + " at " + tag);
            return true;
        }
        return false;
    }

    /**
     * Logs the driver strings, then sets fixed state for 2D drawing: no dithering, depth test or
     * blending, flat shading, 2D textures on, and a square projection from -0.5 to 0.5 that
     * setViewport later replaces.
     */
    private void initGl(GL10 gl) {
        String vendor = gl.glGetString(GL10.GL_VENDOR);
        AppConfig.log(vendor);
        String version = gl.glGetString(GL10.GL_VERSION);
        AppConfig.log(version);
        String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
        AppConfig.log(extensions);
        gl.glDisable(GL10.GL_DITHER);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        checkGlError(gl, "1");
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        gl.glShadeModel(GL10.GL_FLAT);
        checkGlError(gl, "12");
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        checkGlError(gl, "13");
        gl.glDisable(GL10.GL_BLEND);
        checkGlError(gl, "2");
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluOrtho2D(gl, -0.5f, 0.5f, -0.5f, 0.5f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        checkGlError(gl, "3");
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Sets the projection window for screenMode. If the drawn picture spans -0.5 to 0.5, a wider
     * window shrinks it: mode 1 stretches it over the full view, mode 2 gives one view pixel per
     * video pixel, modes 3 and 4 give 3:4 and 4:3 shapes, and any other mode keeps the video's
     * aspect ratio.
     */
    public void setViewport(GL10 gl) {
        this.gl.glViewport(0, 0, this.viewWidth, this.viewHeight);
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        if (AppConfig.screenMode == 1) {
            GLU.gluOrtho2D(gl, -0.5f, 0.5f, -0.5f, 0.5f);
        } else if (AppConfig.screenMode == 2) {
            // Example: a 1280-wide view and a 320-wide video give x from -2 to 2, so a unit span
            // covers 320 pixels.
            GLU.gluOrtho2D(gl, ((-0.5f) * this.viewWidth) / this.videoWidth, (0.5f * this.viewWidth) / this.videoWidth, ((-0.5f) * this.viewHeight) / this.videoHeight, (0.5f * this.viewHeight) / this.videoHeight);
        } else if (AppConfig.screenMode == 3) {
            if (AppConfig.landscape) {
                // The x range is 4*viewWidth/(3*viewHeight) wide, so a unit span is 3*viewHeight/4
                // pixels wide, the same width updateViewRect uses.
                GLU.gluOrtho2D(gl, ((-2.0f) * this.viewWidth) / (this.viewHeight * 3), (2.0f * this.viewWidth) / (this.viewHeight * 3), -0.5f, 0.5f);
            } else {
                GLU.gluOrtho2D(gl, -0.5f, 0.5f, ((-1.5f) * this.viewHeight) / (this.viewWidth * 4), (1.5f * this.viewHeight) / (this.viewWidth * 4));
            }
        } else if (AppConfig.screenMode == 4) {
            if (AppConfig.landscape) {
                // The x range is 3*viewWidth/(4*viewHeight) wide, so a unit span is 4*viewHeight/3
                // pixels wide.
                GLU.gluOrtho2D(gl, ((-1.5f) * this.viewWidth) / (this.viewHeight * 4), (1.5f * this.viewWidth) / (this.viewHeight * 4), -0.5f, 0.5f);
            } else {
                GLU.gluOrtho2D(gl, -0.5f, 0.5f, ((-2.0f) * this.viewHeight) / (this.viewWidth * 3), (2.0f * this.viewHeight) / (this.viewWidth * 3));
            }
        } else if (AppConfig.landscape) {
            // Compares aspect ratios with integer products: if the video is wider than the view,
            // the y range grows, otherwise the x range does. Example: 320x240 in 1280x720 gives
            // 230400 < 307200, so x runs from about -0.667 to 0.667 and the picture is 960 pixels
            // wide.
            if (this.videoWidth * this.viewHeight > this.videoHeight * this.viewWidth) {
                GLU.gluOrtho2D(gl, -0.5f, 0.5f, ((((-0.5f) * this.videoWidth) * this.viewHeight) / (this.videoHeight * this.viewWidth)) / 1.0f, (((0.5f * this.videoWidth) * this.viewHeight) / (this.videoHeight * this.viewWidth)) / 1.0f);
            } else {
                GLU.gluOrtho2D(gl, ((((-0.5f) * this.videoHeight) * this.viewWidth) / (this.videoWidth * this.viewHeight)) / 1.0f, (((0.5f * this.videoHeight) * this.viewWidth) / (this.videoWidth * this.viewHeight)) / 1.0f, -0.5f, 0.5f);
            }
        } else {
            // Portrait always fills the width: 320x240 video in a 720x1280 view gives y from about
            // -1.185 to 1.185, a picture 540 pixels high.
            GLU.gluOrtho2D(gl, -0.5f, 0.5f, (((-0.5f) * this.videoWidth) * this.viewHeight) / (this.videoHeight * this.viewWidth), ((0.5f * this.videoWidth) * this.viewHeight) / (this.videoHeight * this.viewWidth));
        }
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    private boolean initEgl() {
        this.egl = (EGL10) EGLContext.getEGL();
        this.eglDisplay = this.egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        this.egl.eglInitialize(this.eglDisplay, version);
        // Asks for an RGB 565 colour buffer with no depth buffer and takes the first matching
        // config.
        int[] configAttribsFloat = {EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_NONE};
        EGLConfig[] eglConfigs = new EGLConfig[1];
        int[] eglConfigNum = new int[1];
        this.egl.eglChooseConfig(this.eglDisplay, configAttribsFloat, eglConfigs, 1, eglConfigNum);
        EGLConfig eglConfig = eglConfigs[0];
        this.eglContext = this.egl.eglCreateContext(this.eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, null);
        this.eglSurface = this.egl.eglCreateWindowSurface(this.eglDisplay, eglConfig, getHolder(), null);
        this.egl.eglMakeCurrent(this.eglDisplay, this.eglSurface, this.eglSurface, this.eglContext);
        this.gl = (GL10) this.eglContext.getGL();
        int error = this.egl.eglGetError();
        // EGL failures are only logged; initEgl always returns true and the draw thread carries
        // on.
        if (error != EGL10.EGL_SUCCESS) {
            AppConfig.log("egl error:" + error);
        }
        return true;
    }

    private void releaseEgl() {
        // Unbinds the context before destroying the surface and the context, then terminates the
        // display.
        this.egl.eglMakeCurrent(this.eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        this.egl.eglDestroySurface(this.eglDisplay, this.eglSurface);
        this.egl.eglDestroyContext(this.eglDisplay, this.eglContext);
        this.egl.eglTerminate(this.eglDisplay);
    }

    @Override // android.view.View
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.viewWidth = w;
        this.viewHeight = h;
        // Orientation follows the view's shape only when screenOrient is 0; a square view counts
        // as portrait, and any other screenOrient leaves landscape as it is.
        if (this.viewWidth > this.viewHeight) {
            if (AppConfig.screenOrient == 0) {
                AppConfig.landscape = true;
            }
        } else if (AppConfig.screenOrient == 0) {
            AppConfig.landscape = false;
        }
        updateViewRect();
        AppConfig.log("onSizeChanged()...");
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Uses the same shapes as setViewport. Example, default
     * landscape, 320x240 video in 1280x720: width 960, left 160, top 0. Integer division rounds
     * down, and a rectangle wider than the view gets a negative left.
     */
    private void updateViewRect() {
        if (AppConfig.landscape) {
            if (AppConfig.screenMode == 1) {
                this.displayRect = new Rect(0, 0, this.viewWidth, this.viewHeight);
                return;
            }
            if (AppConfig.screenMode == 2) {
                int width = this.videoWidth;
                int height = this.videoHeight;
                int left = (this.viewWidth - width) / 2;
                int top = (this.viewHeight - height) / 2;
                this.displayRect = new Rect(left, top, left + width, top + height);
                return;
            } else if (AppConfig.screenMode == 3) {
                int width2 = (this.viewHeight * 3) / 4;
                int height2 = this.viewHeight;
                int left2 = (this.viewWidth - width2) / 2;
                int top2 = (this.viewHeight - height2) / 2;
                this.displayRect = new Rect(left2, top2, left2 + width2, top2 + height2);
                return;
            } else if (AppConfig.screenMode == 4) {
                int width3 = (this.viewHeight * 4) / 3;
                int height3 = this.viewHeight;
                int left3 = (this.viewWidth - width3) / 2;
                int top3 = (this.viewHeight - height3) / 2;
                this.displayRect = new Rect(left3, top3, left3 + width3, top3 + height3);
                return;
            } else {
                int width4 = (this.viewHeight * this.videoWidth) / this.videoHeight;
                int height4 = this.viewHeight;
                int left4 = (this.viewWidth - width4) / 2;
                int top4 = (this.viewHeight - height4) / 2;
                this.displayRect = new Rect(left4, top4, left4 + width4, top4 + height4);
                return;
            }
        } else if (AppConfig.screenMode == 1) {
            this.displayRect = new Rect(0, 0, this.viewWidth, this.viewHeight);
        } else if (AppConfig.screenMode == 2) {
            int width5 = this.videoWidth;
            int height5 = this.videoHeight;
            int left5 = (this.viewWidth - width5) / 2;
            int top5 = (this.viewHeight - height5) / 2;
            this.displayRect = new Rect(left5, top5, left5 + width5, top5 + height5);
        } else if (AppConfig.screenMode == 3) {
            // Portrait mode 3 makes the height 4/3 of the width, so a 720x1280 view gives 960 and
            // a top of 160; a view shorter than that gives a negative top.
            int height6 = (this.viewWidth * 4) / 3;
            int width6 = this.viewWidth;
            int left6 = (this.viewWidth - width6) / 2;
            int top6 = (this.viewHeight - height6) / 2;
            this.displayRect = new Rect(left6, top6, left6 + width6, top6 + height6);
        } else if (AppConfig.screenMode == 4) {
            int height7 = (this.viewWidth * 3) / 4;
            int width7 = this.viewWidth;
            int left7 = (this.viewWidth - width7) / 2;
            int top7 = (this.viewHeight - height7) / 2;
            this.displayRect = new Rect(left7, top7, left7 + width7, top7 + height7);
        } else {
            // Default portrait: 320x240 video in a 720x1280 view gives a height of 540 and a top
            // of 370, matching setViewport.
            int height8 = (this.viewWidth * this.videoHeight) / this.videoWidth;
            int width8 = this.viewWidth;
            int left8 = (this.viewWidth - width8) / 2;
            int top8 = (this.viewHeight - height8) / 2;
            this.displayRect = new Rect(left8, top8, left8 + width8, top8 + height8);
        }
    }
}
