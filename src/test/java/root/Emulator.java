package root;

import framework.MIDletTemplate;
import framework.MainGameCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real GoolMidlet in MicroEmulator's Headless host and drives it as a player does:
 * keys go through the emulator's display, the state and the screen are read off the canvas.
 */
public final class Emulator {

	public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	/** Starts the MIDlet and waits until the host shows its canvas. */
	public static void start() throws InterruptedException {
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "root.GoolMidlet"});
		for (int i = 0; i < 500 && canvas() == null; i++) {
			Thread.sleep(10);
		}
	}

	public static MainGameCanvas canvas() {
		return (MainGameCanvas) Display.getDisplay(MIDletTemplate.midlet).getCurrent();
	}

	public static String state() {
		return canvas().getCurrentAppStateName();
	}

	/** Waits up to 30 s for the named state; fails with the state it is in. */
	public static void waitFor(String stateName) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!stateName.equals(state())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("expected state " + stateName + " but is " + state());
			}
			Thread.sleep(20);
		}
	}

	/** Presses and releases a key, with time for the game loop to see it. */
	public static void press(int keyCode) throws InterruptedException {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
		Thread.sleep(120);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
		Thread.sleep(120);
	}

	/** The screen as the canvas shows it now, as 0xRRGGBB pixels. */
	public static int[] screen() {
		Image image = Image.createImage(240, 320);
		canvas().paint(image.getGraphics());
		int[] rgb = new int[240 * 320];
		image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
		for (int i = 0; i < rgb.length; i++) {
			rgb[i] &= 0xFFFFFF;
		}
		return rgb;
	}

	/** How many pixels of the screen have the colour. */
	public static int count(int rgb) {
		int n = 0;
		int[] pixels = screen();
		for (int i = 0; i < pixels.length; i++) {
			if (pixels[i] == rgb) {
				n++;
			}
		}
		return n;
	}
}
