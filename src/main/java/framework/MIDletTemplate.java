package framework;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Base class for javax.microedition.midlet.MIDlet. Manages initializing
 * ErrorAppState, Display and MainGameCanvas as well as startApp, pauseApp and
 * destroyApp methods.
 *
 */
public abstract class MIDletTemplate extends MIDlet {
	
	public static MIDletTemplate midlet;

	/** Holds the instance of MainGameCanvas */
	protected MainGameCanvas mainGameCanvas = null;

	/** The display for this MIDlet */
	protected Display display;


	/**
	 * Initializes the app states. Adds @link ErrorAppState and invokes
	 * initializeStates.
	 */
	public MIDletTemplate() {
		// Set first so that the static vibrate() can reach this instance's Display.
		midlet = this;
		display = Display.getDisplay(this);
		mainGameCanvas = new MainGameCanvas();
		
		// Registered before the subclass states so that the fallback in requestAppStateChange
		// always finds it. A subclass state named "ErrorAppState" would throw as a duplicate.
		initializeErrorAppState();
		initializeStates();

		display.setCurrent(mainGameCanvas);
		mainGameCanvas.repaint();
	}
	
	/** Initializes and registers ErrorAppState instance. */
	private void initializeErrorAppState() {
		mainGameCanvas.registerAppState(
			new ErrorAppState("ErrorAppState", mainGameCanvas));
	}

	/** This method should add all application states. */
	protected abstract void initializeStates();

	/** This method is invoked when the application quits. */
	protected void applicationQuits() {
	}

	/**
	 * Starts the application. Overrides
	 * javax.microedition.midlet.MIDlet.startApp()
	 */
	protected void startApp() {
		// Can run again after a pause. beginMainLoop starts a new thread only when there is none
		// or the previous one has finished.
		mainGameCanvas.beginMainLoop();
	}

	/**
	 * It is called automatically when the MIDlet is
	 * paused. Replicates the functionality of pauseApp() method of MIDlet. To
	 * change the behavior, override this method.
	 */
	protected void pauseApp() {		
	}


	/**
	 * Destroys MIDlet. Overrides
	 * javax.microedition.midlet.MIDlet.destroyApp().
	 *
	 * @param unconditional the unconditional
	 */
	public final void destroyApp(boolean unconditional) {
		// Blocks until the game loop has exited or shows its last frame, so applicationQuits()
		// never runs alongside a frame's update or render.
		mainGameCanvas.endMainLoop();
		
		applicationQuits();
		
		notifyDestroyed();
	}
	
	public static final void vibrate(int duration) {
		// Only valid after a MIDletTemplate has been constructed, since midlet stays null until
		// then.
		midlet.display.vibrate(duration);
	}
}
