/*
 * Goes through the options form, checking the "sett" bytes and globals after each key, then
 * restarts and checks that the settings, with two extra settings-record fields, came back. The
 * high-score store gets one entry beyond the seeded ones, so a cleared store can be told from an
 * untouched one.
 */
package menu;

import static menu.Menus.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import containers.Localizaton;

import framework.utils.rms.RMSUtils;

import org.junit.Test;

import root.Emulator;
import root.GoolGlobals;

/** The options wrap, each change is stored and is in force after a restart. */
public class OptionsTest {

	@Test
	public void optionsWrapAndStoreEachChangeAndKeepThemAfterARestart() throws Exception {
		startToMainMenu();
		HighscoresAppState.createHighscores();
		RMSUtils.storeRecord("highs", new RMSHighscore(-1, "extra", 99));
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		showing(Menus::options);

		// RIGHT on the music entry turns off the music that the first run turned on.
		Emulator.press(Emulator.RIGHT);
		assertFalse(GoolGlobals.playMusic);
		assertEquals(0, Emulator.record("sett", 1)[SOUND]);

		// game speed 1..3 and match time 1..5 wrap both ways
		Emulator.press(Emulator.DOWN);
		// Speed starts at 1: three RIGHT presses give 2, 3 and then wrap to 1, and the LEFT after
		// them wraps 1 back to 3.
		int[] speeds = {2, 3, 1};
		for (int speed : speeds) {
			Emulator.press(Emulator.RIGHT);
			assertEquals(speed, Emulator.record("sett", 1)[SPEED]);
		}
		Emulator.press(Emulator.LEFT);
		assertEquals(3, Emulator.record("sett", 1)[SPEED]);
		// At speed 3 the limit is 64 + 3 * 64 = 256.
		assertEquals(64 + 3 * 64, GoolGlobals.MAX_HUMAN_ACC);
		Emulator.press(Emulator.DOWN);
		// Match time starts at 3, goes to 4 and 5 and wraps to 1; LEFT then wraps 1 to 5.
		int[] times = {4, 5, 1};
		for (int time : times) {
			Emulator.press(Emulator.RIGHT);
			assertEquals(time, Emulator.record("sett", 1)[TIME]);
		}
		Emulator.press(Emulator.LEFT);
		assertEquals(5, GoolGlobals.matchTime);
		assertEquals("match time 5 min", text(options(), 2));

		// clearing the high scores asks first: no keeps them, yes leaves the five seeded ones
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		showing(() -> MainMenu.resetMenu);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		showing(Menus::options);
		// Six records: the five seeded ones and the extra one.
		assertEquals(6, RMSUtils.getRecordsCount("highs"));
		// The focus is still on the clear entry, so FIRE asks again, and UP moves to the yes
		// answer.
		Emulator.press(Emulator.FIRE);
		showing(() -> MainMenu.resetMenu);
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.FIRE);
		showing(Menus::options);
		assertEquals(5, RMSUtils.getRecordsCount("highs"));

		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		showing(Menus::options);
		assertEquals("TAK", Localizaton.YES.toString());
		assertEquals(Localizaton.OPTIONS_LANGUAGE.toString(), text(options(), 4));
		assertEquals(1, Emulator.record("sett", 1)[LANGUAGE]);
		// the settings record keeps what it holds beside the options too
		MainMenu.settingsRecord.setGameFinished(true);
		MainMenu.settingsRecord.setLastPlayedLevel((byte) 4);
		Emulator.press(Emulator.SOFT_RIGHT);
		showing(() -> MainMenu.mainMenu);
		exit();

		Emulator.restart();
		Emulator.waitFor("Menu");
		showing(() -> MainMenu.soundMenu);
		assertEquals("TAK", Localizaton.YES.toString());
		// Level 4, the finished flag and vibration, which no option changed, come back from the
		// stored record.
		assertEquals(4, MainMenu.settingsRecord.getlastPlayedlevel());
		assertTrue(MainMenu.settingsRecord.isGameFinished());
		assertTrue(MainMenu.settingsRecord.vibration);
		Emulator.press(Emulator.FIRE);
		showing(() -> MainMenu.mainMenu);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		showing(Menus::options);
		assertEquals(3, GoolGlobals.sensitivity);
		assertEquals(5, GoolGlobals.matchTime);
		assertTrue(text(options(), 2).startsWith(Localizaton.OPTIONS_MATCH_TIME + " 5"));
	}
}
