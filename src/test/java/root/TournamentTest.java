package root;

import static menu.Menus.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import menu.Menus;
import menu.WinLoseState;

import org.junit.Test;

/** A tournament from the team choice to the high-score name entry after a won final. */
public class TournamentTest {

	// bytes of the "tour" record
	static final int OPPONENT = 3, TEAM = 5, PHASE = 6, FIRST_ROUND = 8, SEMIFINALS = 16, FINAL = 20;
	static final int SEMIFINALS_SHOWN = 30, FINAL_SHOWN = 34, WINS = 36, GOALS_FOR = 37, GOALS_AGAINST = 38;

	/** The stored bracket moved on to its final, the player through every earlier round. */
	static byte[] atTheFinal(byte[] tour) {
		byte player = tour[TEAM];
		for (int i = 0; i < 4; i++) {
			boolean players = tour[FIRST_ROUND + 2 * i] == player || tour[FIRST_ROUND + 2 * i + 1] == player;
			tour[SEMIFINALS + i] = tour[SEMIFINALS_SHOWN + i] = players ? player : tour[FIRST_ROUND + 2 * i];
		}
		for (int i = 0; i < 2; i++) {
			boolean players = tour[SEMIFINALS + 2 * i] == player || tour[SEMIFINALS + 2 * i + 1] == player;
			tour[FINAL + i] = tour[FINAL_SHOWN + i] = players ? player : tour[SEMIFINALS + 2 * i];
		}
		tour[OPPONENT] = tour[FINAL] == player ? tour[FINAL + 1] : tour[FINAL];
		tour[PHASE] = 2;
		tour[WINS] = 2;
		tour[GOALS_FOR] = 5;
		tour[GOALS_AGAINST] = 1;
		return tour;
	}

	/** From the main menu to a new bracket for team 1, the match time set to one minute. */
	static void toTheBracket() throws Exception {
		startToMainMenu();
		toSinglePlayerForm();
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("SelectTeam");
		Emulator.nextFrames();
		SingleMatchTest.chooseTeam(1);
		Emulator.waitFor("Tournament");
		Emulator.nextFrames();
	}

	/** Back to the menu; the stored bracket put at its final, Continue resumes it, fire starts the final. */
	static Game toTheFinal() throws Exception {
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.waitFor("Menu");
		Emulator.store("tour", 1, atTheFinal(Emulator.record("tour", 1)));
		showing(Menus::mainMenu);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("Tournament");
		Emulator.nextFrames();
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("Game");
		Emulator.nextFrames();
		return Game.ball.game;
	}

	/** Plays to a win, through overtime when the clock ends level; returns the goal difference. */
	static int win(Game game) throws Exception {
		do {
			SingleMatchTest.playToTheEnd(game, true);
			if (Game.players[0].score == Game.players[1].score) {
				Emulator.press(Emulator.FIRE); // overtime
			}
		} while (!game.matchOver || Game.players[0].score <= Game.players[1].score);
		return Game.players[0].score - Game.players[1].score;
	}

	@Test
	public void aWonFinalLeadsToTheNameEntryAndTheHighScores() throws Exception {
		toTheBracket();
		byte[] tour = Emulator.record("tour", 1);
		assertEquals(1, tour[TEAM]);
		assertEquals(0, tour[PHASE]);
		assertEquals(1, Emulator.record("sett", 1)[8]);

		Game game = toTheFinal();
		assertEquals(2, GoolGlobals.currentTournamentPhaze);
		assertEquals(atTheFinal(tour)[OPPONENT], GoolGlobals.currentOpponentTeam);

		Emulator.press(Emulator.FIRE);
		int score = win(game);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("WinLoseState");
		// the final's bonus, then goals and wins, counted once in the match and once on this screen
		int sensitivity = GoolGlobals.sensitivity;
		assertEquals(5 * sensitivity + 2 * ((5 - 1 + score) * sensitivity + 3 * 2 * sensitivity), GoolGlobals.score);
		assertEquals(0, Emulator.record("sett", 1)[8]);
		Emulator.waitUntil("confetti", () -> confetti() >= 10);

		Emulator.nextFrames();
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitFor("Statistic");
		Emulator.nextFrames();
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitFor("Highscore");
		Emulator.nextFrames();

		// "b" and "a" for the first two letters, then save
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.RIGHT);
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("Tournament");

		RecordStore highs = RecordStore.openRecordStore("highs", false);
		boolean stored = false;
		for (int id = 1; id < highs.getNextRecordID(); id++) {
			try {
				DataInputStream entry = new DataInputStream(new ByteArrayInputStream(highs.getRecord(id)));
				entry.readInt();
				stored |= entry.readUTF().equals("ba     ") && entry.readInt() == GoolGlobals.score;
			} catch (javax.microedition.rms.InvalidRecordIDException deleted) {
				// the lowest entry made room
			}
		}
		highs.closeRecordStore();
		assertTrue(stored);
		assertEquals(5, RecordStore.openRecordStore("highs", false).getNumRecords());

		// the next won final's screen starts its confetti afresh
		Emulator.canvas().requestAppStateChange("WinLoseState", new Integer(2));
		Emulator.waitFor("WinLoseState");
		Emulator.nextFrames();
		assertTrue(confetti() < 10);
	}

	/** How many confetti pieces the result screen has let fall. */
	static int confetti() throws Exception {
		Field active = WinLoseState.class.getDeclaredField("activePaticles");
		active.setAccessible(true);
		return active.getInt(Emulator.current());
	}
}
