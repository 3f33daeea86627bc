package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Cuts one image into equal frames and draws one frame at a time. Frame indices run from 0 to
 * frameCount - 1, in row-major order.
 */
public final class SpriteSheet
{
    public int     frame;
    public Image   sheet;
    
    public int     frameWidth;
    public int     frameHeight;
    public int     frameCount;
    private int[][] frameOrigins;
    public boolean paused;
    
    public SpriteSheet(Image sheet, int frameWidth, int frameHeight)
    {
        this.sheet = sheet;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        // Partial tiles at the right or bottom edge are dropped by the integer division. For
        // example, a 100x40 sheet with 32x32 frames gives 3 * 1 = 3 frames.
        this.frameCount = (sheet.getWidth() / frameWidth) * (sheet.getHeight() / frameHeight);
        this.frameOrigins = new int[this.frameCount][2];
        
        // Frames are laid out left to right, row by row
        int x = 0;
        int y = 0;
        for (int index = 0; index < this.frameCount; index++)
        {
            this.frameOrigins[index][0] = x;
            this.frameOrigins[index][1] = y;
            
            x += frameWidth;
            
            // Wrapping at the sheet width keeps each origin inside the image even when the width
            // is not a multiple of frameWidth.
            if (x >= sheet.getWidth())
            {
                x = 0;
                y += frameHeight;
            }
        }
        
        this.paused = false;
    }
    
    public SpriteSheet(Image sheet, int frameCount)
    {
        // Treats the sheet as a single row of frameCount frames at full image height. A frameCount
        // of zero throws ArithmeticException.
        this(sheet, sheet.getWidth() / frameCount, sheet.getHeight());
    }
    
    public final void setFrame(int frame)
    {
        // Out-of-range values are ignored silently, so the current frame stays unchanged.
        if (frame < this.frameCount && frame >= 0)
        {
            this.frame = frame;
        }
    }
    
    public final void nextFrame()
    {
        this.frame++;
        
        // This only wraps on exact equality. If frame was set directly past frameCount, it keeps
        // growing until draw indexes out of bounds.
        if (this.frame == this.frameCount)
        {
            this.frame = 0;
        }
    }
    
    public final void draw(Graphics graphics, int x, int y)
    {
        graphics.drawRegion(this.sheet, this.frameOrigins[this.frame][0], this.frameOrigins[this.frame][1], this.frameWidth, this.frameHeight, 0, x, y, 0);
    }
    
    public final void drawTransformed(Graphics graphics, int x, int y, int transform)
    {
        graphics.drawRegion(this.sheet, this.frameOrigins[this.frame][0], this.frameOrigins[this.frame][1], this.frameWidth, this.frameHeight, 0, x, y, transform);
    }
    
    public final void drawFrame(Graphics graphics, int x, int y, int frame)
    {
        // There is no range check here. A bad frame throws ArrayIndexOutOfBoundsException from
        // frameOrigins.
        graphics.drawRegion(this.sheet, this.frameOrigins[frame][0], this.frameOrigins[frame][1], this.frameWidth, this.frameHeight, 0, x, y, 0);
    }
    
    public final void drawFrameTransformed(Graphics graphics, int x, int y, int frame, int transform)
    {
        // Frames at or past frameCount fall back to frame 0. Negative frames are not caught.
        if (this.frameCount <= frame)
        {
            frame = 0;
        }
        
        graphics.drawRegion(this.sheet, this.frameOrigins[frame][0], this.frameOrigins[frame][1], this.frameWidth, this.frameHeight, 0, x, y, transform);
    }
    
    public final void drawFrameOffset(Graphics graphics, int x, int y, int frame, int offset, int transform)
    {
        if (this.frameCount <= frame)
        {
            frame = 0;
        }
        
        // The offset value is passed as the drawRegion transform argument, and transform is passed
        // as the anchor.
        graphics.drawRegion(this.sheet, this.frameOrigins[frame][0], this.frameOrigins[frame][1], this.frameWidth, this.frameHeight, offset, x, y, transform);
    }
}
