/*
 * Builds a SpriteSheet whose frames are the frames of a horizontal image strip, each rotated by
 * one angle. The constructor splits the image into equal-width frames and copies their pixels.
 * rotateFrame fills a square canvas by stepping backward through the rotation into the source in
 * fixed point. renderRotation lays the rotated frames side by side, row by row, in a new strip.
 * rotateImage is the entry point and wraps the image unchanged when the angle is 0.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Rotated java image.
 */
public final class RotatedImage
  {
    public int frames;

    /**
     * Image width divided by the frame count, so any leftover columns are ignored.
     */
    private short frameWidth;
    private short frameHeight;

    /**
     * Side of the square canvas, equal to the frame's diagonal so any rotation fits; a 30×40 frame
     * gives 50.
     */
    private short rotSize;
    private int[][] pixels;
    private int[][] rotPixels;

    private short rotSize2;
    /**
     * Starts at −1 for each frame; renderRotation rotates each frame whose entry differs from the
     * requested angle.
     */
    private short[] frameAngle;

    /**
     * Centre of a source frame in fixed point.
     */
    private int invSizeX;
    private int invSizeY;

    /**
     * Centre of the rotated square in fixed point.
     */
    private int cx2;
    private int cy2;

    private int fw;
    private int fh;

    public RotatedImage(String uri,int frames) throws IOException
      {
        this(Image.createImage(uri),frames);
      }

    private RotatedImage(Image image,   int amount) throws IOException
      {
        frames=amount;
        frameWidth = (short) (image.getWidth() / frames);
        frameHeight = (short) image.getHeight();

        int len = frameWidth*frameWidth + frameHeight*frameHeight;
        // The squared diagonal is converted to fixed point for FixedMath.sqrt, and the result is
        // shifted back to whole pixels.
        rotSize = (short) (FixedMath.sqrt(len << FixedPoint.SHIFT) >> FixedPoint.SHIFT);
        rotSize2 = (short) (rotSize>>1);

        pixels = new int[frames][];
        rotPixels = new int[frames][];
        frameAngle = new short[frames];

        int xPos = 0;
        for (int i = 0; i < frames; i++)
          {
            pixels[i] = new int[frameWidth * frameHeight];
            image.getRGB(pixels[i], 0, frameWidth, xPos, 0, frameWidth, frameHeight);
            rotPixels[i] = new int[rotSize * rotSize];

            xPos += frameWidth;
            frameAngle[i] = -1;

          }
        invSizeX = (frameWidth>>1)<<FixedPoint.SHIFT;
        invSizeY = (frameHeight>>1)<<FixedPoint.SHIFT;

        cx2 = rotSize2<<FixedPoint.SHIFT;
        cy2 = rotSize2<<FixedPoint.SHIFT;

        fw = frameWidth << FixedPoint.SHIFT;
        fh = frameHeight << FixedPoint.SHIFT;
      }

    /**
     * Each destination pixel takes the nearest source pixel. Moving one column steps the source
     * point by (cos, sin), and moving one row steps it by (−sin, cos), so no per-pixel
     * multiplication is needed. Source points outside the frame yield 0, which is fully
     * transparent.
     */
    private void rotateFrame(int[] src, int[] dst, short ang) 
      {
        int ria = FixedMath.cos(ang);
        int rna = FixedMath.sin(ang);

        // The walk starts at the source point that lands on destination (0,0), found as the source
        // centre minus the rotated canvas centre.
        int currentX = (invSizeX - (cx2 * ria>>FixedPoint.SHIFT)) + (cy2 * rna>>FixedPoint.SHIFT);
        int currentY = (invSizeY - (cy2 * ria>>FixedPoint.SHIFT)) - (cx2 * rna>>FixedPoint.SHIFT);

        int position = 0;

        for (int j = 0; j < rotSize; j++)
          {
            int realX = currentX;
            int realY = currentY;

            for (int i = 0; i < rotSize; i++)
              {

                // The bounds test is done in fixed point before the source index is formed, so no
                // out-of-range read occurs.
                if (realX >= 0 && realY >= 0 && realX < fw && realY < fh) 
                  {
                    dst[position] = src[(realX >> FixedPoint.SHIFT) + (realY >> FixedPoint.SHIFT) * frameWidth];
                  }
                else 
                  {
                    dst[position] = 0;
                  }
                realX += ria;
                realY += rna;
                position++;
              }
            currentX -= rna;
            currentY += ria;
          }
      }

    private SpriteSheet renderRotation(short ang) 
      {
        for (int i = 0; i < frames; i++) 
          {
            if (frameAngle[i] != ang) 
              {
                rotateFrame(pixels[i], rotPixels[i], ang);
              }
          }
        // The output strip is rotSize·frames wide: row j holds row j of frame 0, then row j of
        // frame 1, and so on, so frame f occupies columns f·rotSize onward.
        int[] buff = new int[rotSize * frames * rotSize];

        int position = 0;
        for (int j = 0; j < rotSize; j++) 
          {
            int row = j * rotSize;
            for (int f = 0; f < frames; f++) 
              {
                int skip = row;
                for (int i = 0; i < rotSize; i++) 
                  {
                    buff[position++] = rotPixels[f][skip++];
                  }
              }
          }

        // processAlpha is true, so the 0 pixels outside the source stay transparent.
        Image img = Image.createRGBImage(buff, rotSize * frames, rotSize, true);
        return new SpriteSheet(img, frames);
      }

    public static SpriteSheet rotateImage(Image img, int frames, short ang) throws IOException 
      {
        if (ang == 0) 
          {
            return new SpriteSheet(img, frames);
          }
        
        RotatedImage rotate = new RotatedImage(img, frames);
        SpriteSheet sprite = rotate.renderRotation(ang);
        
        // The reference to the source pixel arrays is dropped and a collection is requested, since
        // only the new strip image is still needed.
        rotate = null;
        System.gc();
        return sprite;
      }
  }
