/*
 * Models the game ball in fixed-point coordinates, with position split into a unit direction
 * vector and a scalar speed. move folds any pending external force into speed and direction,
 * clamps and applies the step, advances the rolling animation and then applies resistance.
 * correctMove and reCorrectMove push the ball back out of the player rows chosen by its vertical
 * zone, then finish with the wall and goal check. resolveCollision passes the hit to the colliding
 * ball of each flagged player. fp_lastX and fp_lastY keep the position from before the latest
 * step, for fallBack and for the moved-or-not test.
 */
package root;

import framework.graphics.SimpleSprite;
import framework.math.FP;
import framework.math.Vector2D;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Ball {

	// position vector, in FP
	public int fp_x, fp_lastX;
	public int fp_y, fp_lastY;
	public int fp_radius;
	public int fp_mass;
	/**
	 * Fixed-point factor applied to speed after each move; values below one slow the ball.
	 */
	public int fp_resistance;
	/**
	 * Set by checkWallCollision once the ball is inside a goal mouth and past a goal line.
	 */
	public boolean goal;
	/**
	 * Scratch vector shared by fallBack and the collision corrections; its value matters only
	 * within one call.
	 */
	private Vector2D calc;
	public Vector2D velocityVector; // unit vector, like (0, 256)
	/**
	 * Speed along velocityVector, kept within plus or minus fp_maxScalarVelocity by move.
	 */
	public int fp_scalarVelocity; // in FP
	/**
	 * Force queued for the next move, which adds it and then resets it to zero.
	 */
	public Vector2D externalForce;
	public int fp_maxExternalForce;
	public int fp_maxScalarVelocity;

	public Image ballImage;
	public SimpleSprite ballSprite;
	/**
	 * Vertical shadow offset in pixels; move lowers it toward 1.
	 */
	public int shadeHeight;
	public  boolean collisionFlag;
	/**
	 * Team row index hit by each player, indexed by player. correctMove sets it and
	 * resolveCollision reads it.
	 */
	public int[] collidingCoords;
	/**
	 * Ball within that row for each player, read by resolveCollision.
	 */
	public int[] collidingBallInSet;
	
	public Game game;

	public Ball(Game game) {
		collisionFlag = false;
		this.collidingCoords = new int[2];
		this.collidingBallInSet = new int[2];
		goal = false;
		shadeHeight = 1;
		fp_radius = GoolGlobals.BALL_RADIUS;
		fp_mass = GoolGlobals.BALL_MASS;
		fp_resistance = GoolGlobals.NORMAL_RES;
		calc = new Vector2D(0, 0);
		this.velocityVector = new Vector2D(0, 1);
		this.fp_scalarVelocity = 0;
		this.externalForce = new Vector2D(0, 0);
		fp_maxExternalForce = GoolGlobals.MAX_EXT_FORCE;
		fp_maxScalarVelocity = GoolGlobals.MAX_BALL_VELOCITY;
		this.game = game;
		try {

			ballImage = Image.createImage("/pilka.png");

			// Sprite sheet is cut into a 4 by 8 grid of frames. A failed load is only printed,
			// which leaves the later references null.
			ballSprite = new SimpleSprite(ballImage, ballImage.getWidth() / 4, ballImage.getHeight() / 8);
			// shadow image replaces the sprite sheet once the sprite is built
			ballImage = Image.createImage("/pilka_cien.png");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public void update(int delta) {
	}

	public void draw(Graphics g) {
		// Shadow is drawn first, one pixel right and shadeHeight pixels down; the ball is then
		// centred on the same point and covers it.
		g.drawImage(ballImage, (fp_x >> FP.SHIFT) + 1, (fp_y >> FP.SHIFT) + shadeHeight, Graphics.HCENTER | Graphics.VCENTER);
		ballSprite.paintWithAnchor(g, fp_x >> FP.SHIFT, fp_y >> FP.SHIFT, Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * Checks ball collision with pitch boundaries (walls). If collision
	 * occurs - direction vector is reflected and position clamped back inside
	 * the pitch. Sets goal flag instead when the ball enters a goal.
	 */
	public void checkWallCollision() {
		// Goal test comes first and returns, so a ball in the goal mouth is neither bounced nor
		// clamped.
		if (checkForGoal()) {
			goal = true;
			return;
		}
		// X and y are checked separately, so a corner hit reflects both components. Clamping puts
		// the edge exactly on the line, which the strict comparison does not treat as a hit.
		if (fp_x - fp_radius < GoolGlobals.PITCH_X << FP.SHIFT) {
			velocityVector.fp_x *= -1;
			fp_x = (GoolGlobals.PITCH_X << FP.SHIFT) + fp_radius;

			
		} else if (fp_x + fp_radius > (GoolGlobals.PITCH_X + GoolGlobals.PITCH_WIDTH) << FP.SHIFT) {
			velocityVector.fp_x *= -1;
			fp_x = ((GoolGlobals.PITCH_X + GoolGlobals.PITCH_WIDTH) << FP.SHIFT) - fp_radius;
			

		}

		if (fp_y - fp_radius < GoolGlobals.PITCH_Y << FP.SHIFT) {
			velocityVector.fp_y *= -1;
			fp_y = (GoolGlobals.PITCH_Y << FP.SHIFT) + fp_radius;
			

		} else if (fp_y + fp_radius > (GoolGlobals.PITCH_Y + GoolGlobals.PITCH_HEIGHT) << FP.SHIFT) {
			velocityVector.fp_y *= -1;
			fp_y = ((GoolGlobals.PITCH_Y + GoolGlobals.PITCH_HEIGHT) << FP.SHIFT) - fp_radius;
			
		}
	}

	/**
	 * Moves position back along the last movement direction by params value.
	 * Scalar velocity and velocity vector is not modified!
	 * Returns true if the ball did not move.
	 */
	public boolean fallBack(int dist) {
		// Direction comes from the last step rather than from velocityVector. Moving both the
		// position and the last position by the same amount keeps that step direction for later
		// calls.
		calc.fp_x = fp_x - fp_lastX;
		calc.fp_y = fp_y - fp_lastY;
		if (calc.fp_x == 0 && calc.fp_y == 0)
			return true;
		calc.normalizeApprox2();
		calc.mul(-dist);
		fp_x += calc.fp_x;
		fp_y += calc.fp_y;
		fp_lastX += calc.fp_x;
		fp_lastY += calc.fp_y;
		return false;
	}

	public byte getZone() {
		// Pixel offset from the pitch top, counted in whole TEAM_SPACING bands and capped at 2.
		// With spacing 100, offsets of 250 and 350 both give 2.
		return (byte) Math.min(((fp_y / FP.PRECISION_POW) - GoolGlobals.PITCH_Y) / GoolGlobals.TEAM_SPACING, 2);
	}

	public int getBallOwner() {
		// Counts half-spacing bands, caps them at 5 and takes the parity, so the owner alternates
		// 0, 1, 0 down the pitch. With spacing 100, offset 120 gives band 2 and owner 0, while
		// offset 170 gives band 3 and owner 1. Java's % keeps the sign, so an odd negative band
		// gives -1.
		return (Math.min(((fp_y / FP.PRECISION_POW) - GoolGlobals.PITCH_Y) / (GoolGlobals.TEAM_SPACING >> 1), 5) % 2);
	}

	public byte getZoneBetweenPlayers() {
		// Bands of one sixth of the pitch height, shifted down by half a band and capped at 4.
		// With height 240, offset 100 gives (100 - 20) / 40 = 2, and offsets within the first half
		// band truncate to 0.
		return (byte) Math.min(4, ((((fp_y / FP.PRECISION_POW) - GoolGlobals.PITCH_Y - (GoolGlobals.PITCH_HEIGHT /12)) / (GoolGlobals.PITCH_HEIGHT / 6))));
	}

	public void move(int delta) {
		velocityVector.normalizeApprox2();
		// delta is overwritten with 1, so each call advances one fixed step whatever the frame
		// time.
		delta = 1;
		// A pending force is added to the full velocity (direction times speed), not to the
		// direction alone. The sum is then split back into a length and a unit direction.
		if (externalForce.fp_x != 0 || externalForce.fp_y != 0) {
			velocityVector.fp_x = (velocityVector.fp_x * fp_scalarVelocity) >> FP.SHIFT;
			velocityVector.fp_y = (velocityVector.fp_y * fp_scalarVelocity) >> FP.SHIFT;
			velocityVector.add(externalForce);
			fp_scalarVelocity = velocityVector.getLengthApprox2();
			velocityVector.normalizeApprox2();
			externalForce.fp_x = 0;
			externalForce.fp_y = 0;
		}

		if (fp_scalarVelocity > fp_maxScalarVelocity)
			fp_scalarVelocity = fp_maxScalarVelocity;
		else if (fp_scalarVelocity < -fp_maxScalarVelocity)
			fp_scalarVelocity = -fp_maxScalarVelocity;
		
		// Position before the step is kept for fallBack and for the moved test in correctMove.
		fp_lastX = fp_x;
		fp_lastY = fp_y;
		fp_x += ((velocityVector.fp_x * fp_scalarVelocity * delta) / FP.PRECISION_POW);
		fp_y += ((velocityVector.fp_y * fp_scalarVelocity * delta) / FP.PRECISION_POW);

		// faster ball advances its rolling animation more often
		int proc = 0;
		// proc is the number of frames per animation frame. The sprite advances every frame at
		// full speed, every 2nd from three quarters, every 3rd from half, every 5th from a quarter
		// and every 6th below that. With a cap of 1024, speed 800 advances on every second frame.
		if (fp_scalarVelocity == fp_maxScalarVelocity)  {
			proc = 1;
		} else if (fp_scalarVelocity >= (fp_maxScalarVelocity >> 2) * 3) {
			proc = 2;
		} else if (fp_scalarVelocity >= (fp_maxScalarVelocity >> 1) ) {
			proc = 3;	
		} else if (fp_scalarVelocity >= (fp_maxScalarVelocity >> 2)) {
			proc = 5;
		} else {
			proc = 6;
		}
		if (fp_scalarVelocity != 0 && game.mainGameCanvas.framesCount % proc == 0) {
			ballSprite.nextFrame();
		}
		// Resistance applies after the step and its animation, so it slows the next move.
		fp_scalarVelocity = (fp_scalarVelocity * fp_resistance) >> FP.SHIFT;
		// Shadow offset shrinks by one on three of every four frames (whenever framesCount & 3 is
		// non-zero) until it reaches 1.
		if(shadeHeight > 1 && (game.mainGameCanvas.framesCount & 3) != 0 )
		{
			shadeHeight--;
		}
	}

	public void correctMove() {
		// Zone picks one row per player through team index (i + 1 - playerID) / 2. As i runs 0 to
		// 4, this gives rows 0, 1, 1, 2, 2 for player 0 and 0, 0, 1, 1, 2 for player 1.
		int i = getZoneBetweenPlayers();
		int j = 0;
		// Only entry 0 is reset to -1; each entry is overwritten when its player collides.
		collidingCoords[0] = -1;
		collisionFlag = false;
		// A ball that did not move skips the player checks but still gets the wall and goal check.
		if (fp_lastX == fp_x && fp_lastY == fp_y)
			;
		else {
			for (j = 0; j < Game.players.length; j++) {
				int correction = Game.players[j]
						.team[(i + (1 - Game.players[j].playerID)) / 2].checkBallCollision();
				if (correction != 0) {
					// Pushes the ball back against its direction in proportion to correction + 1.
					calc.fp_x = (velocityVector.fp_x * ((correction) + 1)) / FP.PRECISION_POW;
					calc.fp_y = (velocityVector.fp_y * ((correction) + 1)) / FP.PRECISION_POW;
					fp_x -= calc.fp_x;
					fp_y -= calc.fp_y;
					collisionFlag = true;
					collidingCoords[j] = (i + (1 - Game.players[j].playerID)) / 2; 
					Game.players[j].collisionFlag = true;
				}
			}
			// When both players' rows hit the ball in the same pass, each of those rows gets
			// fallBack with half the ball radius.
			if (Game.players[1].collisionFlag && Game.players[0].collisionFlag) {
				Game.players[0].team[(i + (1 - Game.players[0].playerID)) / 2].fallBack(GoolGlobals.BALL_RADIUS >> 1);
				Game.players[1].team[(i + (1 - Game.players[1].playerID)) / 2].fallBack(GoolGlobals.BALL_RADIUS >> 1);
			}
		}

		checkWallCollision();
	}

	public void reCorrectMove() {
		// Repeats the push-out from correctMove without setting collision flags or coordinates and
		// without moving rows.
		int i = getZoneBetweenPlayers();
		int j = 0;
		if (fp_lastX == fp_x && fp_lastY == fp_y)
			;
		else
			for (j = 0; j < Game.players.length; j++) {
				int correction = Game.players[j].team[(i + (1 - Game.players[j].playerID)) / 2].checkBallCollision();
				if (correction != 0) {
					calc.fp_x = (velocityVector.fp_x * ((correction) + 1)) / FP.PRECISION_POW;
					calc.fp_y = (velocityVector.fp_y * ((correction) + 1)) / FP.PRECISION_POW;
					fp_x -= calc.fp_x;
					fp_y -= calc.fp_y;
				}
			}

		checkWallCollision();
	}
	
	public void resolveCollision(){
		// Reads collidingCoords and collidingBallInSet for each flagged player, so it belongs
		// after correctMove in the same step. doubleCollision is set when both players are flagged
		// and cleared otherwise.
		if (Game.players[0].collisionFlag){
			Game.players[0].team[collidingCoords[0]].balls[collidingBallInSet[0]].resolveCollision();
		}
		if(Game.players[1].collisionFlag){
			Game.players[1].team[collidingCoords[1]].balls[collidingBallInSet[1]].resolveCollision();
		}
		if (Game.players[1].collisionFlag && Game.players[0].collisionFlag){
			Game.doubleCollision = true;
		}
		else Game.doubleCollision = false;
	}

	private boolean checkForGoal() {
		// True when the ball lies wholly within the goal mouth and its edge has crossed the top or
		// bottom line. The mouth is centred on the pitch width with half-width HALF_GOAL_SIZE. For
		// pitch x 0, width 200 and half size 30, the ball's sides must lie strictly inside 70 to
		// 130.
		if (fp_x - fp_radius > (GoolGlobals.PITCH_X + (GoolGlobals.PITCH_WIDTH >> 1) - GoolGlobals.HALF_GOAL_SIZE) << FP.SHIFT
				&& fp_x + fp_radius < (GoolGlobals.PITCH_X + (GoolGlobals.PITCH_WIDTH >> 1) + GoolGlobals.HALF_GOAL_SIZE) << FP.SHIFT
				&& ((fp_y - fp_radius < GoolGlobals.PITCH_Y << FP.SHIFT) || (fp_y + fp_radius > ((GoolGlobals.PITCH_Y + GoolGlobals.PITCH_HEIGHT) << FP.SHIFT)))) {
			return true;
		}
		return false;
	}

	public void deinitialize() {

		// Releases the sprite and shadow image, which draw uses.
		ballSprite = null;
		ballImage = null;
		System.gc();
		
	}
	
}
