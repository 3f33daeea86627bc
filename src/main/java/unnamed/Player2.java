/*
 * A pitch player whose fixed-point position is kept inside a Bounds rectangle, drawn over a
 * shadow, and able to rewrite the shared MatchScreen.ball's speed and direction when it kicks.
 * needsMove measures how far the player sits outside its bounds on each axis, while sideOfBall and
 * distanceToBall test how close the ball is. applyKick reads bounds.center as the player's push,
 * applies it to the ball and then zeroes it. applyKick also starts a six-tick kick pose and raises
 * the shadow, and tick winds both back. Positions are fixed point and are shifted right by
 * FixedPoint.SHIFT only when drawn.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Zawodnik z cieniem, odbijajacy pilke w granicach swojego obszaru.
 */

public final class Player2
  {
	/**
	 * Area the player must stay in, in the same fixed-point units as posX and posY; its center
	 * vector serves as the player's push in applyKick and is reset to zero after each kick.
	 */
	public Bounds bounds;
	/**
	 * Team given to the constructor; when its boosting flag is set, applyKick triples the ball
	 * speed.
	 */
	public Team ball;
	
	public SpriteSheet sprites;
	public Image shadowImage;
	
	/**
	 * Pixel drop of the shadow below the sprite; applyKick can raise it and tick lowers it by one
	 * per call until it is back at 2.
	 */
	public int shadowY = 2;	
	public int posX;
	public int posY;

    /**
     * Filled by needsMove: index 0 holds the x correction and index 1 the y correction, each being
     * the amount to add to reach the nearest edge of bounds.
     */
    public int[] moveDelta = new int[2];
	public boolean active = true;
			
	/**
	 * Scratch vectors shared by applyKick and distanceToBall so no vector is allocated per call;
	 * each call overwrites them, so nothing is carried between calls.
	 */
	private Vec2 tmpVec = new Vec2(0,0), targetVec = new Vec2(0,0);
	private boolean moving = false;
	public long lastTouched;

	private int moveTimer = 0;
	
	/**
	 * If the shadow image fails to load, the error is only printed and shadowImage stays null.
	 */
	public Player2(Team team,Bounds bounds2)
    {
		sprites=team.teamImage;
		ball=team;
		bounds=bounds2;
		try
		  {
		    shadowImage = Image.createImage("/zawodnicy_cien.png");
		  }
		catch (IOException e)
	      {
		    e.printStackTrace();
		  }
    }
	
	/**
	 * Example: with bounds.left = 10 and posX = 4, moveDelta[0] becomes 6; if posY lies between
	 * top and bottom, moveDelta[1] is 0 and the method returns true. It returns false only when
	 * the player is inside or on the edges on both axes.
	 */
	public final boolean needsMove()
	  {
	    if(posX<bounds.left)
	      {
		    moveDelta[0]=bounds.left-posX;
	      }
	    else if(posX>bounds.right)
	      {
		    moveDelta[0]=bounds.right-posX;
	      }
	    else
	      {
	        moveDelta[0]=0;
	      }
	    
	    if(posY<bounds.top)
          {
        	moveDelta[1]=bounds.top-posY;
          }
	    else if(posY>bounds.bottom)
          {
	    	moveDelta[1]=bounds.bottom-posY;
          }
	    else
	      {
	    	moveDelta[1]=0;
	      }
	    
	    if(moveDelta[0]==0&&moveDelta[1]==0) 
	      {
	        return false;
	      }
	    return true;
	  }
	
	public final void paint(Graphics g)
	  {
	    // The shadow is drawn first so the sprite covers it, offset 2 px right and shadowY px
	    // down, both centred on the player.
	    g.drawImage(shadowImage,(posX >> FixedPoint.SHIFT)+2,(posY >> FixedPoint.SHIFT)+ shadowY , Graphics.HCENTER | Graphics.VCENTER);
	    // For the ticks after a kick, frame 1 is shown as the kick pose; otherwise the sheet's
	    // default frame is drawn, with transform 3 in both cases.
	    if(moving)
	      {
		    sprites.drawFrameTransformed(g,posX >> FixedPoint.SHIFT,posY >> FixedPoint.SHIFT, 1 ,3);
	      }
	    else
	      {
	        sprites.drawTransformed(g,posX >> FixedPoint.SHIFT,posY >> FixedPoint.SHIFT,3);
	      }
	    
	  }
	
	/**
	 * The kick is handled as a one-dimensional elastic collision along the line from the player to
	 * the ball. mom0 and mom1 are the unnormalised dot products of the player's push and the
	 * ball's velocity with that line. hit = 2·(mom0−mom1)/(mass+massBase) is kept in fixed point.
	 * The line vector is scaled by hit times (mass>>massShift) and added to the ball's old
	 * velocity vector to give its new one.
	 */
	public final void applyKick()
	  {        
		int hit = 0;
        int mom0 = 0; //p1 projection
        int mom1 = 0; //p2 projection
        int dot = 0;
        
        //get trajectory
        targetVec.x = MatchScreen.ball.posX - posX;
        targetVec.y = MatchScreen.ball.posY - posY;
        
        //get original momentum for player
        tmpVec.x = bounds.center.x;
        tmpVec.y = bounds.center.y;
        dot = tmpVec.dot(targetVec);
        mom0 = dot;
        
        //get original momentum for ball
        tmpVec.x =  (MatchScreen.ball.velocity.x*MatchScreen.ball.speed)>>FixedPoint.SHIFT;
        tmpVec.y =  (MatchScreen.ball.velocity.y*MatchScreen.ball.speed)>>FixedPoint.SHIFT;
        dot = tmpVec.dot(targetVec);
        mom1 = dot;
        
        //get new momentum for ball
        hit = ((2*(mom0-mom1))<<FixedPoint.SHIFT)/(GameConstants.mass+GameConstants.massBase);
        targetVec.scale((hit*(GameConstants.mass>>GameConstants.massShift))>>FixedPoint.SHIFT);
        tmpVec.add(targetVec);
                        
        //change velocity of ball
        if(this.ball.boosting)
          {
	        // The speed is taken before normalising, because normalize discards the magnitude.
	        MatchScreen.ball.speed = tmpVec.approxLength()*3;
          }
        else
          {
            MatchScreen.ball.speed = tmpVec.approxLength();
          }
        
        // After this, the ball's velocity holds only the direction and speed alone carries the
        // magnitude.
        tmpVec.normalize();

        MatchScreen.ball.velocity.x = tmpVec.x;
        MatchScreen.ball.velocity.y = tmpVec.y;
        
        // Speed is clamped to the range −maxSpeed to +maxSpeed.
        if(MatchScreen.ball.speed >MatchScreen.ball.maxSpeed)
          {
            MatchScreen.ball.speed = MatchScreen.ball.maxSpeed;
          }  
        else if(MatchScreen.ball.speed <-MatchScreen.ball.maxSpeed)
          {
            MatchScreen.ball.speed = -MatchScreen.ball.maxSpeed;
          }  

        // The push is used up here, so a second kick before center is set again adds no player
        // momentum.
        bounds.center.y = 0;
        bounds.center.x = 0;
        
        //increase shadow offset
        if(MatchScreen.ball.shadowOffset>1&&shadowY<3) shadowY = shadowY + Math.min(MatchScreen.ball.shadowOffset, 4);
        MatchScreen.ball.shadowOffset = Math.max(4+(MatchScreen.ball.speed >> FixedPoint.SHIFT), 1);
        
        moving = true;
        // tick keeps the kick pose for six calls before clearing moving.
        moveTimer = 6;
      }
	
	/**
	 * Returns 0 unless the ball's x is less than kickRadius+kickReach from the player's x.
	 * Otherwise it returns 1 when the player is below the ball (larger y) and −1 when above or
	 * level.
	 */
	public final byte sideOfBall() 
      {
	    if(MatchScreen.ball.posX+GameConstants.kickRadius>posX-GameConstants.kickReach &&
	       MatchScreen.ball.posX-GameConstants.kickRadius<posX+GameConstants.kickReach) 
		  {
	        if(posY > MatchScreen.ball.posY)
	          {
		        return 1;
	          }
	        else
	          {
	            return -1;
	          }
		  }
	    else
	      {
	       return 0;
	      }
      }
		    
	/**
	 * Returns the overlap depth, (kickRadius+kickReach) minus the exact distance, when the ball is
	 * closer than that sum, and 0 otherwise. The cheap approxLength first rejects anything beyond
	 * twice the sum before the exact length is computed. Example: a sum of 10 and a distance of 7
	 * gives 3.
	 */
	public final int distanceToBall()
	  {
		int approx = 0;
		int p_z = 0;
		
		// check if somehow near. as a precaution
		// double collision radius should suffice
		tmpVec.x = this.posX - MatchScreen.ball.posX;
		tmpVec.y = this.posY - MatchScreen.ball.posY;
		
		if((approx = tmpVec.approxLength()) < 2 * (GameConstants.kickRadius + GameConstants.kickReach))
		  {
	        p_z = tmpVec.length();
	        
	    	if(p_z < GameConstants.kickRadius + GameConstants.kickReach)
		      {        
	              return (GameConstants.kickRadius + GameConstants.kickReach - p_z);      
		      }
		  }
	    return 0;
	  }
	
	public final void deactivate()
      {
        active =false;
        // Records the time of deactivation in milliseconds.
        lastTouched = System.currentTimeMillis();
      }
    
	public final void tick()
      {  
        if(shadowY>2) shadowY--;

      // Returning early keeps moving true: after a kick sets the timer to 6, six calls count it
      // down and the seventh call clears the pose.
      if(moveTimer>0)
        {
          moveTimer--;
          return;
        }
      moving=false;
      }
  }
