package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Base state drawing the shared background, animated fans and logo.
 *
 */
public class AppState extends Element {
        /**
         * Half the logo size, set in canHandle; e.g. a width of 101 gives 50.
         */
        public int halfWidth;
        public int halfHeight;
        public int angle = 0;
        public long now;
        public long lastTickTime = 0;
        public long tickInterval = 100;
        public boolean showLogo = true;
        public boolean spinning = true;
        public boolean animating = true;

        public boolean showOverlay = false;
        public boolean showBackground = true;

        public long spareTimer = 0;
        public long frameLimit = 50;

        public boolean hidden = false;
        public static boolean pendingReset = false;
        public int logoOffsetX;

        /**
         * Constructs its parent.
         */
        public AppState(String name, Activatable controller)
        {
                super(name, controller);
                
                new Random();
        }

        public void onTick(int millis)
        {
                now = System.currentTimeMillis();
                
                // advance the spin angle
                if(spinning)
                {
                    // One degree per tick whatever the tick length, wrapping within 0 to 359.
                    angle++;
                    angle %= 360;
                }
                
                if(animating)
                {
                    // Zero means no fan frame has been timed yet; the first tick only records the
                    // time.
                    if(lastTickTime == 0)
                    {
                        lastTickTime = now;
                    }
                    else if((now - lastTickTime) > tickInterval)
                    {
                        GameConfig.fansSprite.nextFrame();
                        lastTickTime = now;
                    }
                }
        }

        /**
         * Requests explicit full screen redraw.
         */
        public void paint(Graphics g)
        {
        	// Draw order sets layering: background, fans, overlay, menu background, then logo on
        	// top.
        	if (showBackground)
        		g.drawImage(GameConfig.backgroundImage, 0, 0, 0);

        	if(animating)
            GameConfig.fansSprite.draw(g, 0, GameConfig.maxLevel);
        	
        	if (showOverlay)
        	{
        		// Anchored at its bottom-right corner, so the image ends at (128, 150) whatever
        		// its size.
        		g.drawImage(GameConfig.tempImage, 128, 150, Graphics.BOTTOM | Graphics.RIGHT);
        	}
                if (showLogo)
                {
                g.drawImage(GameConfig.menuBackground, GameConfig.startIndex + logoOffsetX, GameConfig.menuX, 0);
                }
         
                if(spinning)
                {
                    // Centres the logo on x = 64 (256 / 4), shifted 5 to the right; e.g. a logo
                    // width of 100 gives x = 64 - 50 + 5 = 19.
                    g.drawImage(GameConfig.logoImage, (256 / 4) - (GameConfig.logoImage.getWidth()/2) + 5, 0, 0);
                }

        }

        /**
         * Called when this state has been requested to be activated.
         */
        public boolean canHandle(Object arg)
        {
            // Images load once, on the first activation of any AppState. A null backgroundImage is
            // the sign they are not loaded yet.
            if (GameConfig.backgroundImage == null)
            	GameConfig.initImages();
            
        	halfWidth = (int)(GameConfig.logoImage.getWidth() >> 1);
            halfHeight = (int)(GameConfig.logoImage.getHeight() >> 1);
            
            return true;
        }

        /**
         * Called when this state is being set/unset as active. Derivered classes may wish to free/preload resources here.
         */
        public void setActive(boolean active)
        {
                super.setActive(active);

                // Music is only touched when sound is enabled. Otherwise only the base class sees
                // the change.
                if(GameConfig.soundEnabled)
                {
                if (active)
                {
                    SoundManager.stopMusic();
                }
                else
                {
                    SoundManager.playMusic(GameConfig.menuMusicId);
                }
                }
        }
}
