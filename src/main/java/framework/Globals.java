/*
 * Holds app-wide shared values: one random generator and fixed screen dimensions.
 */
package framework;

import java.util.Random;

/**
 * Defines Global stuff.
 *
 */
public class Globals {

	public static final Random rand = new Random();
	
	/**
	 * Splash screens center and fill using these, not the canvas's actual size.
	 */
	public static final int SCREEN_WIDTH = 240;
	
	public static final int SCREEN_HEIGHT = 320;
	
}
