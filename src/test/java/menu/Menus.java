package menu;

import containers.Localizaton;

import framework.MIDletTemplate;
import framework.menu.MenuForm;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

import root.Emulator;

/** Drives the menus of the real MainMenu: which form shows, what it reads, the first run. */
public final class Menus {

	// bytes of the "sett" record
	public static final int SOUND = 3, SPEED = 4, FIRST_TIME = 5, LANGUAGE = 6, TIME = 7;

	public interface Form {
		MenuForm get();
	}

	public static MenuForm mainMenu() {
		return MainMenu.mainMenu;
	}

	/**
	 * Waits until the form is built and on screen, and its slide has ended: the same still holds
	 * two frames later, as a form put on screen is only then pushed aside to slide in.
	 */
	public static void showing(final Form form) throws Exception {
		Emulator.Condition shown = () -> {
			MenuForm menu = form.get();
			return menu != null && MainMenu.currentMenu == menu && menu.absoluteX == 0 && !GoolMenu.out;
		};
		do {
			Emulator.waitUntil("a form", shown);
			Emulator.nextFrames();
		} while (!shown.holds());
	}

	/** Starts the MIDlet and answers the first-run questions: English, sound on. */
	public static void startToMainMenu() throws Exception {
		Emulator.start();
		Emulator.waitFor("Menu");
		showing(() -> MainMenu.langMenu);
		Emulator.press(Emulator.FIRE);
		showing(() -> MainMenu.soundMenu);
		Emulator.press(Emulator.FIRE);
		showing(() -> MainMenu.mainMenu);
	}

	public static String text(MenuForm form, int control) {
		return form.controls[control].text.toString();
	}

	/**
	 * -7 on the main menu ends the MIDlet: destroyApp ends its game loop and tells the host, which
	 * drops the MIDlet and shows its launcher.
	 */
	public static void exit() throws Exception {
		final MIDlet midlet = MIDletTemplate.midlet;
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.waitUntil("the host's launcher", () -> MIDletBridge.getMIDletContext(midlet) == null
				&& MIDletBridge.getCurrentMIDlet() != midlet && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof List);
	}

	/** The options form: the one whose first entry is the music switch. */
	public static MenuForm options() {
		MenuForm shown = MainMenu.currentMenu;
		return shown != null && text(shown, 0).startsWith(Localizaton.OPTIONS_MUSIC.toString()) ? shown : null;
	}


	/** From the main menu: the match time set to one minute in the options, then the single player form. */
	public static void toSinglePlayerForm() throws Exception {
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		showing(Menus::options);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.LEFT);
		Emulator.press(Emulator.LEFT);
		Emulator.press(Emulator.SOFT_RIGHT);
		showing(() -> MainMenu.mainMenu);
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.FIRE);
		showing(() -> MainMenu.spMenu);
	}
}
