/*
 * Models one round figure in a row, kept at fixed-point coordinates (shifted by FP.SHIFT) and
 * owned by a StaticSet, which places it and supplies the wall bounds. It measures overlap with
 * Game.ball and turns a contact into a new ball direction and speed. When kicked it hides itself
 * until the set shows it again. A contact starts a short hit animation and raises the shadow
 * offset, and update, called from the set's move, winds both back.
 */
package root;

import framework.graphics.SimpleSprite;
import framework.math.FP;
import framework.math.Vector2D;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StaticBall
{
    public int fp_x;
    public int fp_y;
    /**
     * Vertical pixel offset of the shadow below the sprite. Its resting value is 2;
     * resolveCollision raises it and update lowers it back to 2.
     */
    public int shadeHeight = 2;
    public StaticSet set;
    public Player playerRef;
    public int fp_radius = GoolGlobals.PLAYER_RADIUS;
    public int fp_mass = GoolGlobals.PLAYER_MASS;
    public SimpleSprite ballImage;
    public Image ballShade;
    /**
     * Per-axis correction (x, y) that wallCollide computes to bring the figure back inside the
     * set's bounds. StaticSet reads it to shift the whole row.
     */
    public int[] afterCollision = new int[2];
    public boolean visible = true;
    public boolean cards = false;
    /**
     * Milliseconds at which kickMe hid the figure. StaticSet.move compares this with its KICK_TIME
     * to show the figure again.
     */
    public long outTime;
    public int maxOutTime = GoolGlobals.MAX_OUT_TIME;
    /**
     * Scratch vectors reused by each call. Several methods overwrite distance, so it holds nothing
     * meaningful between calls.
     */
    private Vector2D distance = new Vector2D(0, 0);
    private Vector2D distance2 = new Vector2D(0, 0);
    private Vector2D normal = new Vector2D(0, 0);
    private boolean hit = false;
    /**
     * Remaining update calls during which the hit frame is drawn. A contact sets it to
     * ANIMATION_TIME.
     */
    private int hitCounter = 0;
    private final int ANIMATION_TIME = 6;
    private Vector2D normal2 = new Vector2D(0, 0);

    public StaticBall(Player player, StaticSet set)
    {
        ballImage = player.ballImage;
        playerRef = player;
        this.set = set;
        try
        {
            // Each figure loads its own copy of the shadow image. On IOException the stack trace
            // is printed and ballShade stays null.
            ballShade = Image.createImage("/zawodnicy_cien.png");
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Computes, per axis, the offset that brings the centre back inside the set's bounds, and
     * returns whether any axis is out. Example: fp_x 5 units left of fp_leftBound gives
     * afterCollision[0] = 5 and returns true. Inside both ranges, both entries are reset to 0 and
     * it returns false.
     */
    public boolean wallCollide()
    {
        if (fp_x < set.fp_leftBound)
        {
            afterCollision[0] = set.fp_leftBound - fp_x;
        }
        else if (fp_x > set.fp_rightBound)
        {
            afterCollision[0] = set.fp_rightBound - fp_x;
        }
        else
        {
            afterCollision[0] = 0;
        }
        if (fp_y < set.fp_upBound)
        {
            afterCollision[1] = set.fp_upBound - fp_y;
        }
        else if (fp_y > set.fp_downBound)
        {
            afterCollision[1] = set.fp_downBound - fp_y;
        }
        else
        {
            afterCollision[1] = 0;
        }
        if (afterCollision[0] == 0 && afterCollision[1] == 0)
        {
            return false;
        }
        return true;
    }

    public void draw(Graphics g)
    {
        // The shadow is drawn first so the sprite covers it, shifted 2 px right and shadeHeight px
        // down from the centre.
        g.drawImage(ballShade, (fp_x >> FP.SHIFT) + 2, (fp_y >> FP.SHIFT) + shadeHeight, Graphics.VCENTER | Graphics.HCENTER);
        // While hit, frame 1 is painted; otherwise the overload without a frame index is used.
        if (hit == true)
        {
            ballImage.paintWithAnchor(g, (fp_x >> FP.SHIFT), (fp_y >> FP.SHIFT), 1, Graphics.VCENTER | Graphics.HCENTER);
        }
        else
        {
            ballImage.paintWithAnchor(g, (fp_x >> FP.SHIFT), (fp_y >> FP.SHIFT), Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    /**
     * Bounces Game.ball off this figure. The contact normal n is the unnormalised vector from the
     * figure to the ball. The impulse 2*(vPlayer·n - vBall·n)/(playerMass + ballMass), scaled by
     * the shifted player mass, is added along n to the ball's velocity, following the
     * elastic-collision form.
     */
    public void resolveCollision()
    {
        int dotBefore = 0;
        int dotAfter = 0;
        int fp_result = 0;
        normal.fp_x = Game.ball.fp_x - fp_x;
        normal.fp_y = Game.ball.fp_y - fp_y;
        distance.fp_x = set.playerRef.xMoovingSpeed;
        distance.fp_y = set.playerRef.yMoovingSpeed;
        dotBefore = distance.dotProduct(normal);
        distance.fp_x = (Game.ball.velocityVector.fp_x * Game.ball.fp_scalarVelocity) >> FP.SHIFT;
        distance.fp_y = (Game.ball.velocityVector.fp_y * Game.ball.fp_scalarVelocity) >> FP.SHIFT;
        dotAfter = distance.dotProduct(normal);
        // Shifting left by FP.SHIFT before dividing keeps the quotient in fixed point instead of
        // truncating it to an integer.
        fp_result = ((2 * (dotBefore - dotAfter)) << FP.SHIFT) / (GoolGlobals.PLAYER_MASS + GoolGlobals.BALL_MASS);
        normal.mul((fp_result * (GoolGlobals.PLAYER_MASS >> GoolGlobals.MASS_SCALE)) >> FP.SHIFT);
        distance.add(normal);
        // The speed is the approximate length of the new velocity before clamping, and AI players'
        // hits are made three times as fast.
        if (playerRef.ai == true)
        {
            Game.ball.fp_scalarVelocity = distance.getLengthApprox2() * 3;
        }
        else
        {
            Game.ball.fp_scalarVelocity = distance.getLengthApprox2();
        }
        // Direction and magnitude are stored separately: velocityVector gets the unit direction
        // and fp_scalarVelocity the speed.
        distance.normalizeApprox2();
        Game.ball.velocityVector.fp_x = distance.fp_x;
        Game.ball.velocityVector.fp_y = distance.fp_y;
        // Clamps the speed to ±fp_maxScalarVelocity. Example: an AI hit with length 10 and a
        // maximum of 20 gives 30, which is cut to 20.
        if (Game.ball.fp_scalarVelocity > Game.ball.fp_maxScalarVelocity)
        {
            Game.ball.fp_scalarVelocity = Game.ball.fp_maxScalarVelocity;
        }
        else if (Game.ball.fp_scalarVelocity < -Game.ball.fp_maxScalarVelocity)
        {
            Game.ball.fp_scalarVelocity = -Game.ball.fp_maxScalarVelocity;
        }
        // The player's movement is zeroed, so a following contact sees no player motion in
        // dotBefore.
        set.playerRef.yMoovingSpeed = 0;
        set.playerRef.xMoovingSpeed = 0;
        // The figure's own shadow only dips while it is near rest (below 3), and by at most 4 px.
        if (Game.ball.shadeHeight > 1 && shadeHeight < 3)
        {
            shadeHeight += Math.min(Game.ball.shadeHeight, 4);
        }
        // The ball's shadow offset follows its speed: an integer speed of 3 gives 7, and the value
        // never falls below 1.
        Game.ball.shadeHeight = Math.max(4 + (Game.ball.fp_scalarVelocity >> FP.SHIFT), 1);
        hit = true;
        hitCounter = ANIMATION_TIME;
    }

    /**
     * Returns 1 when the ball's horizontal span overlaps the figure's and the figure lies lower on
     * screen (greater y). Returns -1 when they overlap and the figure is level or higher, and 0
     * when there is no overlap.
     */
    public byte behindBall() //czy pilka za zawodnikiem
    {
        if (Game.ball.fp_x + GoolGlobals.BALL_RADIUS > fp_x - GoolGlobals.PLAYER_RADIUS
                && Game.ball.fp_x - GoolGlobals.BALL_RADIUS < fp_x + GoolGlobals.PLAYER_RADIUS)
        {
            if (fp_y > Game.ball.fp_y)
            {
                return 1;
            }
            else
            {
                return -1;
            }
        }
        return 0;
    }

    /**
     * Predicts contact one step ahead by moving the figure by the player's current speed before
     * measuring. Returns how far the approximate gap falls short of the radius sum, or 0.
     */
    public int ballInRange()
    {
        int dist = 0;
        distance.fp_x = fp_x + set.playerRef.xMoovingSpeed - Game.ball.fp_x;
        distance.fp_y = fp_y + set.playerRef.yMoovingSpeed - Game.ball.fp_y;
        dist = distance.getLengthApprox2();
        if (dist < GoolGlobals.BALL_RADIUS + GoolGlobals.PLAYER_RADIUS)
        {
            return GoolGlobals.BALL_RADIUS + GoolGlobals.PLAYER_RADIUS - dist;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Returns penetration depth against the ball. The cheap approximate length filters first, with
     * twice the radius sum as margin; only within that margin is the exact getLength used for the
     * real test.
     */
    public int ballCollides()
    {
        int dist = 0;
        distance.fp_x = fp_x - Game.ball.fp_x;
        distance.fp_y = fp_y - Game.ball.fp_y;
        dist = distance.getLengthApprox2();
        if (dist < 2 * (GoolGlobals.BALL_RADIUS + GoolGlobals.PLAYER_RADIUS))
        {
            dist = distance.getLength();
            if (dist < GoolGlobals.BALL_RADIUS + GoolGlobals.PLAYER_RADIUS)
            {
                return GoolGlobals.BALL_RADIUS + GoolGlobals.PLAYER_RADIUS - dist;
            }
            else
            {
                return 0;
            }
        }
        else
        {
            return 0;
        }
    }

    public void kickMe()
    {
        visible = false;
        outTime = System.currentTimeMillis();
    }

    /**
     * The shadow offset falls by 1 per call until it reaches 2. hit is cleared on the call after
     * hitCounter reaches 0.
     */
    public void update()
    {
        if (shadeHeight > 2)
        {
            shadeHeight--;
        }
        if (hitCounter > 0)
        {
            hitCounter--;
        }
        else
        {
            hit = false;
        }
    }
}
