package root;

import static menu.Menus.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import framework.math.FP;

import menu.SelectTeamState;

import org.junit.Test;

/** A single match from the team choice to the result, back to the menu. */
public class SingleMatchTest {

	/** From the main menu to a single match of one minute, team 1 against team 2. */
	static Game startSingleMatch() throws Exception {
		toSinglePlayerForm();
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("SelectTeam");
		Emulator.nextFrames();

		// own team: one to the right, then the opponent: one more to the right
		chooseTeam(1);
		chooseTeam(2);
		Emulator.waitFor("Game");
		Emulator.nextFrames();
		return Game.ball.game;
	}

	/** Right on the team choice; once the strip has slid on to the team, fire chooses it. */
	static void chooseTeam(final int team) throws Exception {
		final SelectTeamState select = (SelectTeamState) Emulator.current();
		Emulator.press(Emulator.RIGHT);
		Emulator.waitUntil("team " + team, () -> !select.animation && (select.selectOpponent ? select.currentOppTeam : select.currentTeam) == team);
		Emulator.press(Emulator.FIRE);
	}

	@Test
	public void singleMatchPlaysFromTeamChoiceToResult() throws Exception {
		startToMainMenu();
		Game game = startSingleMatch();
		assertEquals(1, GoolGlobals.currentPlayerTeam);
		assertEquals(2, GoolGlobals.currentOpponentTeam);
		assertEquals(60000, game.time);
		assertEquals(0, game.currentTime);

		// PLAY starts the clock
		Emulator.press(Emulator.FIRE);
		Emulator.waitUntil("the clock", () -> game.currentTime > 0);

		// the figures in the ball's zone move with the arrow keys
		int x = rowsX();
		Emulator.hold(Emulator.RIGHT, 400);
		assertTrue(rowsX() > x);

		// a ball across the opponent's goal line between the posts is a goal for the player
		int goals = Game.players[0].score;
		scoreAGoal(game);
		assertEquals(goals + 1, Game.players[0].score);

		// the clock runs down to the end of the match and the result shows
		playToTheEnd(game, false);
		assertTrue(game.currentTime >= game.time);
		boolean won = Game.players[0].score > Game.players[1].score;
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("Menu");
		assertEquals(won, GoolGlobals.playerWon);
	}

	/** Where the player's rows stand across the pitch, summed. */
	static int rowsX() {
		int x = 0;
		for (int i = 0; i < 3; i++) {
			x += Game.players[0].team[i].fp_x;
		}
		return x;
	}

	/** Puts the ball across the opponent's goal line until the game counts the goal, then plays on. */
	static void scoreAGoal(Game game) throws Exception {
		int goals = Game.players[0].score;
		Emulator.waitUntil("the goal", () -> {
			if (!Game.ball.goal) {
				Game.ball.fp_scalarVelocity = 0;
				Game.ball.fp_x = (GoolGlobals.PITCH_X + GoolGlobals.PITCH_WIDTH / 2) << FP.SHIFT;
				Game.ball.fp_y = (GoolGlobals.PITCH_Y + GoolGlobals.PITCH_HEIGHT - 2) << FP.SHIFT;
			} else if (!game.resume && Game.players[0].score == goals) {
				Emulator.press(Emulator.FIRE);
			}
			return Game.players[0].score > goals && !game.resume;
		});
		Emulator.press(Emulator.FIRE);
	}

	/**
	 * Plays until the clock ends the match, pressing fire to play on after each goal; to win,
	 * scores again whenever the player is not ahead.
	 */
	static void playToTheEnd(Game game, boolean win) throws Exception {
		Emulator.waitUntil("the end of the match", 90, () -> {
			if (win && !game.matchOver && Game.players[0].score <= Game.players[1].score && !Game.ball.goal) {
				scoreAGoal(game);
			} else if (Game.ball.goal && !game.resume) {
				Emulator.press(Emulator.FIRE);
			}
			return game.matchOver;
		});
	}
}
