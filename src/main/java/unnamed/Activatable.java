package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Game canvas running the main loop over registered <code>Element</code> states.
 *
 */
public final class Activatable extends GameCanvas implements Runnable
{
	/**
	 * Sum of frame deltas only. Time while paused or between a state activation and its first
	 * frame is not counted, because lastFrameTime is reset to -1 then.
	 */
	public long elapsedTime; // total time elapsed
	public long frameCount; // total number of frames processed

	private long lastFrameTime;
	private int frameDelta;

	private Hashtable states; // registered application states
	private Element currentState; // currently active state
	private Element nextState; // requested next state to process (when we change state between ticks)
	private Object nextStateArg;
	private Graphics graphics;

	private Thread gameThread; // reference to the game loop thread
	private Thread runningThread; // thread executing the game loop

	// volatile: the lifecycle thread and the game loop each read what the other writes
	private volatile boolean stopRequested; // set to true to exit the game loop
	private volatile boolean finished; // controller finished running (stop request sent)
	private volatile boolean paused; // pause flag, when set ticks will be "paused"

	/**
	 * Constructor for <em>Activatable</em>.
	 */
	public Activatable()
	{
		super(false);

		setFullScreenMode(true);

		states = new Hashtable();
	}

	/**
	 * Start the controller, creating and running the required thread
	 */
	public final void start()
	{
		// A new thread is made only on the first start or after the previous loop has ended.
		// Otherwise the running loop just resumes with the flags cleared.
		if (finished || gameThread == null)
		{
			gameThread = new Thread(this);
			gameThread.start();
		}
		stopRequested = false;
		paused = false;
	}

	/**
	 * Request the controller to stop. Wait until stopped.
	 */
	public final void stop()
	{
		stopRequested = true;

		// Waiting from the loop thread itself would never end, since finished is only set when
		// that thread leaves run(). It then only flags the stop. Other callers poll every 50 ms.
		if(!Thread.currentThread().equals(runningThread))
		{
			while (!finished)
			{
				sleep(50);
			}
		}
	}

	/**
	 * Registers new state into this controller.
	 */
	public final void registerState(Element state) {
		// Names must be unique; a duplicate throws. Hashtable does not accept a null key, so name
		// must be set.
		if (states.containsKey(state.name))
		{
			throw new RuntimeException(":: State with name " + state.name + " has already been registered.");
		}

		states.put(state.name, state);
	}

	/**
	 * Changes state, requesting given state (by name) to be activated.
	 */
	public final void changeState(String name, Object arg)
	{
		// An unknown name redirects to "ErrorAppState". That state must be registered, or this
		// call recurses without end.
		if (!states.containsKey(name))
		{
			changeState("ErrorAppState", "Error: There's no such\nstate as " + name + ".");
			return;
		}

		nextState = (Element) states.get(name);
		nextStateArg = arg;

		// With no current state yet, activation happens at once on the caller's thread. Otherwise
		// it waits for the loop's next pass.
		if (currentState == null)
		{
			activateState(nextState, arg);
		}
	}

	/**
	 * Changes state, requesting given state (by name) to be activated.
	 */
	public final void changeState(String name)
	{
		changeState(name, null);
	}

	/**
	 * Main game loop.
	 */
	public final void run()
	{
		runningThread = Thread.currentThread();
		finished = false;
		graphics = getGraphics();

		while (!stopRequested)
		{
			// change the state, if requested
			if (nextState != null)
			{
				// Repeats because canHandle may request yet another state, until none is pending.
				do
				{
					activateState(nextState, nextStateArg);
				}
				while (nextState != null);
			}

			if (!paused)
			{
				long timeNow = System.currentTimeMillis();

				// The first frame after a reset only records the time, so a load or pause does not
				// show up as one huge delta. The continue also skips the 5 ms sleep.
				if (lastFrameTime == -1)
				{
					lastFrameTime = timeNow;
					continue;
				}

				// E.g. frames at 1000 and 1016 ms give frameDelta 16.
				frameDelta = (int)(timeNow - lastFrameTime);
				elapsedTime += frameDelta;
				lastFrameTime = timeNow;

				// currentState is used without a check, so a state must have been activated before
				// the first unpaused frame.
				currentState.onHide();
				currentState.onTick(frameDelta);
				currentState.paint(graphics);

				++frameCount;

				// flush the off-screen buffer, ignoring failures
				try {
					this.flushGraphics();
				} catch (Exception e) { }

				sleep(5);
			}
			else
			{
				sleep(50);
			}
		}

		finished = true;
	}

	public final void setPaused(boolean paused)
	{
		this.paused = paused;
		if (paused)
		{
			// Forces the first frame after resuming to restart timing instead of counting the
			// paused interval.
			lastFrameTime = -1;
		}
	}

	/**
	 * Engages given application state. If it cannot be handled, the error state is requested.
	 */
	private void activateState(Element newState, Object arg)
	{
		if (currentState != null)
		{
			// The outgoing state gets onShow before the switch.
			currentState.onShow();
		}

		// Cleared before canHandle so that a state requested from inside canHandle is kept and run
		// by the loop.
		nextState = null; // set immediately, since nextState can change in canHandle
		nextStateArg = null;

		currentState = newState;
		if (!currentState.canHandle(arg) && nextState == null)
		{
			changeState("ErrorAppState", "Unknown error.\nHave you forgotten\nto request error state\nafter failed initialization?");
		}

		// Time spent activating is not passed to onTick as a frame delta.
		lastFrameTime = -1;
	}

	public final void keyPressed(int keyCode)
	{
		currentState.onKeyPressed(keyCode);
	}

	public final void keyReleased(int keyCode)
	{
		currentState.onKeyReleased(keyCode);
	}

	public final void showNotify()
	{
		if (paused)
		{
			currentState.setActive(false);
		}
		// The loop paints into this object, so it is fetched again each time the canvas is shown.
		graphics = getGraphics();
	}

	public final void hideNotify()
	{
		currentState.setActive(true);
	}

	/**
	 * Sleeps for the specified amount of time.
	 */
	private void sleep(int millis)
	{
		try
		{
			// Interrupts are swallowed; stopping relies on the flags, not on interrupting the
			// thread.
			Thread.sleep(millis);
		}
		catch (InterruptedException e) { }
	}
}
