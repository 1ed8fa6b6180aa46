/*
 * SurfaceView that drives the native FbaEmu core and paints its frames. surfaceCreated starts a
 * drawing thread on run(), plus a RenderThread given this view when AppConfig.multiThread is set;
 * in single-thread mode run() steps the core and draws through stepEmuWithDraw, otherwise it only
 * draws. The control methods set shared flags (paused, running, pendingAction, statePath) that the
 * loop threads read, so a queued load or save is only served on the next stepped frame. loadRom or
 * resumeLastGame must run before anything is drawn, because drawFrame returns early until
 * romLoaded is true.
 */
package com.alnofen.fba;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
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

public class FbaView extends SurfaceView implements EmulatorController, SurfaceHolder.Callback, Runnable {

	FbaActivity activity;
	SurfaceHolder holder = null;
    private Thread emuThread;
    private Thread drawThread;
    /**
     * The size stays 320x240 until a ROM reports its own.
     */
    private int videoWidth=320, videoHeight=240;
    private Paint paint;
    private Bitmap frameBitmap;
    private Rect drawRect;

    /**
     * Starts true and is written from the UI side while loop threads read it, hence volatile;
     * setPaused ignores changes until a ROM is loaded.
     */
    private volatile boolean paused = true;
    /**
     * Loop condition for run(); cleared by surfaceDestroyed, onClose and emuExit, and set by
     * initEmu, loadRom, resumeLastGame and, when a ROM is loaded, surfaceCreated.
     */
    volatile boolean running;
    
    private boolean romLoaded = false;	
    /**
     * Set by loadRom and consumed by the next drawFrame, so the layout follows a new video size.
     */
    private boolean needsRelayout;
    /**
     * setPaused is ignored while this is true; the state and close methods clear it before they
     * pause.
     */
    private boolean stateLocked = false;
	FrameTimer frameLock = new FrameTimer();
    private long lastFrameTime = 0;
    private int blackFrames = 0;
    int viewWidth,viewHeight;
	String statePath;
	/**
	 * Request code read by the loops: 1 loads statePath, 2 saves to statePath, 3 takes a
	 * screenshot, 0 means none; a new request overwrites one not yet served.
	 */
	int pendingAction = 0;
    /**
     * Frames are only stepped and copied from the core when this is 2.
     */
    private int inputMode = 0;
    int speedMode = 0;
    /**
     * Monitor notified by stepEmu while it idles and by onClose.
     */
    final Object frameSync = new Object();
    
    public FbaView(Context context) {    	
    	super(context);
    	// The context must be an FbaActivity or the cast throws; only this constructor runs
    	// setupView.
    	activity = (FbaActivity) context;
    	setupView();	 
    }
 
    public FbaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.activity = (FbaActivity) context;
    }
 
    private void drawFrame (boolean emulator){
       	
    	if (!romLoaded)
    		return;	// too early
    	
		// lockCanvas yields null while the surface is not available, and the frame is then
		// skipped.
		Canvas canvas = holder.lockCanvas();
    
    	if (canvas == null)
    		return;

    	// The layout is recomputed here on the drawing thread; the flag is cleared only after any
    	// vpad refresh has been queued.
    	if (needsRelayout) {
    		updateDrawRect();
    		if ( AppConfig.vpadAutoLayout ) {
    			activity.refreshOnMainThread();
    		}
    		needsRelayout = false;
    	}
	   	        	
    	// After applySettings(), four frames are cleared to black so pixels from an earlier layout outside
    	// drawRect are wiped.
    	if (blackFrames > 0) {
    		canvas.drawColor(Color.BLACK);
    		blackFrames --;
    	} 
    	
    	// Only when in input mode 2 and unpaused is the core's latest picture copied into
    	// frameBitmap; otherwise the canvas is blackened and the last copied frame is drawn over
    	// it again.
    	if (inputMode == 2 && !paused) {
			FbaEmu.drawBmp(frameBitmap);
    		
    	} 
    	else{
    		canvas.drawColor(Color.BLACK);
        }
    	
        canvas.drawBitmap(frameBitmap, null, drawRect, paint);    	
      	
    	holder.unlockCanvasAndPost(canvas);
    	
    }
    

    /**
     * Sets drawRect, where the video sits in the view, from AppConfig.landscape and screenMode: 1
     * fills the view, 2 keeps the native video size, 3 and 4 use fixed ratios, and any other value
     * keeps the video's aspect. Each rect is centred by halving the leftover space, so a picture
     * larger than the view is cropped evenly on both sides.
     */
    private void updateDrawRect() {
    	if (AppConfig.landscape) {
    		// landscape layout
    		if (AppConfig.screenMode == 1) {
    			// fill the view
        		drawRect = new Rect( 0, 0, viewWidth, viewHeight);
        	} else if (AppConfig.screenMode == 2) {
        		// original size
        		int dh = videoHeight;
        		int dw = videoWidth;
        		int l = (viewWidth - dw) / 2;
        		int t = (viewHeight - dh) /2;    		
        		// E.g. a 320x240 video in an 800x480 view gives l=240, t=120 and the rect
        		// (240,120,560,360).
        		drawRect = new Rect(l, t, l + dw, t + dh);
        	} else if (AppConfig.screenMode == 3)  {
        		// 3:4
        		int dh =  viewHeight;
        		// E.g. an 800x480 view gives dh=480, dw=360 and l=220, so the rect is
        		// (220,0,580,480).
        		int dw = dh * 3 / 4;
        		int l = (viewWidth - dw) / 2;
        		int t = (viewHeight - dh) /2;    		
        		drawRect = new Rect(l, t, l + dw, t + dh);	
        	} else if (AppConfig.screenMode == 4)  {
        		// 4:3
        		int dh =  viewHeight;
        		// E.g. an 800x480 view gives dw=640 and l=80, so the rect is (80,0,720,480).
        		int dw = dh * 4 / 3;
        		int l = (viewWidth - dw) / 2;
        		int t = (viewHeight - dh) /2;    		
        		drawRect = new Rect(l, t, l + dw, t + dh);	
        	} else {
        		// keep the video's aspect ratio
        		int widthProduct = videoWidth * viewHeight;
        		int heightProduct = videoHeight * viewWidth;

        		int dw, dh;
        		if (widthProduct > heightProduct) {
        			dw = viewWidth;
        			dh = dw * videoHeight / videoWidth;
        		} else {
        			dh = viewHeight;
        			dw = dh * videoWidth / videoHeight;
        		}
        		int l = (viewWidth - dw) / 2;
        		int t = (viewHeight - dh) /2;
        		drawRect = new Rect(l, t, l+dw, t+dh);
        	}
    	} else {
	    	// portrait layout
	    	if (AppConfig.screenMode == 1) {
	    		drawRect = new Rect(0, 0, viewWidth, viewHeight);
	    	} else if (AppConfig.screenMode == 2) {
	    		int dh = videoHeight;
	    		int dw = videoWidth;
	    		int l = (viewWidth - dw) / 2;
	    		int t = (viewHeight - dh) /2;
	    		drawRect = new Rect(l, t, l + dw, t + dh);
	    	} else if (AppConfig.screenMode == 3)  {
	    		// E.g. a 480x800 view gives dh=640 and t=80.
	    		int dh = viewWidth * 4 / 3;
	    		int dw = viewWidth;
	    		int l = (viewWidth - dw) / 2;
	    		int t = (viewHeight - dh) /2;
	    		drawRect = new Rect(l, t, l + dw, t + dh);
	    	} else if (AppConfig.screenMode == 4)  {
	    		// E.g. a 480x800 view gives dh=360 and t=220.
	    		int dh = viewWidth * 3 / 4;
	    		int dw = viewWidth;
	    		int l = (viewWidth - dw) / 2;
	    		int t = (viewHeight - dh) /2;    		
	    		drawRect = new Rect(l, t, l + dw, t + dh);	
	    	} else {
	    		// Portrait keeps the aspect by always filling the width: a 320x240 video in
	    		// 480x800 gives dh=360 and t=220.
	    		int dh = videoHeight * viewWidth / videoWidth;
	    		int dw = viewWidth;
	    		int l = (viewWidth - dw) / 2;
	    		int t = (viewHeight - dh) /2;
	    		drawRect = new Rect(l, t, l + dw, t + dh);
	    	}
    	}
    }
    
    @Override
	public int resumeLastGame() {
    	// Reattaches to the game the core already holds. An existing bitmap is reused as it is,
    	// and the method always returns 0.
    	videoWidth = FbaEmu.getVideoWidth();
		videoHeight = FbaEmu.getVideoHeight();
		
		AppConfig.log("video size:"+videoWidth+" "+videoHeight);
		
		if (frameBitmap == null)
			frameBitmap = Bitmap.createBitmap(videoWidth, videoHeight,
					Bitmap.Config.RGB_565);
		
		frameBitmap.eraseColor(Color.BLACK);
		romLoaded = true;
		running = true;
		AppConfig.log("emuResumeLast");
		return 0;
	}
	
	/**
	 * Writes bm as a PNG to filepath, scaled to x by y first when both are positive. Returns -1 if
	 * the file can't be created or opened or close fails, otherwise 0; a failed flush is only
	 * logged. An existing file is overwritten, since createNewFile then returns false and the
	 * stream truncates it.
	 */
	public int saveBitmap(Bitmap bm, String filepath,int x,int y)  
    {  
        File file = new File(filepath);  
  
        try {  
            file.createNewFile(); //创建图片文件  
        } catch (IOException e1) {  
            e1.printStackTrace();  
            return -1;  
        }  
  
        FileOutputStream fos = null;  
  
        try {  
            fos = new FileOutputStream(file);  
        } catch (FileNotFoundException e) {  
            e.printStackTrace();  
            return -1;  
        }  
        //缩放图片  
        if(x>0 && y>0){  
            Bitmap final_bm = Bitmap.createScaledBitmap(bm, x, y, true);  
            bm = final_bm;  
        }  
   
        bm.compress(Bitmap.CompressFormat.PNG, 100, fos); //压缩图片格式  
  
        try {  
            fos.flush();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
  
        try {  
            fos.close();  
        } catch (IOException e) {  
            e.printStackTrace();  
            return -1;  
        }  
        return 0;  
    }  
    
	@Override
	public int loadState(String path) {
		// Loads at once on the calling thread, unlike queueLoadState, and returns the core's
		// result code.
		int result = FbaEmu.loadState(path);
		AppConfig.log("emu_loadstate:"+result);
		return result;
	}
	
	@Override
	public void setSpeedMode(int mode) {
		speedMode = mode;
	}

	@Override
	public void setPaused(boolean paused) {
		if (romLoaded && !stateLocked) {
			this.paused = paused;
			AppConfig.log("emuSetPause:"+paused);
		}
	}

	@Override
	public boolean isPaused() {
		return paused;
	}
	
	@Override
	public int loadRom(String game) {
		// Unloading first pauses the core and clears AppConfig.currentRom. A nonzero core result
		// returns at once, with romLoaded left false.
		unloadRom();
		
		int result = FbaEmu.loadRom(game);
		
		if (result!=0){
			return result;
		}
		
		if (AppConfig.enableAudio)
			FbaEmu.setSoundEnable(1);
		else
			FbaEmu.setSoundEnable(0);
				
		videoWidth = FbaEmu.getVideoWidth();
		videoHeight = FbaEmu.getVideoHeight();
		
		AppConfig.log("video size:"+videoWidth+" "+videoHeight);
		
		// A ROM of another video size gets a frame of its own size.
		if (frameBitmap == null || frameBitmap.getWidth() != videoWidth || frameBitmap.getHeight() != videoHeight)
			frameBitmap = Bitmap.createBitmap(videoWidth, videoHeight,
					Bitmap.Config.RGB_565);
		
		frameBitmap.eraseColor(Color.BLACK);
		romLoaded = true;
		running = true;
		AppConfig.currentRom = game;
		// Records the ROM info for ConfigWriter, and the flag makes the next drawn frame lay out
		// for this video size.
		ConfigWriter.romInfo = FbaEmu.getRomInfo("", 0);
		needsRelayout = true;
		AppConfig.log("emuLoadrom:"+game+result);
		return result;
	}

	@Override
	public void takeScreenshot() {
		// Only records the request; run() writes the file after its next pass, to the first free
		// numbered name.
		pendingAction = 3; // screenshot
	}	
	
	@Override
	public void setInputMode(int mode) {
		inputMode = mode;
		if (mode == 2) {
			// Mode 2 also hands the stored control port and device to the core.
			FbaEmu.setControl(FbaEmu.controlPort, FbaEmu.controlDevice);
		}
	}		
	
	@Override
	public void applySettings() {
		// Audio is only pushed to the core when a ROM is loaded, while the layout is recomputed
		// either way.
		if(romLoaded){
			if (AppConfig.enableAudio)
				FbaEmu.setSoundEnable(1);
			else
				FbaEmu.setSoundEnable(0);
		}
		updateDrawRect();
		blackFrames = 4;
	}
	
	@Override
	public boolean queueLoadState(String game) {
		AppConfig.log("GameLoadState:"+game);
		stateLocked = false;
		// Served on the next stepped frame, which needs a loaded ROM, input mode 2 and no pause;
		// the method always returns true.
		pendingAction = 1;	//restore;
		statePath = game;
		return true;
	}
	
	@Override
	public void saveStateFromUi() {
		AppConfig.log("onSaveState");
		stateLocked = false;
		setPaused(true);		
		// This view is handed to the menu as its callback.
		SaveStateMenu popup = new SaveStateMenu(this.activity,AppConfig.currentRom);
		popup.setCallback(this);
		popup.showSaveDialog();
	}
	
	@Override
	public boolean queueSaveState(String game) {
		AppConfig.log("GameSaveState:"+game);
		stateLocked = false;
		// The save also writes frameBitmap next to the state file, as statePath plus ".png".
		pendingAction = 2;	//save;
		statePath = game;
		return true;
	}

	@Override
	public void loadStateFromUi(){
		AppConfig.log("onLoadState");
		stateLocked = false;
		setPaused(true);		
		SaveStateMenu popup = new SaveStateMenu(this.activity,AppConfig.currentRom);
		popup.setCallback(this);
		popup.showLoadDialog();
	}
	
	@Override
	public void restart() {
		AppConfig.log("onRestart");
		stateLocked = false;
		setPaused(true);
		// setPaused(false) only takes effect if the reload succeeded, because a failed load leaves
		// romLoaded false.
		loadRom(AppConfig.currentRom);
		setPaused(false);
	}	

	public void setupView() {

		holder = getHolder();	
		holder.setFormat(PixelFormat.RGB_565);
		holder.addCallback(this);	
		
		// Multi-thread mode is on whenever more than one thread is configured.
		if (AppConfig.threadCount > 1)
			AppConfig.multiThread = true;
		else
			AppConfig.multiThread = false;		
	
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
								
		paint = new Paint();
		if (AppConfig.renderQuality)
        	paint.setFilterBitmap(true);
        else
        	paint.setFilterBitmap(false);        
        
        // The core is initialized here, which leaves the view running but paused.
        initEmu();
        lastFrameTime = 0;
        blackFrames = 0;
	}
	
	String getScreenShotPath(){
		String game = AppConfig.getBaseName(AppConfig.currentRom);
		String path = null;		
		int i=0;

		// Probes base_0.png to base_31.png and returns the first name that does not exist. E.g.
		// with _0 and _1 present it returns the _2 path, and null once all 32 are taken.
		for(i=0; i<32; i++){

			path = AppConfig.screenshotDir+game+"_"+i+ ".png";		
			File file = new File(path);
			if(!file.exists())
				break;
		}

		if(i>=32)
			return null;

		AppConfig.log("picpath:"+path);
		return path;
	}
	
	public int emuExit() {
		int res;
		// Stops the loop and pauses before the core is shut down; returns the core's deinit code.
		running = false;
		paused = true;
		res = FbaEmu.deinit();
		AppConfig.log("emu_exit()"+res);		
		return res;
	}
	
	public int initEmu(){
		int res;
		// Passes 1 to the core when AppConfig.multiThread is set, else 0, and leaves the view
		// running but paused.
		if (AppConfig.multiThread)
			res = FbaEmu.init(1);
		else
			res = FbaEmu.init(0);		
		running = true;
		paused = true;
		AppConfig.log("emu_init():"+res);
		return res;
	}
	
	public int unloadRom(){
		int res = 0;
		// Only calls the core when a ROM is loaded, but always clears AppConfig.currentRom;
		// returns 0 when nothing was loaded.
		if(romLoaded==true){
			romLoaded = false;
			paused = true;
			res = FbaEmu.unloadRom();
			AppConfig.log("emu_unload"+res);			
		}
		AppConfig.currentRom = "";		
		return res;
	}

	void stepEmu(){
    
        if (romLoaded && inputMode == 2 && !paused) {
	    	// Advances one frame without drawing. Key state is read first, so the frame sees
	    	// current input, and a pending load or save is applied before the step.
	    	activity.computeKeyState();    				        
	        	
	        if (pendingAction == 1) {    //restore
	    		FbaEmu.loadState(statePath);
	    		pendingAction = 0;        	
	        } 
	        else if (pendingAction == 2) {   //save
	    		FbaEmu.saveState(statePath);
	    		getScreenShotPath();
	    		saveBitmap(frameBitmap, statePath+".png", 0, 0);
	    		pendingAction = 0;
	        }
	        FbaEmu.coreLoop(1);    
        } 
        else {
			try {
				// When the core can't step, it sleeps 20 ms and then wakes one thread waiting on
				// frameSync.
				Thread.sleep(20);
				synchronized (frameSync) {
					frameSync.notify();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
		
	}
	   
    void stepEmuWithDraw(){
    	
        // Single-thread form: applies a pending load or save, steps one frame and draws only when
        // coreLoop returns 1. While idle it still draws every 20 ms.
        if (romLoaded && inputMode == 2 && !paused) {
	    	activity.computeKeyState();    				        
	        	
	        if (pendingAction == 1) {    //restore
	    		FbaEmu.loadState(statePath);
	    		pendingAction = 0;        	
	        } 
	        else if (pendingAction == 2) {   //save
	    		FbaEmu.saveState(statePath);
				saveBitmap(frameBitmap, statePath + ".png", 0, 0);
	    		pendingAction = 0;
	        }
	        
	        if (FbaEmu.coreLoop(1)==1) {
	        	drawFrame(false);
	        }
        } 
        else {
        	  	        	
        	drawFrame(false);
        	try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
		
	}
    
	@Override
	public void onClose(){
		AppConfig.log("onClose");
		// Order matters: waiters are woken and both loops are stopped and joined before unloadRom
		// and emuExit, so the core is released only after both threads return. If interrupted
		// while joining, it still unloads and exits.
		synchronized (frameSync) {
			frameSync.notifyAll();
		}
		stateLocked = false;
		setPaused(true);
		running = false;
		try {
			if (drawThread != null)
				drawThread.join();
			if (emuThread != null)
				emuThread.join();
			drawThread = emuThread = null;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		unloadRom();
		emuExit();
	}
 
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	viewWidth = w;
        viewHeight = h;
    	// With screenOrient 0 the landscape flag follows the view's shape (wider than tall is
    	// landscape); other values leave it as set.
    	if (viewWidth > viewHeight) {
    		if (AppConfig.screenOrient == 0)
				AppConfig.landscape = true;
    	} else {
    		if (AppConfig.screenOrient == 0)
				AppConfig.landscape = false;
    	}
    	updateDrawRect();

		super.onSizeChanged(w, h, oldw, oldh);
    }
    
	public void run() {

		// Drawing thread body, looping until running is false. After each pass it serves a
		// screenshot request, which is dropped when all 32 names are taken.
		while (running) {
			
			if (AppConfig.multiThread)
				drawFrame(true);
			else
				stepEmuWithDraw();
			
			if (pendingAction == 3) {	// screenshot requested
				String game = getScreenShotPath();		
				if(game!=null)
					saveBitmap(frameBitmap, game, 0, 0);
				pendingAction = 0;
			}
		}
	}
    
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
    	
    	// Each surface creation starts a new drawing thread. running is set again only if a ROM is
    	// loaded, so without one the new loop ends at once.
    	if (romLoaded) {
    		running = true;
    	}
   
    	if (AppConfig.multiThread) {
    		emuThread = new RenderThread(this);
    		emuThread.start();
    	}    		
    	
        drawThread = new Thread(this);
        drawThread.start();          
        AppConfig.log("surfaceCreated()...");
    }

	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {}

	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
   		// Only clears running; the threads finish their current pass and are not joined here.
   		running = false;     	
    	AppConfig.log("surfaceDestroyed()...");
    }


}
