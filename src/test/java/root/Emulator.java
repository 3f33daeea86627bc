package root;

import framework.MIDletTemplate;
import framework.MainGameCanvas;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.DisplayRepaintListener;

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

	/**
	 * Starts the MIDlet again over the record stores of the last run, after that run has ended, as
	 * a new VM would: every static field of the game is first put back to its initial value. The
	 * stores are handed to the new host before the Splash screen is over; nothing reads them
	 * earlier.
	 */
	public static void restart() throws Exception {
		RecordStoreManager stores = MIDletBridge.getRecordStoreManager();
		resetStatics();
		start();
		((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(stores);
	}

	/**
	 * Loads each game class once more in a class loader of its own, which runs its static
	 * initializers afresh, and copies those initial values of its non-final static fields into the
	 * class the game runs with. Arrays of game types come back empty, as they start.
	 */
	private static void resetStatics() throws Exception {
		final File classes = new File(GoolMidlet.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		ClassLoader fresh = new URLClassLoader(new URL[] {classes.toURI().toURL()}, Emulator.class.getClassLoader()) {
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				synchronized (getClassLoadingLock(name)) {
					Class<?> c = findLoadedClass(name);
					if (c == null && new File(classes, name.replace('.', '/') + ".class").exists()) {
						c = findClass(name);
					}
					return c != null ? c : super.loadClass(name, resolve);
				}
			}
		};
		for (String name : classNames(classes, "")) {
			Class<?> real = Class.forName(name);
			for (Field field : Class.forName(name, true, fresh).getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.isSynthetic()) {
					continue;
				}
				field.setAccessible(true);
				Object value = field.get(null);
				Field target = real.getDeclaredField(field.getName());
				target.setAccessible(true);
				if (value != null && value.getClass().isArray() && value.getClass().getClassLoader() == fresh) {
					value = Array.newInstance(target.getType().getComponentType(), Array.getLength(value));
				}
				target.set(null, value);
			}
		}
	}

	private static List<String> classNames(File dir, String pkg) {
		List<String> names = new ArrayList<String>();
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				names.addAll(classNames(file, pkg + file.getName() + "."));
			} else if (file.getName().endsWith(".class")) {
				names.add(pkg + file.getName().substring(0, file.getName().length() - 6));
			}
		}
		return names;
	}

	/** Waits up to 30 s for the condition. */
	public static void waitUntil(String what, Condition condition) throws Exception {
		waitUntil(what, 30, condition);
	}

	public static void waitUntil(String what, int seconds, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	/** A record as the game stored it, or null when the store or the record is missing. */
	public static byte[] record(String store, int id) {
		try {
			RecordStore rs = RecordStore.openRecordStore(store, false);
			try {
				return rs.getRecord(id);
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/** Writes a record into a store as the game keeps it. */
	public static void store(String store, int id, byte[] data) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(store, false);
		try {
			rs.setRecord(id, data, 0, data.length);
		} finally {
			rs.closeRecordStore();
		}
	}

	public static MainGameCanvas canvas() {
		return (MainGameCanvas) Display.getDisplay(MIDletTemplate.midlet).getCurrent();
	}

	/** The state the game runs now. */
	public static framework.AppState current() throws Exception {
		Field field = MainGameCanvas.class.getDeclaredField("currentAppState");
		field.setAccessible(true);
		return (framework.AppState) field.get(canvas());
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

	/** Waits until the game loop has drawn two more frames, so a state's initialize is over. */
	public static void nextFrames() throws Exception {
		nextFrames(canvas(), 2);
	}

	/** Waits until the canvas's game loop has drawn the given number of frames more. */
	public static void nextFrames(final MainGameCanvas canvas, int count) throws Exception {
		final long frames = canvas.framesCount + count;
		waitUntil(count + " frames", () -> canvas.framesCount >= frames);
	}

	/** Presses and releases a key, with time for the game loop to see it. */
	public static void press(int keyCode) throws InterruptedException {
		hold(keyCode, 120);
		Thread.sleep(120);
	}

	/** Holds a key down for the given time. */
	public static void hold(int keyCode, int millis) throws InterruptedException {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
		Thread.sleep(millis);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
	}

	/**
	 * The next frame the device shows, as 0xRRGGBB pixels. The host copies each frame that the game
	 * loop flushes into its display image while the loop waits for it; the copy taken here, when
	 * the host reports that repaint, is a whole frame, never one still being drawn.
	 */
	public static int[] screen() throws Exception {
		final int[] rgb = new int[240 * 320];
		final CountDownLatch shown = new CountDownLatch(1);
		Field context = Common.class.getDeclaredField("emulatorContext");
		context.setAccessible(true);
		DisplayComponent display = ((EmulatorContext) context.get(MIDletBridge.getMicroEmulator())).getDisplayComponent();
		DisplayRepaintListener listener = image -> {
			if (shown.getCount() > 0) {
				image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
				shown.countDown();
			}
		};
		display.addDisplayRepaintListener(listener);
		try {
			if (!shown.await(30, TimeUnit.SECONDS)) {
				throw new AssertionError("no frame shown");
			}
		} finally {
			display.removeDisplayRepaintListener(listener);
		}
		for (int i = 0; i < rgb.length; i++) {
			rgb[i] &= 0xFFFFFF;
		}
		return rgb;
	}

	/** How many pixels of the screen have the colour. */
	public static int count(int rgb) throws Exception {
		return count(rgb, 0, 0, 240, 320);
	}

	/** How many pixels of the screen's rectangle have the colour. */
	public static int count(int rgb, int x, int y, int width, int height) throws Exception {
		int n = 0;
		int[] pixels = screen();
		for (int row = Math.max(y, 0); row < Math.min(y + height, 320); row++) {
			for (int column = Math.max(x, 0); column < Math.min(x + width, 240); column++) {
				if (pixels[row * 240 + column] == rgb) {
					n++;
				}
			}
		}
		return n;
	}
}
