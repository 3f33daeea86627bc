/*
 * Takes the MIDlet from its first start through both first-run forms and then restarts it, reading
 * the "sett" record bytes and the globals after each choice.
 */
package menu;

import static menu.Menus.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import containers.Localizaton;

import org.junit.Test;

import root.Emulator;
import root.GoolGlobals;

/** The first run asks the language, then the sound; a later start asks only the sound. */
public class FirstRunTest {

	@Test
	public void firstRunAsksLanguageThenSoundAndALaterStartOnlySound() throws Exception {
		Emulator.start();
		Emulator.waitFor("Menu");
		showing(() -> MainMenu.langMenu);
		// The first-run byte is still 0 while the language form shows.
		assertEquals(0, Emulator.record("sett", 1)[FIRST_TIME]);

		// DOWN then FIRE picks the second language, stored as 1.
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		showing(() -> MainMenu.soundMenu);
		assertEquals("TAK", Localizaton.YES.toString());
		assertEquals(1, Emulator.record("sett", 1)[LANGUAGE]);
		// every form is in the chosen language, the clear-high-scores question too
		assertEquals(Localizaton.CONFIRM_RESET.toString(), text(MainMenu.resetMenu, 2));
		assertEquals(Localizaton.MENU_OPTIONS.toString(), text(MainMenu.mainMenu, 2));

		// The second sound entry turns music off and stores 0.
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		showing(() -> MainMenu.mainMenu);
		assertFalse(GoolGlobals.playMusic);
		assertEquals(0, Emulator.record("sett", 1)[SOUND]);
		exit();

		// After the restart the language form is never built, and the stored language is in force
		// again.
		Emulator.restart();
		Emulator.waitFor("Menu");
		showing(() -> MainMenu.soundMenu);
		assertNull(MainMenu.langMenu);
		assertEquals("TAK", Localizaton.YES.toString());
		assertEquals(Localizaton.YES.toString(), text(MainMenu.soundMenu, 0));
	}
}
