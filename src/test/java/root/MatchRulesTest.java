/*
 * Checks the match rules on game objects built directly, without keys or screens. Each test places
 * a ball in fixed point, calls the game's own wall, collision or row code, and reads back the
 * ball's and figures' fields. The device must be started first because constructing the ball and
 * figures loads their images. The tests write the shared static Game.ball, so each sets it before
 * use.
 */
package root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import framework.math.FP;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules a match rests on: the goal line, the walls, the ball against a figure. */
public class MatchRulesTest {

	/**
	 * Pitch edges in whole pixels; they are shifted into fixed point only where compared with a
	 * position.
	 */
	static final int LEFT = GoolGlobals.PITCH_X, RIGHT = GoolGlobals.PITCH_X + GoolGlobals.PITCH_WIDTH;
	static final int TOP = GoolGlobals.PITCH_Y, BOTTOM = GoolGlobals.PITCH_Y + GoolGlobals.PITCH_HEIGHT;
	/**
	 * The goal mouth is centred on this column.
	 */
	static final int MIDDLE = LEFT + GoolGlobals.PITCH_WIDTH / 2;

	/** The emulator's device is what loads the images of the ball and the figures. */
	@BeforeClass
	public static void device() throws Exception {
		Emulator.start();
	}

	/**
	 * Position is given in whole pixels and shifted; velocity components are passed as fixed-point
	 * values unchanged.
	 */
	static Ball ball(int x, int y, int dx, int dy) {
		Ball ball = new Ball(null);
		ball.fp_x = x << FP.SHIFT;
		ball.fp_y = y << FP.SHIFT;
		ball.velocityVector.fp_x = dx;
		ball.velocityVector.fp_y = dy;
		return ball;
	}

	@Test
	public void goalOnlyBetweenThePostsOtherwiseTheBallRebounds() {
		int radius = GoolGlobals.BALL_RADIUS >> FP.SHIFT;
		int post = GoolGlobals.HALF_GOAL_SIZE;

		// Centred and one pixel past the point where the ball's edge meets the bottom line, moving
		// outward, so it counts as a goal.
		Ball ball = ball(MIDDLE, BOTTOM - radius + 1, 0, 256);
		ball.checkWallCollision();
		assertTrue(ball.goal);
		ball = ball(MIDDLE + post - radius - 1, TOP + radius - 1, 0, -256);
		ball.checkWallCollision();
		assertTrue(ball.goal);

		// touching the post: the line throws it back onto the pitch
		ball = ball(MIDDLE + post - radius, BOTTOM - radius + 1, 0, 256);
		ball.checkWallCollision();
		assertFalse(ball.goal);
		assertEquals(-256, ball.velocityVector.fp_y);
		assertEquals((BOTTOM << FP.SHIFT) - GoolGlobals.BALL_RADIUS, ball.fp_y);

		// Two pixels over the right wall: the x velocity flips and the ball is set back with its
		// edge on the wall.
		ball = ball(RIGHT - radius + 2, TOP + 100, 256, 0);
		ball.checkWallCollision();
		assertEquals(-256, ball.velocityVector.fp_x);
		assertEquals((RIGHT << FP.SHIFT) - GoolGlobals.BALL_RADIUS, ball.fp_x);
	}

	@Test
	public void aFigureHitsTheBallAwayInItsOwnDirectionNoFasterThanTheCap() throws Exception {
		Player player = new Player((byte) 0, 0, Emulator.canvas());
		StaticBall figure = player.team[1].balls[0];
		int touching = GoolGlobals.BALL_RADIUS + GoolGlobals.PLAYER_RADIUS;

		Game.ball = ball(0, 0, 0, 256);
		Game.ball.fp_x = figure.fp_x;
		// One fixed-point unit beyond the summed radii gives no collision; two units inside gives
		// one.
		Game.ball.fp_y = figure.fp_y + touching + FP.PRECISION_POW;
		assertEquals(0, figure.ballCollides());
		Game.ball.fp_y = figure.fp_y + touching - 2 * FP.PRECISION_POW;
		assertTrue(figure.ballCollides() > 0);

		// the figure runs down onto a resting ball
		player.yMoovingSpeed = 4 * FP.PRECISION_POW;
		Game.ball.fp_scalarVelocity = 0;
		figure.resolveCollision();
		assertTrue(Game.ball.fp_scalarVelocity > 0);
		assertTrue(Game.ball.fp_scalarVelocity <= Game.ball.fp_maxScalarVelocity);
		assertTrue(Game.ball.velocityVector.fp_y > 0);
		// Hitting the ball stops the row's vertical movement.
		assertEquals(0, player.yMoovingSpeed);
	}

	@Test
	public void aRowPushedBackKeepsItsFiguresOnIt() throws Exception {
		Player player = new Player((byte) 0, 0, Emulator.canvas());
		StaticSet row = player.team[1];
		Game.ball = ball(MIDDLE, TOP + 10, 0, 0);
		for (int forced = 0; forced < 2; forced++) {
			row.move(4 * FP.PRECISION_POW, 0);
			if (forced == 0) {
				// The first pass only asserts that fallBack refuses; the second forces it. Either
				// way, each figure must stay i times ballDistance pixels right of the row, at the
				// row's y.
				assertFalse(row.fallBack(2 * FP.PRECISION_POW));
			} else {
				row.forcedFallBack(2 * FP.PRECISION_POW);
			}
			for (int i = 0; i < row.balls.length; i++) {
				assertEquals(row.fp_x + (i * row.ballDistance << FP.SHIFT), row.balls[i].fp_x);
				assertEquals(row.fp_y, row.balls[i].fp_y);
			}
		}
	}
}
