/*
 * Base for menu-style screens. Each update stamps the current time into now, steps frameCounter
 * through 0..359 and advances the shared crowd sprite by one frame once more than tickInterval
 * milliseconds have passed. paint stacks the enabled layers in order: background, crowd,
 * tempImage, the menu panel shifted by slideX, then the logo. Subclasses drive slideX and the
 * slide flags.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class BaseScreen extends GameCanvas {
    public int halfWidth;
    public int halfHeight;
    public int frameCounter = 0;
    public long now;
    public long lastTick = 0L;
    public long tickInterval = 100L;
    public boolean showMenu = true;
    public boolean rotating = true;
    public boolean animating = true;
    public boolean showImage = false;
    public boolean drawBackground = true;
    public long slideStart = 0L;
    public long slideInterval = 50L;
    public boolean sliding = false;
    public static boolean transitioning = false;
    public int slideX;

    public BaseScreen(String screenName, ScreenManager manager) {
        super(screenName, manager);
        new Random();
    }

    public void update(int deltaTime) {
        now = System.currentTimeMillis();
        if (rotating) {
            frameCounter++;
            frameCounter %= 360;
        }
        if (animating) {
            // A zero lastTick only records a baseline, so the first frame advance comes at least
            // tickInterval ms later.
            if (lastTick == 0L)
                lastTick = now;
            if (now - lastTick > tickInterval) {
                GameGlobals.crowdSprite.nextFrame();
                lastTick = now;
            }
        }
    }

    public void paint(Graphics g) {
        if (drawBackground)
            g.drawImage(GameGlobals.backgroundImage, 0, 0, 0);
        if (animating)
            GameGlobals.crowdSprite.draw(g, 0, GameGlobals.menuY);
        if (showImage)
            g.drawImage(GameGlobals.tempImage, 176, 210, 40);
        if (showMenu)
            g.drawImage(GameGlobals.menuBackground, GameGlobals.menuOffsetX + slideX, GameGlobals.menuTop, 0);
        // Centres the logo on the 176-pixel width and nudges it 5 to the right; a 100-wide logo
        // lands at x 43.
        if (rotating)
            g.drawImage(GameGlobals.logoImage, 88 - GameGlobals.logoImage.getWidth() / 2 + 5, 0, 0);
    }

    public boolean enter(Object args) {
        // backgroundImage is null after GameGlobals.clearMenuImages, which makes entry reload the
        // shared art.
        if (GameGlobals.backgroundImage == null)
            GameGlobals.loadImages();
        halfWidth = GameGlobals.logoImage.getWidth() >> 1;
        halfHeight = GameGlobals.logoImage.getHeight() >> 1;
        return true;
    }

    public void onFocus(boolean hasFocus) {
        super.onFocus(hasFocus);
        if (GameGlobals.soundOn)
            if (hasFocus) {
                MusicPlayer.stop();
            } else {
                MusicPlayer.play(GameGlobals.menuMusicId);
            }
    }
}
