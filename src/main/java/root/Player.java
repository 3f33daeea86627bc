/*
 * Models one side of a match with three StaticSet members. resetPosition places each in its own
 * horizontal band, and move drives only the set chosen from the ball's zone. Each update maps
 * Game.ball.getZoneBetweenPlayers to a set index, caps the requested speed at the AI or human
 * limit and moves that set. correctMove, reCorrectMove and forceCorrection then push the set back
 * when it overlaps the ball, and correctMove also records the collision on the ball. playerID 0 or
 * 1 shifts the bands by half of teamSpacing, so the two sides' bands alternate.
 */
package root;

import framework.MainGameCanvas;
import framework.graphics.SimpleSprite;
import framework.math.FP;
import framework.math.Vector2D;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Player {
    /**
     * The requested velocity, set from outside; move zeroes it whenever the driven set changes.
     */
    public int xMoovingSpeed;
    public int yMoovingSpeed;    
    public int fp_acceleration = GoolGlobals.MAX_HUMAN_ACC;
    public boolean ai = false;
    /**
     * The constructor calls resetPosition, which fills any null slot, so all three sets exist once
     * the constructor returns.
     */
    public StaticSet[] team = new StaticSet[3];
    public int teamSpacing = GoolGlobals.TEAM_SPACING;
    public byte playerID = 0;
    public int lastMovingSet = 0;
    public int currentMovingSet = 0;
    public boolean collisionFlag = false;
    public SimpleSprite ballImage;
    public Vector2D tempVec = new Vector2D(0, 0);
    public boolean cornerRun = false;
    public int score = 0;
    private MainGameCanvas game;
    
    public Player(byte id, int team, MainGameCanvas game) {
        this.game = game;
        playerID = id;
        Image image;
        try {
            // Team 2, for example, loads "/2team.png"; the sprite takes half its width. On failure
            // ballImage stays null.
            image = Image.createImage("/"+team+"team.png");
            ballImage = new SimpleSprite(image, image.getWidth()>>1, image.getHeight());
        } catch (IOException e) {
            e.printStackTrace();
        }
        resetPosition();
    }
    
    public void update(int delta) {
        move(delta);
    }
    
    public void draw(Graphics g) {
        for(int i=0; i<team.length; i++) {
            team[i].draw(g);
        }
    }

    public void resetPosition() {
        for(int i=0; i<team.length; i++) {
            if(team[i] == null) {
                team[i] = new StaticSet(this);
            }
            // Each band is teamSpacing/2 = 42 px tall. For side 0 they start at y 35, 120 and 205,
            // and for side 1 at 77, 162 and 247. For example, side 1's set 0 starts at 35 + 0 + 5
            // + 42 = 82 px.
            team[i].fp_y = ((i*teamSpacing + GoolGlobals.PITCH_Y + 5 + (playerID * teamSpacing/2)) << FP.SHIFT) + GoolGlobals.PLAYER_RADIUS;
            // Every set starts at x = 14 + 55 - 4 = 65 px and may range across the full pitch
            // width.
            team[i].fp_x = ((GoolGlobals.PITCH_X + GoolGlobals.SET_SPACING-4) << FP.SHIFT) + GoolGlobals.PLAYER_RADIUS;
            team[i].fp_leftBound = ((GoolGlobals.PITCH_X) << FP.SHIFT) + GoolGlobals.PLAYER_RADIUS;
            team[i].fp_rightBound = ((GoolGlobals.PITCH_X+GoolGlobals.PITCH_WIDTH) << FP.SHIFT) - GoolGlobals.PLAYER_RADIUS;
            team[i].fp_upBound = ((GoolGlobals.PITCH_Y + i*teamSpacing +(playerID*teamSpacing/2)) << FP.SHIFT) + GoolGlobals.PLAYER_RADIUS+GoolGlobals.BALL_RADIUS/2;
            team[i].fp_downBound = ((GoolGlobals.PITCH_Y + (playerID*teamSpacing/2) + i*teamSpacing + teamSpacing/2) << FP.SHIFT) - GoolGlobals.PLAYER_RADIUS-GoolGlobals.BALL_RADIUS/2;
            team[i].move(xMoovingSpeed, yMoovingSpeed);
        }
        // The middle set is pushed to the top of its band for side 1 and to the bottom for side 0.
        if(playerID == 1)
            team[1].fp_y=team[1].fp_upBound+(GoolGlobals.PLAYER_RADIUS<<FP.SHIFT);
        else
            team[1].fp_y=team[1].fp_downBound-(GoolGlobals.PLAYER_RADIUS<<FP.SHIFT);
        team[1].move(xMoovingSpeed, yMoovingSpeed);
    }

    public void move(int delta) {
        lastMovingSet = currentMovingSet;
        int i = Game.ball.getZoneBetweenPlayers();
        // strefa pilki -> indeks zestawu tego gracza
        i=(i+(1-playerID))/2;
        boolean forceCollision = false;
        collisionFlag = false;
        currentMovingSet = i;
            // Zeroing the speed on a switch keeps the newly driven set from inheriting the
            // previous set's velocity.
            if(i != lastMovingSet) {
                xMoovingSpeed = 0;
                yMoovingSpeed = 0;
            }
            currentMovingSet = i;
            tempVec.fp_x = xMoovingSpeed;
            tempVec.fp_y = yMoovingSpeed;            
            
            if(ai) { 
                // A vector longer than the limit is rescaled to the limit's length, while a
                // shorter one passes unchanged; AI sides get the much lower cap.
                if(tempVec.getLengthApprox2()>GoolGlobals.MAX_AI_VELOCITY) {
                    tempVec.normalizeApprox2();
                    tempVec.mul(GoolGlobals.MAX_AI_VELOCITY);
                }
            }
            else {
                if(tempVec.getLengthApprox2()>GoolGlobals.MAX_HUMAN_VELOCITY) {
                    tempVec.normalizeApprox2();
                    tempVec.mul(GoolGlobals.MAX_HUMAN_VELOCITY);
                }
            }
            
            // Only the driven set is marked active here; the others keep whatever active value
            // they had.
            team[i].active = true;
            team[i].move(tempVec.fp_x, tempVec.fp_y);
    }
    
    public void forceCorrection() {
        int i = Game.ball.getZoneBetweenPlayers();
        i=(i+(1-playerID))/2;
        int correction = team[i].checkBallCollision();
        if(correction!=0) {
            // Always falls back by half the ball radius, whatever the sign or size of the
            // correction.
            team[i].forcedFallBack(GoolGlobals.BALL_RADIUS >> 1);
        }
    }
    
    public void correctMove() {
        int i = Game.ball.getZoneBetweenPlayers();
        i=(i+(1-playerID))/2;
        int correction = team[i].checkBallCollision();
        if((correction != 0)) {        
            team[i].fallBack(correction);
        }
        if(correction!=0) {
            collisionFlag = true;
            // Stores on the ball which set index of this side hit it.
            Game.ball.collidingCoords[playerID] = i;
        }
    }

    public void reCorrectMove() {
        // Same push-back as correctMove, but it does not set collisionFlag or record the collision
        // on the ball.
        int i = Game.ball.getZoneBetweenPlayers();
        i=(i+(1-playerID))/2;
        int correction = team[i].checkBallCollision();
        if(correction!=0) {
            team[i].fallBack(correction);
        }
    }
    
    public void deinitialize() {
        // Only the sprite is dropped; the team sets and their positions stay.
        ballImage = null;
        System.gc();
    }
}
