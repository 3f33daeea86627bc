/*
 * Picks the second language and the first sound entry at the first run, then opens High scores,
 * Help and About in turn, checking each screen's text against the localized strings and returning
 * to the main menu after each. High scores is opened a second time after a record is stored, to
 * check where the new score is listed.
 */
package menu;

import static menu.Menus.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import containers.Localizaton;

import framework.menu.MenuControl;
import framework.utils.rms.RMSUtils;

import org.junit.Test;

import root.Emulator;

/** High scores, Help and About show their content in the chosen language. */
public class ScreensTest {

	/** The scores of the High scores list, top to bottom. */
	static int[] listed() throws Exception {
		HighscoresAppState screen = (HighscoresAppState) Emulator.current();
		// Control 2 holds one line per entry, with the score as its last space-separated word.
		String[] lines = screen.highscores.controls[2].text.toString().trim().split("\n");
		int[] scores = new int[lines.length];
		for (int i = 0; i < lines.length; i++) {
			String[] words = lines[i].trim().split(" +");
			scores[i] = Integer.parseInt(words[words.length - 1]);
		}
		return scores;
	}

	static void open(String state) throws Exception {
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		slidIn(state);
	}

	/** Waits until the state is entered and its form has slid in from the side. */
	static void slidIn(String state) throws Exception {
		Emulator.waitFor(state);
		Emulator.nextFrames();
		// The slide is over once the entered state's enter flag is false.
		Emulator.waitUntil("the slide", () -> !((GoolMenu) Emulator.current()).enter);
	}

	static void back() throws Exception {
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.waitFor("Menu");
		showing(() -> MainMenu.mainMenu);
	}

	/** The box's text shows on each of the next several frames, in its font's colour. */
	static void textShowsOnEveryFrame(MenuControl box) throws Exception {
		for (int frame = 0; frame < 6; frame++) {
			assertTrue(Emulator.count(0xFFFF00, box.textPozX, box.textPozY, box.width, box.height) > 0);
		}
	}

	@Test
	public void highScoresHelpAndAboutShowTheirTextsAndGoBack() throws Exception {
		Emulator.start();
		Emulator.waitFor("Menu");
		showing(() -> MainMenu.langMenu);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		showing(() -> MainMenu.soundMenu);
		Emulator.press(Emulator.FIRE);
		showing(() -> MainMenu.mainMenu);

		// This DOWN and the one in open, counted from the first item, reach High scores.
		Emulator.press(Emulator.DOWN);
		open("HighScores");
		assertArrayEquals(new int[] {25, 20, 15, 10, 5}, listed());
		assertEquals(Localizaton.TEXT_HIGHSCORES_DESC, ((HighscoresAppState) Emulator.current()).highscores.controls[1].text);
		back();
		RMSUtils.storeRecord("highs", new RMSHighscore(-1, "ala", 17));
		// The focus is still on High scores, so FIRE alone opens it again.
		Emulator.press(Emulator.FIRE);
		slidIn("HighScores");
		// 17 is listed between 20 and 15, in descending order.
		assertArrayEquals(new int[] {25, 20, 17, 15, 10, 5}, listed());
		back();

		open("Help");
		assertEquals(Localizaton.HELP_INFO2.toString(), text(HelpState.qMenu, 0));
		textShowsOnEveryFrame(HelpState.qMenu.controls[0]);
		// Each DOWN or UP moves the help text by one line.
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.DOWN);
		assertEquals(2, HelpState.qMenu.controls[0].currentLine);
		Emulator.press(Emulator.UP);
		assertEquals(1, HelpState.qMenu.controls[0].currentLine);
		back();

		open("About");
		assertEquals(Localizaton.ABOUT_INFO2.toString(), text(AboutState.qMenu, 0));
		assertTrue(Localizaton.ABOUT_INFO2.toString().contains("PRAWA"));
		textShowsOnEveryFrame(AboutState.qMenu.controls[0]);
		back();
	}
}
