/*
 * Shows a timed splash sequence: the splash image for the first 150 updates, then the title and
 * logo on a coloured background, switching to the Menu screen on update 300. enter reads an
 * Integer mode into state, loads images and builds a menu layout. In state 2, update also runs a
 * particle effect stored in the particles array: particles spawn in batches of five, fall until
 * they settle near the bottom, then age and respawn at the top.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends GameCanvas {

    private int maxParticles = 200;
    private int maxAge = 40;
    private int spawnCount = 0;
    private long now;
    private long lastSpawnTime = 0L;
    private long spawnIntervalMs = 400L;
    private long moveIntervalMs = 50L;
    private long lastMoveTime = 0L;
    
    // Five slots per particle: x, y, frame, age, speed.
    public int[] particles;
    private int maxSpeed = 4;
    private int fallLimit = 165;
    public SpriteImage stage;
    public Image logoImage;
    public Image buttonImage;
    public Image splashImage;
    private MenuLayout menu;
    public Random random = new Random();
    public int frameCount = 0;
    private int state;

    public SplashScreen(String name, ScreenManager screenmgr_) {
	super(name, screenmgr_);
    }

    /**
     * A null argument leaves mode at 0 and state unchanged. Any load failure is printed, and enter
     * still returns true.
     */
    public final boolean enter(Object data_) {
	int mode = 0;
	if(data_ != null) {
	    mode = (Integer)data_;
	    state = mode;
	}

	try {
	    // The select sprite is stored in GameGlobals and loaded only once. buttonImage is dropped
	    // after it is wrapped.
	    if(GameGlobals.selectSprite == null) {
		buttonImage = Image.createImage("/button2.png");
		GameGlobals.selectSprite = new SpriteImage(buttonImage, 1);
		buttonImage = null;
	    }

	    if(mode == 0) {
		this.createMenu();
		logoImage = Image.createImage("/logo176o.png");
		splashImage = Image.createImage("/ngames_splash_132.png");
	    }
	} catch (Exception exception_) {
	    exception_.printStackTrace();
	}

	return true;
    }

    public final void update(int elapsedTime_) {
	int offset = 0;
	int slot = 0;
	// Particle work needs particles sized for maxParticles * 5 ints and needs stage to be set,
	// since spawnParticle reads stage.frameCount.
	if(state == 2) {
	    now = System.currentTimeMillis();
	    if(spawnCount < maxParticles) {
		if(lastSpawnTime != 0L) {
		    if(now - lastSpawnTime > spawnIntervalMs) {
			// Each batch fills five five-int slots. For example, spawnCount 10 writes the slots at
			// 50 through 70. Because 200 is a multiple of five, the last batch starts at 195 and
			// ends exactly at 200.
			offset = spawnCount * 5;

			for(slot = offset; slot < offset + 25; slot += 5) {
			    spawnParticle(slot);
			    ++spawnCount;
			}

			lastSpawnTime = (long)now;
		    }
		} else {
		    lastSpawnTime = (long)now;
		}
	    }

	    if(lastMoveTime == 0L) {
		lastMoveTime = (long)now;
	    } else if(now - lastMoveTime > moveIntervalMs) {
		lastMoveTime = (long)now;

		for(offset = 0; offset < spawnCount * 5; offset += 5) {
		    // A positive speed means the particle is still falling. Above fallLimit it keeps
		    // falling; past it, it stops with a chance of 1 in max(1, 220 - y). For example, the
		    // chance is 1 in 20 at y 200 and certain from y 219 on.
		    if(particles[offset + 4] > 0) {
			particles[offset + 1] += particles[offset + 4];
			if(particles[offset + 1] > fallLimit
				&& Math.abs(random.nextInt())
					% Math.max(
						1,
						220
							- particles[offset
								+ 1]) == 0)
			    particles[offset + 4] = 0;
		    } else {
			// Settled particles age by one on each move tick and respawn at the top once their age
			// exceeds maxAge.
			++particles[offset + 3];
			if(particles[offset + 3] > maxAge) {
			    spawnParticle(offset);
							
			}
		    }
		}
	    }
	}
	++frameCount;
	// frameCount grows in every state, so the switch to Menu happens on exactly the 300th update.
	if(frameCount == 300)
	    screenManager.show("Menu");
    }

    /**
     * Keys are ignored, so the splash ends only by the update count.
     */
    public final void onKeyEvent(int keyCode) {
    }

    public final void forwardEvent(int messageType) {
        super.forwardEvent(messageType);
    }

    private void createMenu() {
	int lineHeight = TextRenderer.getInstance().lineHeight(1);
	int[] columns = new int[3];
	columns[0] = GameGlobals.margin;
	columns[1] = 100 - GameGlobals.margin;
	int index = -1;
	columns[2] = index;
	int[] rows = new int[]{GameGlobals.menuTop,
		50 - 2 * lineHeight,
		2 * lineHeight,
		2 * lineHeight,
		50 - 2 * lineHeight,
		index};
	menu = MenuLayout.create(4, rows, columns,
		176, 220, (byte)1, (byte)0);
	menu.addText(176 - 4 * lineHeight, TextRenderer.getInstance().lineHeight(10),
		index, 2, 1, 10, 10, Strings.splashTitle, 0);
	menu.addItem(4, 1, 3, 1, null, Strings.itemLabel);
	index = menu.addItem(4, index, 5, 0,
		null, Strings.itemLabel);
	menu.setFonts(index, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED",
		"FONT_HIGHLIGHTED");
	index = menu.addItem(4, -1, 5, 0,
		null, Strings.itemLabel);
	menu.setFonts(index, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED",
		"FONT_HIGHLIGHTED");
    }

    public final void paint(Graphics paintable_) {
	// 88 and 110 are half of the 176 by 220 area, so the images are centred. The logo is shifted 5
	// pixels further right.
	if(frameCount > 150) {
	    paintable_.setColor(13421823);
	    paintable_.fillRect(0, 0,176, 220);
	    TextRenderer.getInstance().drawString(paintable_, 88
		    - TextRenderer.getInstance().charsWidth(Strings.splashTitle.length()) / 2,
		    165, Strings.splashTitle);
	    paintable_.drawImage(logoImage, 88
		    - logoImage.getWidth() / 2 + 5, 0, 0);
	} else {
	    paintable_.setColor(16777215);
	    paintable_.fillRect(0, 0, 176, 220);
	    paintable_.drawImage(splashImage, 88
		    - splashImage.getWidth() / 2, 110
		    - splashImage.getHeight() / 2, 0);
	}
    }
    
    public final void clearResources() {
	logoImage = null;
	buttonImage = null;
	stage = null;
	splashImage = null;
	particles = null;
    }

    private void spawnParticle(int offset) {
	// x falls in 0 to 175, the frame in 0 to stage.frameCount - 1, and the speed in 1 to maxSpeed.
	// y and age start at 0.
	particles[offset] = (Math.abs(random.nextInt()) % 176);
	particles[offset + 1] = 0;
	particles[offset + 2] = (Math.abs(random.nextInt()) % stage.frameCount);
	particles[offset + 3] = 0;
	particles[offset + 4] = (1 + Math.abs(random.nextInt())
		% maxSpeed);
    }
}
