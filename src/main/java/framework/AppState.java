package framework;

import javax.microedition.lcdui.Graphics;

/**
 * Represents abstract application state.
 *
 */
public abstract class AppState {

	/**
	 * The four fade styles take values 0 to 3, and FADE_STYLE_BOTH is numerically FADE_STYLE_IN |
	 * FADE_STYLE_OUT.
	 */
	public static final byte FADE_STYLE_NONE = 0;
	public static final byte FADE_STYLE_IN = 1;
	public static final byte FADE_STYLE_OUT = 2;
	public static final byte FADE_STYLE_BOTH = 3;
	
	/**
	 * Fade length in milliseconds, shared by every state. It must not be zero, because the fade
	 * opacity calculation divides by it.
	 */
	public static int FADE_DURATION = 350;

	//
	// Protected variables
	//
	/** The name of the AppState. */
	protected String name = null;
	
	/** The MainGameCanvas instance. */
	public MainGameCanvas mainGameCanvas = null;
	
	/** Fade out style. */
	public byte fadeStyle;
	
	/** Fade out color. */
	public int fadeColor;
	
	public AppState(String stateName, MainGameCanvas mainGameCanvas, byte fadeStyle, int fadeColor) {
		this.name = stateName;
		this.mainGameCanvas = mainGameCanvas;
		this.fadeStyle = fadeStyle;
		this.fadeColor = fadeColor;
	}
	
	/**
	 * Creates a new AppState with given name.
	 *
	 * @param stateName the name of the new AppState.
	 * @param mainGameCanvas the instance of MainGameCanvas
	 */
	public AppState(String stateName, MainGameCanvas mainGameCanvas) {
		// Defaults to no fade, with a fade colour of 0.
		this(stateName, mainGameCanvas, FADE_STYLE_NONE, 0);
	}

	/**
	 * Initializes the state.<br>
	 * To override this method, see {@link MainGameCanvas#requestAppStateChange(String, Object)}.
	 * 
	 * @param param to initialize resources.
	 *
	 * @return true, if successful; false, otherwise
	 */
	public boolean initialize(Object param) {
		// Returning false makes MainGameCanvas switch to ErrorAppState, unless this method has
		// already requested another state itself.
		return true;
	}

	/**
	 * Deinitializes the state.<br>
	 * This method allows state to release acquired resources.
	 */
	public void deinitialize() {
	}

	/**
	 * Handles the input. Doesn't make any action.
	 */
	public void handleInput() {
	}

	/**
	 * Updates the state. Doesn't make any action.
	 *
	 * @param deltaTime the time that has passed since last game loop.
	 */
	public void update(int deltaTime) {
	}

	/**
	 * Renders the state. Doesn't make any action.
	 *
	 * @param g the Graphics instance
	 */
	public void render(Graphics g) {
	}

	/**
	 * It is called when a Canvas key is pressed and
	 * replicates the functionality of keyPressed method of Canvas. <br>
	 * To implement this functionality, override this method. Note that
	 * to automatically receive key events, you have to register your AppState in
	 * MainGameCanvas.
	 *
	 * @param keyCode the key code
	 */
	public void keyPressed(int keyCode) {
	}

	/**
	 * It is called when a Canvas key is released and
	 * replicates the functionality of keyReleased method of Canvas. <br>
	 * To implement this functionality, override this method. Note that
	 * to automatically receive key events, you have to register your AppState in
	 * MainGameCanvas.
	 *
	 * @param keyCode the key code
	 */
	public void keyReleased(int keyCode) {
	}

	/**
	 * It is called when the AppState needs to be paused
	 * or unpause.
	 * */
	public void pauseStateChanged(boolean paused) {
		// An override that skips this call leaves the main loop in its previous paused state.
		// Pausing also restarts frame timing, so the paused interval is not passed to update().
		mainGameCanvas.setPaused(paused);
	}

	/**
	 * Gets the name of the state.
	 *
	 * @return the name of the state
	 */
	public final String getName() {
		return name;
	}
}
