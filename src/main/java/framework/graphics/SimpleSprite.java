package framework.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Cuts one image into equal frames and draws one frame at a time. Frame indices run from 0 to
 * framesCount - 1, in row-major order.
 */
public final class SimpleSprite
{
    public int     frameID;
    public Image   sheet;
    
    public int     frameWidth;
    public int     frameHeight;
    public int     framesCount;
    private int[][] frameOrigins;
    public boolean paused;
    
    public SimpleSprite(Image sheet, int frameWidth, int frameHeight)
    {
        this.sheet = sheet;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        // Partial tiles at the right or bottom edge are dropped by the integer division. For
        // example, a 100x40 sheet with 32x32 frames gives 3 * 1 = 3 frames.
        this.framesCount = (sheet.getWidth() / frameWidth) * (sheet.getHeight() / frameHeight);
        this.frameOrigins = new int[this.framesCount][2];
        
        // Frames are laid out left to right, row by row
        int x = 0;
        int y = 0;
        for (int index = 0; index < this.framesCount; index++)
        {
            this.frameOrigins[index][0] = x;
            this.frameOrigins[index][1] = y;
            
            x += frameWidth;
            
            // Wrapping once a whole frame no longer fits keeps each frame inside the image even
            // when the width is not a multiple of frameWidth.
            if (x + frameWidth > sheet.getWidth())
            {
                x = 0;
                y += frameHeight;
            }
        }
        
        this.paused = false;
    }
    
    public SimpleSprite(Image sheet, int frameCount)
    {
        // Treats the sheet as a single row of frameCount frames at full image height. A frameCount
        // of zero throws ArithmeticException.
        this(sheet, sheet.getWidth() / frameCount, sheet.getHeight());
    }
    
    public final void setFrame(int frame)
    {
        // Out-of-range values are ignored silently, so the current frame stays unchanged.
        if (frame < this.framesCount && frame >= 0)
        {
            this.frameID = frame;
        }
    }
    
    public final void nextFrame()
    {
        this.frameID++;
        
        // This only wraps on exact equality. If frame was set directly past frameCount, it keeps
        // growing until draw indexes out of bounds.
        if (this.frameID == this.framesCount)
        {
            this.frameID = 0;
        }
    }
    
    public final boolean isAnimationFinished()
    {
        return this.frameID == this.framesCount - 1;
    }
    
    public final void paint(Graphics graphics, int x, int y)
    {
        graphics.drawRegion(this.sheet, this.frameOrigins[this.frameID][0], this.frameOrigins[this.frameID][1], this.frameWidth, this.frameHeight, 0, x, y, 0);
    }
    
    public final void paintWithAnchor(Graphics graphics, int x, int y, int anchor)
    {
        graphics.drawRegion(this.sheet, this.frameOrigins[this.frameID][0], this.frameOrigins[this.frameID][1], this.frameWidth, this.frameHeight, 0, x, y, anchor);
    }
    
    public final void paint(Graphics graphics, int x, int y, int frame)
    {
        // There is no range check here. A bad frame throws ArrayIndexOutOfBoundsException from
        // frameOrigins.
        graphics.drawRegion(this.sheet, this.frameOrigins[frame][0], this.frameOrigins[frame][1], this.frameWidth, this.frameHeight, 0, x, y, 0);
    }
    
    public final void paintWithAnchor(Graphics graphics, int x, int y, int frame, int anchor)
    {
        // Frames at or past frameCount fall back to frame 0. Negative frames are not caught.
        if (this.framesCount <= frame)
        {
            frame = 0;
        }
        
        graphics.drawRegion(this.sheet, this.frameOrigins[frame][0], this.frameOrigins[frame][1], this.frameWidth, this.frameHeight, 0, x, y, anchor);
    }
    
    public final void paintWithAnchor(Graphics graphics, int x, int y, int frame, int transform, int anchor)
    {
        if (this.framesCount <= frame)
        {
            frame = 0;
        }
        
        graphics.drawRegion(this.sheet, this.frameOrigins[frame][0], this.frameOrigins[frame][1], this.frameWidth, this.frameHeight, transform, x, y, anchor);
    }
}
