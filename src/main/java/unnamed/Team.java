/*
 * Manages one player's three slots on the match screen, each a Bounds region laid out in
 * fixed-point coordinates. The constructor loads the team's sprite sheet and lays out the slots.
 * Each tick, moveCursor picks the active slot from the ball's phase, clamps the cursor offset (x,
 * y) to a speed limit and moves that slot. chooseSlot and dropSlot act on the same phase-selected
 * slot, and chooseSlot also records that slot in the ball's pocketIndices.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Team {
    
    // -- team settings --
    
    public int normalSpeed = GameConstants.NORMAL_SPEED;
    public boolean boosting = false;

    /**
     * layoutSlots fills any null entries, so render and moveCursor rely on it having run, as the
     * constructor ensures.
     */
    public Bounds[] slots = new Bounds[3];

    public int boostSpeed = GameConstants.BOOST_SPEED;
    public byte playerIndex = 0;
    
    public int lastSlot = 0;
    public int slot = 0;  
    public boolean moved = false;
    public SpriteSheet teamImage;

    public  Vec2 position = new Vec2(0, 0);

    public boolean selected = false;
    public int counter = 0;
    
    public int x;
    public int y;
  
    public Team(byte playerIndex, int teamIndex, Activatable parent) {
        
        this.playerIndex = playerIndex;
        
        try {
            Image i = Image.createImage("/" + teamIndex + "team.png");
            // Each frame is half the image width, so the sheet holds two side-by-side frames; on
            // IOException teamImage stays null.
            teamImage = new SpriteSheet(i, i.getWidth() >> 1, i.getHeight());
        } catch(IOException e) {
            e.printStackTrace();
        }
        
        layoutSlots();
    }

    public final void onTick(int delta) {
        moveCursor();
    }

    public final void render(Graphics g) {
        for(int i = 0; i < slots.length; ++i) {
            slots[i].draw(g);
        }
    }
  
    public final void layoutSlots() {
        
        for(int i = 0; i < slots.length; ++i) {
            
            if(slots[i] == null) {
                slots[i] = new Bounds(this);
            }
            
            // Addition binds tighter than <<, so the whole row sum is shifted into fixed point
            // before the unshifted MARGIN is added; rows are boostSpeed apart and player 1 sits
            // half a row lower.
            slots[i].startY = (GameConstants.TOP + i * boostSpeed + playerIndex * boostSpeed / 2 + 5 << FixedPoint.SHIFT) + GameConstants.MARGIN;
            slots[i].startX = (GameConstants.LEFT + GameConstants.SLOT_INSET - 4 << FixedPoint.SHIFT) + GameConstants.MARGIN;

            slots[i].minX = (GameConstants.LEFT << FixedPoint.SHIFT) + GameConstants.MARGIN;
            slots[i].maxX = (GameConstants.LEFT + GameConstants.WIDTH << FixedPoint.SHIFT) - GameConstants.MARGIN;
            slots[i].minY = (GameConstants.TOP + i * boostSpeed + playerIndex * boostSpeed / 2 << FixedPoint.SHIFT) + GameConstants.MARGIN + GameConstants.SLOT_HEIGHT / 2;
            slots[i].maxY = (GameConstants.TOP + playerIndex * boostSpeed / 2 + i * boostSpeed + boostSpeed / 2 << FixedPoint.SHIFT) - GameConstants.MARGIN - GameConstants.SLOT_HEIGHT / 2;
            
            slots[i].setPosition(x, y);
        }
        
        // The middle slot starts beside opposite edges: player 1 just below minY, other players
        // just above maxY.
        if(playerIndex == 1)
            slots[1].startY = slots[1].minY + (GameConstants.MARGIN << FixedPoint.SHIFT);
        else
            slots[1].startY = slots[1].maxY - (GameConstants.MARGIN << FixedPoint.SHIFT);
        
        slots[1].setPosition(x, y);
    }
    
    private void moveCursor() {
        lastSlot = slot;
        byte phaseIndex = MatchScreen.ball.getPhaseIndex();
        // For phase 3, player 0 gets (3+1)/2 = 2 and player 1 gets 3/2 = 1.
        slot = (phaseIndex + (1 - playerIndex)) / 2;
        moved = false;       
        if(slot != lastSlot) {       
            // Changing slots discards the old offset so the new slot starts from zero.
            x = 0; y = 0;
        }
        position.x = x;
        position.y = y;
        
        if(boosting) {
            if(position.approxLength() > GameConstants.BOOST_MAX_SPEED) {
                position.normalize();
                position.scale(GameConstants.BOOST_MAX_SPEED);
            }
        } else {
            if(position.approxLength() > GameConstants.MAX_SPEED) {
                position.normalize();
                position.scale(GameConstants.MAX_SPEED);
            }
        }
        
        slots[slot].setPosition(position.x, position.y);
    } 
    
    public final void chooseSlot() {
        
        byte phaseIndex = MatchScreen.ball.getPhaseIndex();
        int slot = (phaseIndex + (1 - playerIndex)) / 2;
        
        int collision;     
        // A zero result means nothing is marked and nothing is recorded for this player.
        if((collision = slots[slot].consumeSlot()) != 0) {
            slots[slot].markSlot(collision);
            
            moved = true;
            
            MatchScreen.ball.pocketIndices[playerIndex] = slot;
        }
    }
    
    public final void dropSlot() {
        byte phaseIndex = MatchScreen.ball.getPhaseIndex();
        int slot = (phaseIndex + (1 - playerIndex)) / 2;
        
        int collision;     
        // Marks like chooseSlot but leaves moved and pocketIndices unchanged.
        if((collision = slots[slot].consumeSlot()) != 0) {
            slots[slot].markSlot(collision);
        }
    }
    
}
