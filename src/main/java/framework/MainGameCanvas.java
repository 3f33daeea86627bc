package framework;

import framework.math.FP;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import root.GoolMidlet;

/**
 * The MainGameCanvas class serves as a manager for states. It manages
 * registering AppStates, performs transitions from one state 
 * to another and takes care about main game loop.
 * 
 */
public class MainGameCanvas extends GameCanvas implements Runnable
{
	//
	// Public static instances
	//
	public static GoolMidlet midlet = null;
	
	//
	// Constants
	// 
	/** System soft key constants. */
	public static final int SOFTKEY_LEFT 		= -6; // 	KEY_SOFT1
	
	/** System soft key constants. */
	public static final int SOFTKEY_RIGHT 		= -7; // 	KEY_SOFT2

	/** "Fire" key code. */
	public static final int KEY_FIRE 		= -5;

	/** "Up" key code. */
	public static final int KEY_UP_ARROW	= -1;

	/** "Down" key code. */
	public static final int KEY_DOWN_ARROW	= -2;

	/** "Right" key code. */
	public static final int KEY_RIGHT_ARROW	= -4;

	/** "Left" key code. */
	public static final int KEY_LEFT_ARROW	= -3;
	
	// Key state bits
	public static final int KEY_STATE_UP	= 2;
	/**
	 * These bits match GameCanvas.*_PRESSED, so they can be tested against getKeyStates().
	 */
	public static final int KEY_STATE_DOWN	= 64;
	public static final int KEY_STATE_RIGHT	= 32;
	public static final int KEY_STATE_LEFT	= 4;
	public static final int KEY_STATE_FIRE	= 256;

	//
	// Public variables
	//
	/** The total time that has passed. */
	public long totalTime = 0;

	/** The game loop count. */
	public long framesCount = 0;

	//
	// Private variables
	//
	// Application
	/** The game thread. */
	private Thread gameThread;
	
	/** The flag signalizing the application has finished */
	private volatile boolean finishApp;

	/** Is true when thread is no longer running. */
	private volatile boolean finished;

	/** Is true while the game thread shows a drawn frame, which may wait for the event thread. */
	private volatile boolean flushing;
	
	/**
	 * The flag signalizing that the thread should be paused. These flags are volatile: the
	 * lifecycle and event threads set or wait on them while the game thread runs.
	 */
	private volatile boolean paused;
	
	/**
	 * A value of -1 means the next frame only records the time. It is set on pause and after every
	 * state change, so the gap is not passed as deltaTime.
	 */
	private long lastTime;
	
	private int deltaTime;
	
	
	// states
	/** The hash table mapping states names to their instances */
	private Hashtable statesMap;
	
	/** The reference to the current AppState. */
	private AppState currentAppState;
	
	/** The reference to the requested AppState. */
	private AppState requestedAppState;
	
	/** The parameter for the requested AppState. */
	private Object requestedAppStateParam;
	
	// Graphics
	/** The instance of Graphics. */
	private Graphics g;
	
	/** Reference to the main application thread **/
	private Thread appThread;
	
	/**
	 * A 40 px square, tiled 7 by 9 in renderFadeRgbData, which covers 280x360 and so the whole
	 * 240x320 screen.
	 */
	private static final int FADE_RGB_SQUARE_SIZE = 40;
	private int[] fadeRgbData = null;
	
	public static final int limitFps = 16;
	
	/**
	 * Creates new instance of MainGameCanvas.
	 */
	public MainGameCanvas() {
		// With false, key events are not suppressed, so keyPressed and keyReleased are still
		// delivered.
		super(false);
		setFullScreenMode(true);
		
		statesMap = new Hashtable();
	}
	
	/**
	 * Begins MainGameCanvas's main loop, creating the new instance of game thread
	 * if necessary.
	 */
	public void beginMainLoop() {
		if (finished || gameThread == null) {
	      gameThread = new Thread(this);
	      gameThread.start();
	    }
		finishApp = false;
	    paused = false;
	}
	
	/**
	 * Ends MainGameCanvas's main loop, causing the main game thread's exit.
	 */
	public void endMainLoop() {
		finishApp = true;
		
		// When called from the game thread itself, waiting for finished would never end, so the
		// wait is skipped. Nor does it wait on a frame that is drawn and being shown: showing it
		// may wait for the event thread, which may be the caller, and no further frame follows.
		if(!Thread.currentThread().equals(appThread)) {
			while (finished == false && flushing == false) {
				sleep(50);
			}
		}
	}

	/**
	 * Registers AppState. Throws RuntimeException
	 * if an AppState with such a name has already been registered.
	 *
	 * @param state the AppState to register
	 */
	public void registerAppState(AppState state) {
		// Names are the lookup key for requestAppStateChange, so each name may be registered once
		// only.
		if (statesMap.containsKey(state.getName())) {
			throw new RuntimeException(":: State with name " + state.getName() + 
									   " has already been registered.");
		}
		statesMap.put(state.getName(), state);
	}

	/**
	 * Request AppState change.
	 * if any currently running AppStates are deactivated and the AppState with such name
	 * is initialized.
	 * If there's no such state as stateName, ErrorState is changed to.
	 *
	 * @param stateName the name of the AppState to change to
	 * @param param the parameter to initialize AppState with
	 */
	public void requestAppStateChange(String stateName, Object param) {
		// Relies on ErrorAppState being registered, which MIDletTemplate does before any other
		// state.
		if (!statesMap.containsKey(stateName)) {
			// there's no such state
			requestAppStateChange("ErrorAppState", "Error: There's no such\nstate as " + stateName + ".");
			return;
		}
		
		requestedAppState = (AppState)statesMap.get(stateName);
		requestedAppStateParam = param;
		// With no current state, the switch happens at once on the calling thread. Otherwise the
		// run loop applies it at the start of its next pass, and a later request overwrites an
		// earlier one.
		if (currentAppState == null) {
			changeAppState(requestedAppState, param);
		}
	}
	
	/**
	 * Does a request AppState change with null as initialize parameter.
	 * @see MainGameCanvas#requestAppStateChange(String, Object)
	 * 
	 * @param stateName the name of the state to change to
	 */
	public void requestAppStateChange(String stateName) {
		requestAppStateChange(stateName, null);
	}

	private long thinkTime = 0;
	
	public static int frameTick;
	
	long endThink = 0;

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {		
		// Recorded so that endMainLoop can tell when it is called from this thread.
		appThread = Thread.currentThread();
		finished = false;
		
		g = getGraphics();
		
		while (!finishApp) {
			if (requestedAppState != null) {
				// Repeats because a state's initialize() may itself request another state, for
				// example ErrorAppState after a failure.
				do {
					changeAppState(requestedAppState, requestedAppStateParam);
				} while (requestedAppState != null);
			}

			if (!paused) 
			{
				//
				// Calculate the interval
				//
				long currentTime = System.currentTimeMillis();
				if (lastTime == -1) {
					lastTime = currentTime;
					// This skips the frame, so only the timestamp is taken and pending state
					// requests are checked again first.
					continue;
				} else {
					deltaTime = (int)(currentTime - lastTime);
					totalTime += deltaTime;
					lastTime = currentTime;				
				}
				//
				// update the Active and visible state
				//
				currentAppState.handleInput();
				currentAppState.update(deltaTime);
				currentAppState.render(g);
				framesCount += 1;
				flushing = true;
				try {
					flushGraphics();
				} catch(Exception ex) {
					// ignore failing Graphics implementations
				}
				flushing = false;
				// A short yield so that the event thread can deliver key and paint callbacks.
				sleep(5);
			}
			else 
			{
				sleep(50);
			}
		}
		finished = true;
	}

	/**
	 * Sets if application is paused or not.
	 * @param value  true, if paused; false, otherwise.
	 */
	void setPaused(boolean value) {
		paused = value;
		if (paused) {
			// Resuming then starts with a fresh timestamp instead of one delta covering the whole
			// pause.
			lastTime = -1;
		}
	}

	/**
	 * Actually changes AppState. Called by
	 * requestAppStateChange methods.
	 * @see MainGameCanvas#requestAppStateChange(String, Object)
	 *
	 * @param param the param to initialize AppState with
	 */
	private void changeAppState(AppState gameState, Object param) {
		// just set "to be changed" state to null, before deinitialize, so that a request a key
		// handler makes meanwhile is kept for the next pass
		requestedAppState = null;
		requestedAppStateParam = null;
		// call deinitialize on current app state
		if (currentAppState != null) {
			currentAppState.deinitialize();
		}
		
		// change currently running state
		currentAppState = gameState;
		
		// Because currentAppState is already set, this request is only recorded. The loop in run()
		// then applies it.
		if (!currentAppState.initialize(param) && requestedAppState == null) {
			requestAppStateChange("ErrorAppState", "Unknown error.\n" +
												   "Have you forgotten\n" +
												   "to request error state\n" +
												   "after failed initialization?");
		}
		lastTime = -1;
	}

	/**
	 * It is called when a Canvas key is pressed and
	 * replicates the functionality of keyPressed method of Canvas.
	 *
	 * @param keyCode the key code
	 */
	protected void keyPressed(int keyCode) {
		currentAppState.keyPressed(keyCode);
	}
	
	/**
	 * It is called when a Canvas key is released and
	 * replicates the functionality of keyReleased method of Canvas.
	 *
	 * @param keyCode the key code
	 */
	protected void keyReleased(int keyCode) {
		currentAppState.keyReleased(keyCode);
	}

	/**
	 * Called just before the Canvas is shown on the screen.
	 */
	protected void showNotify() {
		if (paused) {
			currentAppState.pauseStateChanged(false);
		}
		
		// The Graphics object is fetched again on every show, and run() also replaces it at start.
		g = getGraphics();
	}
	
	/**
	 * Called when the Canvas has been hidden.
	 */
	protected void hideNotify() {
		currentAppState.pauseStateChanged(true);
	}
	
	/**
	 * Gets the name of the current AppState.
	 */
	public String getCurrentAppStateName() {
		if (currentAppState != null) {
			return currentAppState.name;
		} else {
			return null;
		}
	}

	// yes, private
	private void sleep(int interval) {
		try {
			Thread.sleep(interval);
		} catch (InterruptedException exc) {
			// do nothing
		}
	}
	
	private void prepareFadeRgbData(int color)
	{
		if (fadeRgbData == null) {
			fadeRgbData = new int[FADE_RGB_SQUARE_SIZE * FADE_RGB_SQUARE_SIZE];
		}
		for (int i = 0; i < fadeRgbData.length; i++) {
			fadeRgbData[i] = color;
		}
	}
	
	private void recomputeFadeRgbData(int color, int fadeTimer)
	{
		// In fixed point, opacity = fadeTimer * 255 / FADE_DURATION. For example, fadeTimer 175
		// with duration 350 gives 127.
		int opacity = fadeTimer << FP.SHIFT << FP.SHIFT;
		opacity /= (AppState.FADE_DURATION <<  FP.SHIFT);
		opacity *= (255 << FP.SHIFT);
		opacity = opacity >> FP.SHIFT >> FP.SHIFT;
		// Clamped to the 0 to 255 alpha range.
		if (opacity > 255) {
			opacity = 255;
		} else if (opacity < 0) {
			opacity = 0;
		}
		
		for (int i = 0; i < fadeRgbData.length; i++) {
			// Alpha goes in the top byte. The colour is expected as 0xRRGGBB with a zero top byte,
			// otherwise its bits mix with the alpha.
			fadeRgbData[i] = opacity << 24 | color;
		}
	}
	
	private void renderFadeRgbData()
	{
		int colsCount = 7;
		int rowsCount = 9;
		for (int col = 0; col < colsCount; col++) {
			for (int row = 0; row < rowsCount; row++) {
				// processAlpha is true, so each square is blended over what is already drawn
				// rather than copied.
				g.drawRGB(fadeRgbData, 0, FADE_RGB_SQUARE_SIZE, col * FADE_RGB_SQUARE_SIZE, row * FADE_RGB_SQUARE_SIZE, 
						FADE_RGB_SQUARE_SIZE, FADE_RGB_SQUARE_SIZE, true);
			}
		}
	}
	
	/**
	 * Blocks the calling thread for about FADE_DURATION ms. Each pass draws over the previous
	 * frame, so the colour builds up.
	 */
	private void fadeOut(int color)
	{
		int fadeTimer = 0;
		long time;
		
		prepareFadeRgbData(color);
        do {
        	time = System.currentTimeMillis();
    		recomputeFadeRgbData(color, fadeTimer);
    		renderFadeRgbData();        		    		
        	flushGraphics();
        	// Only time spent computing, drawing and flushing counts, and there is no sleep
        	// between passes.
        	fadeTimer += System.currentTimeMillis() - time;
        } while (fadeTimer <= AppState.FADE_DURATION);  
	}
}
