/*
 * Holds a row of figures at a common y, spaced ballDistance pixels apart from the row origin fp_x,
 * and moves them together inside the rectangle given by the four fp_*Bound fields. move and push
 * shift the origin and re-lay out every figure. When a visible figure crosses a bound, they pull
 * the whole row back and zero the player's speed on the blocked axis. fp_lastX/fp_lastY keep the
 * previous origin so fallBack can step the row back against its last motion after a contact. The
 * query methods pick figures relative to Game.ball and report collisions into it.
 */
package root;

import framework.math.FP;
import framework.math.Vector2D;

import javax.microedition.lcdui.Graphics;

public class StaticSet
{
    public int fp_x, fp_lastX, fp_y, fp_lastY, fp_upBound, fp_leftBound, fp_rightBound, fp_downBound;
    public int ballDistance = GoolGlobals.SET_SPACING;
    /**
     * Milliseconds a kicked figure stays hidden before move shows it again.
     */
    public int KICK_TIME = 10000;
    public Player playerRef;
    /**
     * Reset to false by every draw.
     */
    public boolean active = false;
    /**
     * Indexed left to right; figure 0 sits at the origin.
     */
    public StaticBall[] balls = new StaticBall[GoolGlobals.SET_BALL_COUNT];
    private Vector2D distance = new Vector2D(0, 0);

    /**
     * Each figure shares the player and this set. The first move or push recomputes every position
     * from the origin.
     */
    public StaticSet(Player player)
    {
        for (int i = 0; i < balls.length; i++)
        {
            balls[i] = new StaticBall(player, this);
            balls[i].fp_x = fp_x + (i * ballDistance);
            balls[i].fp_y = fp_y;
        }
        playerRef = player;
    }

    public void draw(Graphics g)
    {
        for (int i = 0; i < balls.length; i++)
        {
            if (balls[i].visible == true)
            {
                balls[i].draw(g);
            }
        }
        active = false;
    }

    /**
     * Shifts the row like move, but also shifts fp_lastX/fp_lastY by the same amount, wall
     * corrections included, so a push leaves the displacement fallBack uses unchanged. It neither
     * updates figures nor reshows kicked ones.
     */
    public void push(int x, int y)
    {
        int i = 0;
        fp_lastX += x;
        fp_lastY += y;
        fp_x += x;
        fp_y += y;
        for (i = 0; i < balls.length; i++)
        {
            // ballDistance is in pixels, hence the shift into fixed point; * binds tighter than
            // <<.
            balls[i].fp_x = fp_x + (i * ballDistance << FP.SHIFT);
            balls[i].fp_y = fp_y;
            if (balls[i].visible == true)
            {
                if (balls[i].wallCollide())
                {
                    fp_x += balls[i].afterCollision[0];
                    fp_y += balls[i].afterCollision[1];
                    fp_lastX += balls[i].afterCollision[0];
                    fp_lastY += balls[i].afterCollision[1];
                    if (balls[i].afterCollision[0] != 0)
                    {
                        playerRef.xMoovingSpeed = 0;
                    }
                    if (balls[i].afterCollision[1] != 0)
                    {
                        playerRef.yMoovingSpeed = 0;
                    }
                }
                // After a correction the origin has changed, so figures 0..i are laid out again,
                // and later figures pick up the new origin as the outer loop reaches them. x is
                // reused as the index because the offset is already applied.
                for (x = i; x >= 0; x--)
                {
                    balls[x].fp_x = fp_x + (x * ballDistance << FP.SHIFT);
                    balls[x].fp_y = fp_y;
                }
            }
        }
    }

    /**
     * Saves the origin as the last position and then advances it by (x, y), so fallBack can
     * retreat along this step.
     */
    public void move(int x, int y)
    {
        int i = 0;
        fp_lastX = fp_x;
        fp_lastY = fp_y;
        fp_x += x;
        fp_y += y;
        for (i = 0; i < balls.length; i++)
        {
            // A kicked figure reappears once KICK_TIME ms have passed since kickMe.
            if (balls[i].visible == false && System.currentTimeMillis() - balls[i].outTime > KICK_TIME)
            {
                balls[i].visible = true;
            }
            balls[i].fp_x = fp_x + (i * ballDistance << FP.SHIFT);
            balls[i].fp_y = fp_y;

            if (balls[i].visible == true)
            {
                balls[i].update();
                // Example: if figure 2 ends 8 units past fp_rightBound, afterCollision[0] = -8,
                // the origin moves 8 left and xMoovingSpeed becomes 0. Hidden figures never push
                // the row back. Unlike push, the correction is not copied into fp_lastX/fp_lastY,
                // so it counts as part of this step's displacement.
                if (balls[i].wallCollide())
                {
                    fp_x += balls[i].afterCollision[0];
                    fp_y += balls[i].afterCollision[1];
                    if (balls[i].afterCollision[0] != 0)
                    {
                        playerRef.xMoovingSpeed = 0;
                    }
                    if (balls[i].afterCollision[1] != 0)
                    {
                        playerRef.yMoovingSpeed = 0;
                    }
                }
                for (x = i; x >= 0; x--)
                {
                    balls[x].fp_x = fp_x + (x * ballDistance << FP.SHIFT);
                    balls[x].fp_y = fp_y;
                }
            }
        }
    }

    /**
     * Steps the row against its last displacement, which is normalised and then scaled by -dist.
     * If the row has not moved since the last position, the ball is moved back instead and true is
     * returned; false means the row moved. Bounds are not rechecked.
     */
    public boolean fallBack(int dist)
    {
        distance.fp_x = fp_x - fp_lastX;
        distance.fp_y = fp_y - fp_lastY;
        if (distance.fp_x == 0 && distance.fp_y == 0)
        {
            Game.ball.fallBack(dist);
            return true;
        }
        distance.normalizeApprox2();
        distance.mul(-dist);
        fp_x += distance.fp_x;
        fp_y += distance.fp_y;
        for (int i = 0; i < balls.length; i++)
        {
            balls[i].fp_x = fp_x + (i * ballDistance << FP.SHIFT);
            balls[i].fp_y = fp_y;
        }
        return false;
    }

    /**
     * Retreats the same way, but when the row has not moved it uses the direction from the row
     * origin to the ball. After scaling by -dist, the row backs away from the ball. The ball
     * itself is never moved, and the method always returns false.
     */
    public boolean forcedFallBack(int dist)
    {
        distance.fp_x = fp_x - fp_lastX;
        distance.fp_y = fp_y - fp_lastY;
        if (distance.fp_x == 0 && distance.fp_y == 0)
        {
            distance.fp_x = -(fp_x - Game.ball.fp_x);
            distance.fp_y = -(fp_y - Game.ball.fp_y);
        }
        distance.normalizeApprox2();
        distance.mul(-dist);
        fp_x += distance.fp_x;
        fp_y += distance.fp_y;
        for (int i = 0; i < balls.length; i++)
        {
            balls[i].fp_x = fp_x + (i * ballDistance << FP.SHIFT);
            balls[i].fp_y = fp_y;
        }
        return false;
    }

    /**
     * direction 0 scans from index 0 upward, and any other value scans from the last index down.
     * Returns null when every figure is hidden; the parameter doubles as the loop index.
     */
    public StaticBall getFirstVisible(int direction)
    {
        if (direction == 0)
        {
            for (direction = 0; direction < balls.length; direction++)
            {
                if (balls[direction].visible == true)
                {
                    return balls[direction];
                }
            }
        }
        else
        {
            for (direction = balls.length - 1; direction >= 0; direction--)
            {
                if (balls[direction].visible == true)
                {
                    return balls[direction];
                }
            }
        }
        return null;
    }

    /**
     * Chooses the visible figure with the least horizontal distance to the ball. A minDist of -1
     * means none found yet, and with no visible figure, figure 0 is returned.
     */
    public StaticBall getClosestBall()
    {
        int minDist = -1;
        int current = 0;
        for (int i = 0; i < balls.length; i++)
        {
            if (balls[i].visible)
            {
                int temp = Math.abs(balls[i].fp_x - Game.ball.fp_x);
                if (temp < minDist || minDist < 0)
                {
                    minDist = temp;
                    current = i;
                }
            }
        }
        // If the row cannot slide far enough for that figure to reach the ball, the neighbour is
        // taken instead. Example: figure 1 is 30 units right of the ball but figure 0 is only 10
        // from fp_leftBound, so the row can move left by at most 10 and figure 0 is returned. On
        // the right side, figure 2 is used as the last one.
        if (balls[current].fp_x - Game.ball.fp_x >= 0 && current > 0 && minDist > balls[0].fp_x - fp_leftBound)
        {
            current--;
        }
        else if (balls[current].fp_x - Game.ball.fp_x < 0 && current < 2 && minDist > fp_rightBound - balls[2].fp_x)
        {
            current++;
        }
        return balls[current];
    }

    /**
     * Returns 1 when the gap left of the leftmost visible figure is smaller than the gap right of
     * the rightmost one, and -1 otherwise, ties included.
     */
    public byte whereMoreSpace()
    {
        if (getFirstVisible(0).fp_x - fp_leftBound < fp_rightBound - getFirstVisible(1).fp_x)
        {
            return 1;
        }
        else
        {
            return -1;
        }
    }

    /**
     * Returns the first non-zero predicted overlap, scanning every figure whether visible or not,
     * or 0 when none touch.
     */
    public int getBallInRangeDist()
    {
        for (int i = 0; i < balls.length; i++)
        {
            int val = balls[i].ballInRange();
            if (val != 0)
            {
                return val;
            }
        }
        return 0;
    }

    /**
     * Only visible figures count. The index of the colliding figure is stored in
     * Game.ball.collidingBallInSet under this player's ID before its depth is returned.
     */
    public int checkBallCollision()
    {
        for (int i = 0; i < balls.length; i++)
        {
            if (balls[i].visible)
            {
                int tmp = balls[i].ballCollides();
                if (tmp != 0)
                {
                    Game.ball.collidingBallInSet[playerRef.playerID] = i;
                    return tmp;
                }
            }
        }
        return 0;
    }

    /**
     * Hides figure i until move reshows it after KICK_TIME, and returns it.
     */
    public StaticBall kickPlayer(int i)
    {
        balls[i].kickMe();
        return balls[i];
    }
}
