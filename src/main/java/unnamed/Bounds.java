package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A row of GameConstants.columns Player2 slots moved together; slot i sits i * slotSpacing right
 * of posX, in fixed point.
 */
public final class Bounds {
    public int posX;
    public int prevX;
    public int posY;
    public int prevY;
    public int startX;
    public int leftLimit;
    public int rightLimit;
    public int startY;

    public int slotSpacing = GameConstants.itemHeight;
    public int idleTimeout = 10000;
    public Team manager;
    public Player2[] slots = new Player2[GameConstants.columns];
    private Vec2 dragOffset = new Vec2(0, 0);

    /**
     * posX and posY are still 0 here and the offset is not shifted; scroll() re-places every slot
     * in fixed point.
     */
    public Bounds(Team m) {
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new Player2(m, this);
            slots[i].posX = posX + i * slotSpacing;
            slots[i].posY = posY;
        }
        manager = m;
    }

    public final void paint(Graphics g) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].active)
                slots[i].paint(g);
        }
    }

    public final void scroll(int dx, int dy) {
        // The previous position is kept because animateStep reads the last movement from it.
        prevX = posX;
        prevY = posY;
        posX += dx;
        posY += dy;

        for (int i = 0; i < slots.length; i++) {
            // A deactivated slot comes back once idleTimeout ms (10 s) have passed since its
            // lastTouched.
            if (!slots[i].active && System.currentTimeMillis() - slots[i].lastTouched > idleTimeout) {
                slots[i].active = true;
            }
            // * binds tighter than <<, so the offset is (i * slotSpacing) << FixedPoint.shift;
            // with spacing 20 and shift 8, slot 2 gets 40 << 8 = 10240.
            slots[i].posX = posX + (i * slotSpacing << FixedPoint.shift);
            slots[i].posY = posY;
            if (slots[i].active) {
                slots[i].tick();
                // A slot that needs to move pushes the whole row, and the matching manager axis is
                // zeroed.
                if (slots[i].needsMove()) {
                    posX += slots[i].moveDelta[0];
                    posY += slots[i].moveDelta[1];
                    if (slots[i].moveDelta[0] != 0) manager.x = 0;
                    if (slots[i].moveDelta[1] != 0) manager.y = 0;
                }
                // Slots 0..i are re-placed after a push so earlier slots follow. Later slots are
                // placed at the start of their own iteration.
                for (int m = i; m >= 0; m--) {
                    slots[m].posX = posX + (m * slotSpacing << FixedPoint.shift);
                    slots[m].posY = posY;
                }
            }
        }
    }

    /**
     * If the row has not moved since the last scroll(), moves the ball and returns true. Otherwise
     * steps the row dt units back against that movement and returns false.
     */
    public final boolean animateStep(int dt) {
        dragOffset.x = posX - prevX;
        dragOffset.y = posY - prevY;
        if (dragOffset.x == 0 && dragOffset.y == 0) {
            MatchScreen.ball.moveBy(dt);
            return true;
        }
        dragOffset.normalize();
        dragOffset.scale(-dt);
        posX += dragOffset.x;
        posY += dragOffset.y;
        for (int i = 0; i < slots.length; i++) {
            // posX already holds the step back, so the slots are placed on the row.
            slots[i].posX = posX + (i * slotSpacing << FixedPoint.shift);
            slots[i].posY = posY;
        }
        return false;
    }

    /**
     * Mode 0 gives the leftmost active slot and any other mode the rightmost; returns null when
     * none is active.
     */
    public final Player2 getEdgeSlot(int mode) {
        if (mode == 0) {
            for (int i = 0; i < slots.length; i++) {
                if (slots[i].active) return slots[i];
            }
        } else {
            for (int k = (byte) (slots.length - 1); k >= 0; k--) {
                if (slots[k].active) return slots[k];
            }
        }
        return null;
    }

    /**
     * With no active slot, slot 0 is returned.
     */
    public final Player2 getNearestSlot() {
        int nearestDist = -1;
        int nearest = 0;
        int dist;
        for (int k = 0; k < slots.length; k++) {
            if (slots[k].active) {
                if ((dist = Math.abs(slots[k].posX - MatchScreen.ball.posX)) < nearestDist || nearestDist < 0) {
                    nearestDist = dist;
                    nearest = k;
                }
            }
        }
        // The nearest slot gives way to its neighbour when its distance to the ball is larger than
        // the edge gap to the limit. The right-hand case treats slot 2 as the last slot.
        if (slots[nearest].posX - MatchScreen.ball.posX >= 0 && nearest > 0 && nearestDist > slots[0].posX - leftLimit)
            nearest--;
        else if (slots[nearest].posX - MatchScreen.ball.posX < 0 && nearest < 2 && nearestDist > rightLimit - slots[
                2].posX) nearest++;
        return slots[nearest];
    }

    public final byte getDirection() {
        // Needs at least one active slot, since getEdgeSlot returns null otherwise. Returns 1 when
        // the left edge gap is smaller than the right one.
        if (getEdgeSlot(0).posX - leftLimit < rightLimit - getEdgeSlot(1).posX) {
            return 1;
        } else
            return -1;
    }

    /**
     * Returns the distance of the first active slot whose distanceToBall is nonzero and records
     * its index for this player in ball.pocketSlots. A result of 0 leaves pocketSlots unchanged.
     */
    public final int activateSlot() {
        int d;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].active && (d = slots[i].distanceToBall()) != 0) {
                MatchScreen.ball.pocketSlots[manager.playerIndex] = i;
                return d;
            }
        }
        return 0;
    }

    /**
     * Deactivates the slot as a side effect; scroll() revives it after idleTimeout.
     */
    public final Player2 getSlot(int idx) {
        slots[idx].deactivate();
        return slots[idx];
    }
}
