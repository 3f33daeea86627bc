package root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import framework.MainGameCanvas;

import menu.StatisticTournament;
import menu.TournamentState;
import menu.WinLoseState;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Which result of a tournament match leads where, what is stored of the bracket, and which score
 * earns the name entry. The states run in a game loop of their own, off the screen.
 */
public class TournamentRulesTest {

	static final int PHASE = 6, FIRST_ROUND = 8, SEMIFINALS = 16, WINS = 36, GOALS_FOR = 37, GOALS_AGAINST = 38;

	MainGameCanvas canvas;
	TournamentState tournament;
	StatisticTournament statistic;

	/** The MIDlet at its menu has the fonts, the shared images and the settings store. */
	@BeforeClass
	public static void midlet() throws Exception {
		menu.Menus.startToMainMenu();
	}

	@Before
	public void states() {
		canvas = new MainGameCanvas();
		tournament = new TournamentState("Tournament", canvas);
		statistic = new StatisticTournament("Statistic", canvas);
		canvas.registerAppState(tournament);
		canvas.registerAppState(statistic);
		canvas.registerAppState(new Game("Game", canvas));
		canvas.registerAppState(new WinLoseState("WinLoseState", canvas));
		canvas.registerAppState(new framework.AppState("Highscore", canvas) {});
	}

	@After
	public void stop() {
		canvas.endMainLoop();
	}

	/** Changes the state; the first change comes before the loop starts, as the MIDlet does it. */
	void enter(String state) throws Exception {
		boolean first = canvas.getCurrentAppStateName() == null;
		canvas.requestAppStateChange(state);
		if (first) {
			canvas.beginMainLoop();
		}
		waitFor(state);
	}

	void waitFor(final String state) throws Exception {
		Emulator.waitUntil(state, () -> state.equals(canvas.getCurrentAppStateName()));
		Emulator.nextFrames(canvas, 2);
	}

	/** A new bracket for team 3, then its first match, ended with the given score. */
	Game matchEndedAt(int goalsFor, int goalsAgainst) throws Exception {
		GoolGlobals.tournamentStarted = false;
		GoolGlobals.currentPlayerTeam = 3;
		enter("Tournament");
		tournament.keyPressed(MainGameCanvas.KEY_FIRE);
		waitFor("Game");
		Game game = Game.ball.game;
		game.matchOver = true;
		Game.players[0].score = goalsFor;
		Game.players[1].score = goalsAgainst;
		game.keyPressed(MainGameCanvas.KEY_FIRE);
		return game;
	}

	@Test
	public void aWonRoundMovesTheBracketOnAndStoresIt() throws Exception {
		matchEndedAt(2, 1);
		waitFor("Tournament");
		byte[] tour = Emulator.record("tour", 1);
		assertEquals(1, tour[PHASE]);
		int pair = 0;
		while (tour[FIRST_ROUND + 2 * pair] != 3 && tour[FIRST_ROUND + 2 * pair + 1] != 3) {
			pair++;
		}
		assertEquals(3, tour[SEMIFINALS + pair]);
		assertEquals(-1, tour[FIRST_ROUND + 2 * pair] == 3 ? tour[FIRST_ROUND + 2 * pair + 1] : tour[FIRST_ROUND + 2 * pair]);
		assertEquals(1, tour[WINS]);
		assertEquals(2, tour[GOALS_FOR]);
		assertEquals(1, tour[GOALS_AGAINST]);
		assertFalse(GoolGlobals.endTournament);
	}

	@Test
	public void aLostMatchEndsTheTournamentADrawGoesToOvertime() throws Exception {
		Game game = matchEndedAt(1, 1);
		Emulator.nextFrames(canvas, 2);
		assertEquals("Game", canvas.getCurrentAppStateName());
		assertTrue(game.overtime);
		assertFalse(game.matchOver);
		assertEquals(60000 * GoolGlobals.overtimeTime, game.time);

		game.matchOver = true;
		Game.players[1].score = 2;
		game.keyPressed(MainGameCanvas.KEY_FIRE);
		waitFor("Statistic");
		assertTrue(GoolGlobals.endTournament);
		assertFalse(GoolGlobals.playerWon);
		// the goals before overtime count once
		assertEquals(1, GoolGlobals.goalPlayer);
		assertEquals(2, GoolGlobals.goalEnemy);
		assertEquals(0, Emulator.record("sett", 1)[8]);
	}

	/** After the final: the seeded list is full, its lowest score is 5. */
	void statisticAfterTheFinal(int score) throws Exception {
		GoolGlobals.score = score;
		enter("Statistic");
		// leaving the bracket sets the phase, so it is set once the bracket is left
		GoolGlobals.tournamentStarted = true;
		GoolGlobals.currentTournamentPhaze = 2;
	}

	@Test
	public void onlyAScoreAboveTheLowestOfFiveEarnsTheNameEntry() throws Exception {
		statisticAfterTheFinal(5);
		statistic.keyPressed(MainGameCanvas.SOFTKEY_LEFT);
		waitFor("Tournament");

		statisticAfterTheFinal(6);
		statistic.keyPressed(MainGameCanvas.SOFTKEY_LEFT);
		waitFor("Highscore");
	}
}
