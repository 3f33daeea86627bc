/*
 * Simulates and draws the ball in fixed-point coordinates. update turns the unit direction in
 * velocity and the scalar speed into one step from prev to pos, folds in any pending kick, applies
 * friction and paces the sprite animation by speed. resolveCollisions and separateFromPlayers push
 * the ball back out of the current player slot of each team in MatchScreen.teams, then reflect it
 * at the field edges or flag it in a goal mouth via bounceWalls. updateContactFlags reads the slot
 * indices that resolveCollisions records, so it must run after it.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class Ball
{
	/**
	 * Added to the fixed-point positions unshifted in bounceWalls and isInGoalMouth.
	 */
	public int radius;
	/**
	 * Fixed-point multiplier: each update sets speed to speed * friction >> SHIFT.
	 */
	public int friction;
	public boolean outOfBounds;
	/**
	 * Holds only a direction, normalized at the start of each update, while speed holds the
	 * magnitude.
	 */
	public Vec2 velocity;
	public int speed;
	/**
	 * Impulse added by the next update and then reset; a zero vector means no kick.
	 */
	public Vec2 kick;
	public int maxSpeed;
	public Image image;
	public SpriteSheet animation;
	/**
	 * Vertical shadow distance in pixels; update lowers it toward 1, so a raised value settles
	 * back over a few frames.
	 */
	public int shadowOffset;
	/**
	 * Fixed-point positions before and after the last step; their difference gives moveBy its
	 * direction and tells the collision methods whether the ball moved.
	 */
	public int prevX, posX;
	public int prevY, posY;
	/**
	 * Slot index per team that the ball hit in resolveCollisions; only entry 0 is reset to -1
	 * there. Nothing in this class writes pocketSlots.
	 */
	public int[] pocketIndices;
	public int[] pocketSlots;
	/**
	 * Work vector overwritten by moveBy and the collision methods on every use.
	 */
	private Vec2 scratch;
	public MatchScreen game;

	public Ball(MatchScreen game)
	{
		this.radius = GameConstants.ballRadius;
		this.friction = GameConstants.ballFriction;
		this.outOfBounds = false;
		this.velocity = new Vec2(0, 1);
		this.speed = 0;
		this.kick = new Vec2(0, 0);
		this.maxSpeed =GameConstants.ballMaxSpeed;
		this.shadowOffset = 1;
		this.pocketIndices = new int[2];
		this.pocketSlots = new int[2];
		this.scratch = new Vec2(0, 0);
		this.game = game;

		try
		{
			image = Image.createImage("/pilka.png");
			// The ball sheet is cut into a grid of 4 columns by 8 rows of frames.
			animation = new SpriteSheet(image, image.getWidth() / 4, image.getHeight() / 8);
			// From here on, image holds the shadow, not the ball.
			image = Image.createImage("/pilka_cien.png");
		}
		catch (IOException e)
		{
			// On a load failure the error is only printed, and image or animation stays null.
			e.printStackTrace();
		}
	}

	public final void draw(Graphics g)
	{
		// The shadow is drawn first so the ball covers it; anchor 3 is HCENTER | VCENTER, centring
		// both images on the point.
		g.drawImage(image, (posX >> FixedPoint.SHIFT) + 1, (posY >> FixedPoint.SHIFT) + shadowOffset, 3);
		this.animation.draw(g, posX >> FixedPoint.SHIFT, posY >> FixedPoint.SHIFT, 3);
	}

	private void bounceWalls()
	{
		// In a goal mouth the ball is neither reflected nor clamped, so it can leave the field.
		if (isInGoalMouth())
		{
			outOfBounds = true;
			return;
		}

		// Each axis reflects one velocity component and sets the position so the ball's edge
		// touches the wall; any overshoot past the wall is discarded, not mirrored.
		if (this.posX - this.radius < GameConstants.fieldLeft << FixedPoint.SHIFT)
		{
			velocity.x *= -1;
			this.posX = (GameConstants.fieldLeft << FixedPoint.SHIFT) + this.radius;
		}
		else if (this.posX + this.radius > ((GameConstants.fieldLeft + GameConstants.fieldWidth) << FixedPoint.SHIFT))
		{
			velocity.x *= -1;
			this.posX = ((GameConstants.fieldLeft + GameConstants.fieldWidth) << FixedPoint.SHIFT) - this.radius;
		}

		if (this.posY - this.radius < GameConstants.fieldTop << FixedPoint.SHIFT)
		{
			velocity.y *= -1;
			this.posY = (GameConstants.fieldTop << FixedPoint.SHIFT) + this.radius;
		}
		else if (this.posY + this.radius > ((GameConstants.fieldTop + GameConstants.fieldHeight) << FixedPoint.SHIFT))
		{
			velocity.y *= -1;
			this.posY = ((GameConstants.fieldTop + GameConstants.fieldHeight) << FixedPoint.SHIFT) - this.radius;
		}
	}
	
	/**
	 * Slides pos and prev together by residual against the direction of the last step, so pos -
	 * prev stays the same. Returns true without moving when the last step was zero, since there is
	 * then no direction.
	 */
	public final boolean moveBy(int residual)
	{
		scratch.x = this.posX - this.prevX;
		scratch.y = this.posY - this.prevY;

		if (scratch.x == 0 && scratch.y == 0)
		{
			return true;
		}

		scratch.normalize();
		scratch.scale(-residual);
		this.posX += scratch.x;
		this.posY += scratch.y;
		this.prevX += scratch.x;
		this.prevY += scratch.y;
		return false;
	}

	public final int getAnimationRow()
	{
		// The vertical band index is capped at 5 and reduced mod 2, giving 0 or 1; for example,
		// band 3 gives 3 % 2 = 1.
		return Math.min((this.posY / 256 - GameConstants.fieldTop) / (GameConstants.rowHeight >> 1), 5) % 2;
	}

	public final byte getPhaseIndex()
	{
		// Bands are a sixth of the field high, offset by a twelfth and capped at 4. For example,
		// with fieldHeight 120, a ball 70 units below fieldTop gives (70 - 10) / 20 = 3.
		return (byte) Math.min(4, (this.posY / 256 - GameConstants.fieldTop - (GameConstants.fieldHeight / 12)) / (GameConstants.fieldHeight / 6));
	}

	public final void update(int frameCounter)
	{
		velocity.normalize();

		if (kick.x != 0 || kick.y != 0)
		{
			// Rebuilds the full velocity from direction times speed before adding the kick; the
			// length of the sum becomes the new speed.
			velocity.x = velocity.x * speed >> FixedPoint.SHIFT;
			velocity.y = velocity.y * speed >> FixedPoint.SHIFT;
			velocity.add(kick);

			speed = velocity.approxLength();
			velocity.normalize();
			kick.x = 0;
			kick.y = 0;
		}

		if (speed > maxSpeed)
		{
			speed = maxSpeed;
		}
		else if (speed < -maxSpeed)
		{
			speed = -maxSpeed;
		}

		// The position is saved before moving, so prev-to-pos is always the latest step.
		this.prevX = this.posX;
		this.prevY = this.posY;

		this.posX += velocity.x * speed * 1 / FixedPoint.ONE;
		this.posY += velocity.y * speed * 1 / FixedPoint.ONE;
		// Friction comes after the move, so each step uses the speed from before friction.
		speed = speed * friction >> FixedPoint.SHIFT;

		// the faster the ball, the more often the animation advances
		int interval;

		// Faster balls get shorter intervals: from three quarters of maxSpeed upward, frames
		// advance every second frame; below a quarter, every sixth.
		if (speed == maxSpeed)
		{
			interval = 1;
		}
		else if (speed >= (maxSpeed >> 2) * 3)
		{
			interval = 2;
		}
		else if (speed >= maxSpeed >> 1)
		{
			interval = 3;
		}
		else if (speed >= maxSpeed >> 2)
		{
			interval = 5;
		}
		else
		{
			interval = 6;
		}

		// A stopped ball keeps its frame.
		if (speed != 0 && game.host.frameCounter % interval == 0L)
		{
			this.animation.nextFrame();
		}

		// Lowered on three of every four frames, namely those whose counter is not a multiple of
		// 4.
		if (this.shadowOffset > 1 && (game.host.frameCounter & 3L) != 0L)
		{
			this.shadowOffset--;
		}
	}

	public final void resolveCollisions()
	{
		byte phaseIndex = this.getPhaseIndex();
		int distance;
		this.pocketIndices[0] = -1;

		if (this.prevX != this.posX || this.prevY != this.posY)
		{
			for (int team = 0; team < MatchScreen.teams.length; ++team)
			{
				// Team slot index is (phase + 1 - playerIndex) / 2; for example, phase 3 gives
				// slot 2 for playerIndex 0 and slot 1 for playerIndex 1.
				distance = MatchScreen.teams[team].slots[(phaseIndex + (1 - MatchScreen.teams[team].playerIndex)) / 2].collisionDistance();
				if (distance != 0)
				{
					// Backs the ball out along its direction by the overlap plus one unit.
					this.scratch.x = velocity.x * (distance + 1) / FixedPoint.ONE;
					this.scratch.y = velocity.y * (distance + 1) / FixedPoint.ONE;
					this.posX -= this.scratch.x;
					this.posY -= this.scratch.y;
					this.pocketIndices[team] = (phaseIndex + (1 - MatchScreen.teams[team].playerIndex)) / 2;
					MatchScreen.teams[team].moved = true;
				}
			}

			// When the ball touches both teams, both contacting slots are shifted by half a ball
			// radius.
			if (MatchScreen.teams[1].moved && MatchScreen.teams[0].moved)
			{
				MatchScreen.teams[0].slots[(phaseIndex + (1 - MatchScreen.teams[0].playerIndex)) / 2].shift(GameConstants.ballRadius >> 1);
				MatchScreen.teams[1].slots[(phaseIndex + (1 - MatchScreen.teams[1].playerIndex)) / 2].shift(GameConstants.ballRadius >> 1);
			}
		}

		this.bounceWalls();
	}

	public final void separateFromPlayers()
	{
		// Same push-out as resolveCollisions, but it records no slots and sets no team flags.
		byte phaseIndex = this.getPhaseIndex();

		if (this.prevX != this.posX || this.prevY != this.posY)
		{
			for (int team = 0; team < MatchScreen.teams.length; ++team)
			{
				int distance = MatchScreen.teams[team].slots[(phaseIndex + (1 - MatchScreen.teams[team].playerIndex)) / 2].collisionDistance();
				if (distance != 0)
				{
					this.scratch.x = velocity.x * (distance + 1) / FixedPoint.ONE;
					this.scratch.y = velocity.y * (distance + 1) / FixedPoint.ONE;
					this.posX -= this.scratch.x;
					this.posY -= this.scratch.y;
				}
			}
		}

		this.bounceWalls();
	}

	public final void updateContactFlags()
	{
		if (MatchScreen.teams[0].moved)
		{
			// Uses the slot recorded by resolveCollisions for each team flagged as moved.
			MatchScreen.teams[0].slots[pocketIndices[0]].subSlots[pocketSlots[0]].tick();
		}

		if (MatchScreen.teams[1].moved)
		{
			MatchScreen.teams[1].slots[pocketIndices[1]].subSlots[pocketSlots[1]].tick();
		}

		// pushBack is true only while both teams are in contact.
		if (MatchScreen.teams[1].moved && MatchScreen.teams[0].moved)
		{
			MatchScreen.pushBack = true;
		}
		else
		{
			MatchScreen.pushBack = false;
		}
	}

	private boolean isInGoalMouth()
	{
		// The ball counts as in the goal mouth when it lies wholly inside the goal's width,
		// centred on the field, and crosses the top or bottom edge.
		if (this.posX - this.radius > (GameConstants.fieldLeft + (GameConstants.fieldWidth >> 1) - GameConstants.goalHalfWidth) << FixedPoint.SHIFT)
		{
			if (this.posX + this.radius < (GameConstants.fieldLeft + (GameConstants.fieldWidth >> 1) + GameConstants.goalHalfWidth) << FixedPoint.SHIFT)
			{
				if (this.posY - this.radius < GameConstants.fieldTop << FixedPoint.SHIFT || this.posY + this.radius > (GameConstants.fieldTop + GameConstants.fieldHeight) << FixedPoint.SHIFT)
					return true;
			}
		}
		return false;
	}

	public final void release()
	{
		this.animation = null;
		this.image = null;
		// Requests a collection now that the images are unreferenced.
		System.gc();
	}
}
