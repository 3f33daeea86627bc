package root;

import static menu.Menus.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import containers.Localizaton;

import framework.menu.MenuForm;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/** The match's own menu, opened with -7: continue, music, exit. */
public class InMatchMenuTest {

	/** Waits until the form has slid in. */
	static void showing(final Game game, final MenuForm form) throws Exception {
		Emulator.waitUntil("the match menu", () -> game.currentMenu == form && form.absoluteX == 0 && !game.enter && !Game.out);
		Emulator.nextFrames();
	}

	@Test
	public void continueKeepsTheClockMusicTogglesExitStoresTheMatch() throws Exception {
		startToMainMenu();
		Game game = SingleMatchTest.startSingleMatch();
		Emulator.press(Emulator.FIRE);
		showing(game, Game.emptyMenu);
		Emulator.waitUntil("a second of play", () -> game.currentTime >= 1000);

		Emulator.press(Emulator.SOFT_RIGHT);
		showing(game, Game.qMenu);
		long stood = game.currentTime;
		Emulator.nextFrames(Emulator.canvas(), 10);
		assertEquals(stood, game.currentTime);
		// the clock goes on from where it stood: no more than the time since continue was pressed
		long pressed = System.currentTimeMillis();
		Emulator.press(Emulator.FIRE);
		showing(game, Game.emptyMenu);
		assertTrue(game.currentTime >= stood && game.currentTime <= stood + System.currentTimeMillis() - pressed);

		Emulator.press(Emulator.SOFT_RIGHT);
		showing(game, Game.qMenu);
		assertTrue(GoolGlobals.playMusic);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		assertFalse(GoolGlobals.playMusic);
		assertEquals(Localizaton.OPTIONS_MUSIC + " " + Localizaton.OFF, Game.qMenu.controls[1].text.toString());

		Emulator.press(Emulator.DOWN);
		long left = game.currentTime;
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("Menu");
		// the "game" record: scores, teams, pitch, ball, match time, time played
		DataInputStream saved = new DataInputStream(new ByteArrayInputStream(Emulator.record("game", 1)));
		saved.skipBytes(2);
		assertEquals(1, saved.readByte());
		assertEquals(2, saved.readByte());
		saved.skipBytes(1 + 4 + 4);
		assertEquals(60000, saved.readLong());
		assertEquals(left, saved.readLong());
		assertEquals(1, Emulator.record("sett", 1)[16]);
	}
}
