/*
 * Drives the running MIDlet first into a state name that was never registered, then into a
 * registered state whose initialize returns false. Each time it checks that the MIDlet ends on
 * ErrorAppState, drawn as black text on a mostly white 240 by 320 screen, and counts lines of text
 * to tell the two error screens apart.
 */
package framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import root.Emulator;

/** An unknown state, or one that fails to start, shows ErrorAppState with its message. */
public class ErrorAppStateTest {

	/** How many lines of black text the white screen holds. */
	static int linesOfText() throws Exception {
		int[] screen = Emulator.screen();
		int lines = 0;
		boolean inLine = false;
		for (int y = 0; y < 320; y++) {
			boolean ink = false;
			for (int x = 0; x < 240; x++) {
				int pixel = screen[y * 240 + x];
				ink |= (pixel & 0xFF) < 0x80 && (pixel >> 16) < 0x80;
			}
			// A line is counted only on an inked row that follows a blank one, so each run of
			// inked rows counts once, however tall the font.
			if (ink && !inLine) {
				lines++;
			}
			inLine = ink;
		}
		return lines;
	}

	@Test
	public void unknownOrFailingStatesShowTheErrorMessage() throws Exception {
		Emulator.start();
		Emulator.waitFor("Menu");
		MainGameCanvas canvas = Emulator.canvas();

		canvas.requestAppStateChange("NoSuchState");
		Emulator.waitFor("ErrorAppState");
		Emulator.nextFrames();
		assertTrue(Emulator.count(0xFFFFFF) > 240 * 320 / 2);
		assertEquals(2, linesOfText());

		canvas.registerAppState(new AppState("Failing", canvas) {
			public boolean initialize(Object param) {
				return false;
			}
		});
		canvas.requestAppStateChange("Failing");
		// The failing state's screen is told apart by its four lines, not by the state name, which
		// is already ErrorAppState from the step before.
		Emulator.waitUntil("the error screen for the failing state", () -> linesOfText() == 4);
		assertEquals("ErrorAppState", Emulator.state());
	}
}
