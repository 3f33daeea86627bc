package root;

import static menu.Menus.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import menu.MainMenu;
import menu.Menus;

import org.junit.Test;

/** A tournament match left through the in-match menu resumes from Continue, also after a restart. */
public class ContinueTest {

	/** Leaves the match through the in-match menu's exit; the stored "game" record. */
	static DataInputStream exitTheMatch(Game game) throws Exception {
		InMatchMenuTest.showing(game, Game.emptyMenu);
		Emulator.press(Emulator.SOFT_RIGHT);
		InMatchMenuTest.showing(game, Game.qMenu);
		while (Game.qMenu.focusedID != 2) { // exit, the third entry
			Emulator.press(Emulator.DOWN);
		}
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("Menu");
		showing(Menus::mainMenu);
		return new DataInputStream(new ByteArrayInputStream(Emulator.record("game", 1)));
	}

	/** Continue from the main menu: the match goes on as it was stored. */
	static Game resume(DataInputStream saved) throws Exception {
		int goalsFor = saved.readByte(), goalsAgainst = saved.readByte(), team = saved.readByte(), opponent = saved.readByte();
		saved.readByte();
		int ballX = saved.readInt(), ballY = saved.readInt();
		long time = saved.readLong(), played = saved.readLong();
		long pressed = System.currentTimeMillis();
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("Game");
		Emulator.nextFrames();
		Game game = Game.ball.game;
		assertEquals(goalsFor, Game.players[0].score);
		assertEquals(goalsAgainst, Game.players[1].score);
		assertEquals(team, GoolGlobals.currentPlayerTeam);
		assertEquals(opponent, GoolGlobals.currentOpponentTeam);
		assertEquals(ballX, Game.ball.fp_x, 4 << 8);
		assertEquals(ballY, Game.ball.fp_y, 4 << 8);
		assertEquals(time, game.time);
		assertTrue(game.currentTime >= played && game.currentTime <= played + System.currentTimeMillis() - pressed);
		return game;
	}

	@Test
	public void continueResumesTheFinalAlsoAfterARestart() throws Exception {
		TournamentTest.toTheBracket();
		Game game = TournamentTest.toTheFinal();
		Emulator.press(Emulator.FIRE);
		SingleMatchTest.scoreAGoal(game);
		long goal = game.currentTime;
		Emulator.waitUntil("a second of play after the goal", () -> Game.ball.game.currentTime >= goal + 1000);

		game = resume(exitTheMatch(game));
		DataInputStream saved = exitTheMatch(game);
		exit();

		Emulator.restart();
		Emulator.waitFor("Menu");
		showing(() -> MainMenu.soundMenu);
		Emulator.press(Emulator.FIRE);
		showing(Menus::mainMenu);
		game = resume(saved);

		// finishing it leads where a won final leads
		int score = TournamentTest.win(game);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("WinLoseState");
		// the goal totals and wins of the stored bracket count as in a final played straight on
		int sensitivity = GoolGlobals.sensitivity;
		assertEquals(5 * sensitivity + 2 * ((5 - 1 + score) * sensitivity + 3 * 2 * sensitivity), GoolGlobals.score);
	}
}
