/*
 * Walks the main menu from its first entry, opening each target and coming back with the right
 * soft key. Each DOWN starts from the item last opened, so the loop relies on the main menu
 * keeping its focus across a return.
 */
package menu;

import static menu.Menus.*;

import org.junit.Test;

import root.Emulator;

/** Each main menu item reaches its target; -7 ends the MIDlet. */
public class MainMenuTest {

	@Test
	public void mainMenuItemsReachTheirTargetsAndMinus7EndsTheMidlet() throws Exception {
		startToMainMenu();
		Emulator.press(Emulator.FIRE);
		showing(() -> MainMenu.spMenu);
		Emulator.press(Emulator.SOFT_RIGHT);
		showing(() -> MainMenu.mainMenu);

		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		showing(Menus::options);
		Emulator.press(Emulator.SOFT_RIGHT);
		showing(() -> MainMenu.mainMenu);

		for (String target : new String[] {"HighScores", "Help", "About"}) {
			Emulator.press(Emulator.DOWN);
			Emulator.press(Emulator.FIRE);
			Emulator.waitFor(target);
			Emulator.press(Emulator.SOFT_RIGHT);
			Emulator.waitFor("Menu");
			showing(() -> MainMenu.mainMenu);
		}
		exit();
	}
}
