package framework;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class allows to make multiple splash screens.
 * Array delays should contain
 * as many elements as images. Each element indicates how long one image
 * should appear.
 * If you don't want the background behind an image to be filled,
 * just use value TRANSPARENT_COLOR in backColors.
 *
 */
public class SplashScreenAppState extends AppState {
	
	/**
	 * A backColors entry equal to this value skips the background fill, so this colour can never
	 * be used as a real background.
	 */
	public static final int TRANSPARENT_COLOR = 0xFFFF00FF;
	
	//
	// Private variables
	//
	/** The array of Images */
	private Image[] images;
	
	/** The array of background colors */
	private int[] backColors;
	
	/** The array of delays */
	private int[] delays;
	
	/** Name of state to go after splash screen */
	private String nextStateName;
	
	//
	// Protected variables
	//
	/** An index, pointing out a current image */
	protected int currentImageIndex;
	
	/**
	 * Milliseconds spent on the current image.
	 */
	private int splashTime;
	private boolean firstRun = true;
	private boolean allowSkipping;
	/**
	 * keyPressed arrives on the event thread while update runs on the game thread, and both change
	 * splashTime and currentImageIndex.
	 */
	private Object mutex = new Object();

	//
	//-----------------------------------------------------------------------------	
	//
	
	/**
	 * Creates instances of SplashScreenState.
	 *
	 * @param stateName the name of the AppState
	 * @param mainGameCanvas the instance of MainGameCanvas
	 * @param images the array of Images
	 * @param backColors the array of backColors
	 * @param delays the array of delays
	 * @param nextStateName the name of the state to switch to after intro
	 * @param allowSkipping allow skipping of slides with keys
	 * @param fadeStyle style of fade out
	 * @param fadeColor color of fade out
	 */
	public SplashScreenAppState(
			String stateName, MainGameCanvas mainGameCanvas, Image[] images, int[] backColors, int[] delays,
			String nextStateName, boolean allowSkipping, byte fadeStyle, int fadeColor) {
		super(stateName, mainGameCanvas, fadeStyle, fadeColor);
		
		this.images = images;
		this.backColors = backColors;
		this.delays = delays;
		this.nextStateName = nextStateName;
		this.allowSkipping = allowSkipping;
		
		// delays and backColors are not length-checked here, but update and render index them by
		// image index. Both need at least images.length entries.
		if (images == null || backColors == null || images.length == 0) {
			throw new RuntimeException("Neither images nor backColors can be null!");
		}		
	}
	
	
	/**
	 * Creates instances of SplashScreenState. See {@link SplashScreenAppState#SplashScreenAppState(String, MainGameCanvas, Image[], int[], int[], String, boolean, byte, int)}
	 *
	 * @param stateName the name of the AppState
	 * @param mainGameCanvas the instance of MainGameCanvas
	 * @param images the array of Images
	 * @param backColors the array of backColors
	 * @param delays the array of delays
	 * @param nextStateName the name of the state to switch to after intro
	 * @param allowSkipping allow skipping of slides with keys
	 */
	public SplashScreenAppState(
			String stateName, MainGameCanvas mainGameCanvas, Image[] images, int[] backColors, int[] delays, 
			String nextStateName, boolean allowSkipping) {
		this(stateName, mainGameCanvas, images, backColors, delays, nextStateName, allowSkipping, FADE_STYLE_NONE, 0);
	}
	
	/**
	 * The same as {@link SplashScreenAppState#SplashScreenAppState(String, MainGameCanvas, Image[], int[], int[], String, boolean, byte, int)}
	 * but instead of Image[] you put array of file paths
	 *
	 * @param stateName the name of the AppState
	 * @param mainGameCanvas the instance of MainGameCanvas
	 * @param imageFiles the array of image file paths
	 * @param backColors the array of backColors
	 * @param delays the array of delays
	 * @param nextStateName the name of the state to switch to after intro
	 * @param allowSkipping allow skipping of slides with keys
	 * @param fadeStyle style of fade out
	 * @param fadeColor color of fade out
	 */
	public SplashScreenAppState(
			String stateName, MainGameCanvas mainGameCanvas, String[] imageFiles, int[] backColors, int[] delays,
			String nextStateName, boolean allowSkipping, byte fadeStyle, int fadeColor) {
		super(stateName, mainGameCanvas, fadeStyle, fadeColor);
		
		try {
			images = new Image[imageFiles.length];
			for (int i = 0; i < imageFiles.length; i++) {	
				images[i] = Image.createImage(imageFiles[i]);			
			}
		} catch (Exception e) {
			// Any load failure, such as a missing resource, is reported without its original
			// cause.
			throw new RuntimeException("Error when loading splash screen images!");
		}
		
		this.backColors = backColors;
		this.delays = delays;
		this.nextStateName = nextStateName;
		this.allowSkipping = allowSkipping;
		
		if (images == null || backColors == null || images.length == 0) {
			throw new RuntimeException("Neither images nor backColors can be null!");
		}		
	}
	
	/**
	 * The same as {@link SplashScreenAppState#SplashScreenAppState(String, MainGameCanvas, Image[], int[], int[], String, boolean)}
	 * but instead of Image[] you put array of file paths
	 *
	 * @param stateName the name of the AppState
	 * @param mainGameCanvas the instance of MainGameCanvas
	 * @param imageFiles the array of image file paths
	 * @param backColors the array of backColors
	 * @param delays the array of delays
	 * @param nextStateName the name of the state to switch to after intro
	 * @param allowSkipping allow skipping of slides with keys
	 */
	public SplashScreenAppState(
			String stateName, MainGameCanvas mainGameCanvas, String[] imageFiles, int[] backColors, int[] delays,
			String nextStateName, boolean allowSkipping) {
		this(stateName, mainGameCanvas, imageFiles, backColors, delays, nextStateName, allowSkipping, FADE_STYLE_NONE, 0);		
	}
		
	/**
	 * Resets the slideshow. May be called only once, since
	 * resources are released on deinitialization.
	 */
	public boolean initialize() {
		// Allowed only once, because deinitialize() drops the images, and a later run would fail
		// on null.
		if (!firstRun) {
			throw new RuntimeException("Can't enable state " + name + ": resources has " +
									   "been released!");
		}
		
		splashTime = 0;
		currentImageIndex = 0;
		
		firstRun = false;
		
		return true;
	}

	/* (non-Javadoc)
	 * @see framework.AppState#deinitialize()
	 */
	public void deinitialize() {
		// After this the state cannot be shown again. update, render and keyPressed all
		// dereference images.
		images = null; // releasing images
		System.gc();
	}

	public void keyPressed(int keyCode) {
		if (!allowSkipping) {
			return;
		}
		synchronized (mutex) {
			// A key can arrive after the index has moved past the last image.
			if (currentImageIndex < images.length) {
				// Setting the full delay makes the next update advance to the next image.
				splashTime = delays[currentImageIndex];
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see framework.AppState#update(int)
	 */
	public void update(int deltaTime) {
		synchronized (mutex) {			
			splashTime += deltaTime;
	
			// At most one image advances per update, and overshoot is dropped. For example, with
			// delay 2000, reaching 1990 then a delta of 30 advances and discards the extra 20 ms.
			if (splashTime >= delays[currentImageIndex]) {
				currentImageIndex++;
				splashTime = 0;
			}
			
			if (currentImageIndex >= images.length) {
				// The request is only recorded, and the run loop switches state before the next
				// update.
				proceedToTheNextState();
			}
		}
	}

	/* (non-Javadoc)
	 * @see framework.AppState#render(Graphics)
	 */
	public void render(Graphics g) {		
		// After the last image expires, one more frame is rendered with the index past the end.
		if (currentImageIndex < images.length) {
			if (images[currentImageIndex] == null) {
				throw new RuntimeException("There's no image at index " + currentImageIndex + ".");
			}
			
			if (backColors[currentImageIndex] != TRANSPARENT_COLOR) {
				// Fill background with color
				g.setColor(backColors[currentImageIndex]);
				g.fillRect(0, 0, Globals.SCREEN_WIDTH, Globals.SCREEN_HEIGHT);
			}
			
			// Center image
			Image currentImage = images[currentImageIndex];
			// Integer centring. For example, a 100 px wide image gives x = 120 - 50 = 70.
			int currentImageX = Globals.SCREEN_WIDTH / 2 - currentImage.getWidth() / 2;
			int currentImageY = Globals.SCREEN_HEIGHT / 2 - currentImage.getHeight() / 2;
			g.drawImage(currentImage, currentImageX, currentImageY, Graphics.TOP | Graphics.LEFT);
		} else {
			// That final frame is filled with the last image's background, so the screen does not
			// flash before the next state.
			if (backColors[images.length - 1] != TRANSPARENT_COLOR) {
				// Fill background with color
				g.setColor(backColors[images.length - 1]);
				g.fillRect(0, 0, Globals.SCREEN_WIDTH, Globals.SCREEN_HEIGHT);
			}
		}
	}
	
	
	
	/**
	 * Called from update while holding mutex. Subclasses can override it to change where the
	 * slideshow leads.
	 */
	protected void proceedToTheNextState() {
		mainGameCanvas.requestAppStateChange(nextStateName);
	}
}
