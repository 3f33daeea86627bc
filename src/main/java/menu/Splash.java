/*
 * Shows a timed splash: for the first 150 update ticks it draws a centered image on white, then a
 * logo with the localized loading text on a light blue fill, and at tick 300 it asks the canvas to
 * switch to the "Menu" state. initialize builds a menu form and loads both images only when its
 * parameter is null or 0, and takes the button sprite from GoolGlobals.button2 when that is set.
 * update drives the timer and, when mode is 2, a confetti particle simulation kept in the flat
 * particleVars array. render reads timeCount, so what it draws depends on how many updates have
 * run.
 */
package menu;

import containers.Localizaton;

import framework.AppState;
import framework.MainGameCanvas;
import framework.graphics.SimpleSprite;
import framework.graphics.TextRenderer;
import framework.menu.MenuControl;
import framework.menu.MenuForm;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import root.GoolGlobals;

public class Splash extends AppState {

    Image background;
    Image bowl;
    Image winner;
    SimpleSprite confetti;
    SimpleSprite button;
    Random rand = new Random();
    /**
     * Five ints per particle: x, y, sprite frame, ticks spent lying still, and fall speed (0 once
     * landed); particle n starts at index n*5.
     */
    public int[] particleVars;
    /**
     * Copied from the initialize parameter; the particle code in update runs only when it is 2.
     */
    private int mode;
  	private MenuForm mainMenu;

    //particle system variables
    private int particleCount = 200;
    /**
     * Number of move ticks a landed particle stays before spawnParticle reuses its slot; the test
     * is >, so it respawns on the 41st tick.
     */
    private int maxLiveTime = 40;
    private int activePaticles = 0;
    private long lastSpawned = 0;
    /**
     * Milliseconds between spawn batches of five particles; moveTime below is the gap between move
     * steps.
     */
    private long spawnTime = 400;
    private long moveTime = 50; //set lower for faster moving particles
    private long startMove = 0;
    private long currentTime;
    private int  maxParticleSpeed = 4;
    /**
     * Y value beyond which a falling particle may come to rest.
     */
    private int fallBorder = 240;
    private int bowlPosition = 0;
    private int winerPosition = 0;
    private int continue2ID;
    private int music2ID;
    private int exit2ID;
    /**
     * Counts update calls, not milliseconds; render switches views after 150 and update requests
     * the Menu state when it reaches exactly 300.
     */
    int timeCount =0;


    public Splash(String stateName, MainGameCanvas mainGameCanvas) {
        super(stateName, mainGameCanvas);
    }


    /**
     * Stays -1 unless initialize gets a non-null parameter.
     */
    int state = -1;
    public boolean initialize(Object param) {
        // The local copy defaults to 0, so a null parameter still takes the state 0 path below,
        // while the field keeps its previous value.
        int state = 0;
        if (param != null) {
            // A non-null parameter must be an Integer, or the cast throws before the try block is
            // reached.
            state = ((Integer) param).intValue();
            this.state = state;
            mode = state;
        }

        try {

            // Reuses the shared sprite when one is cached; otherwise loads the image, wraps it in
            // a SimpleSprite and drops the temporary bowl reference, without storing the sprite
            // back in GoolGlobals.
            if(GoolGlobals.button2==null){
                bowl = Image.createImage("/button2.png");
                button = new SimpleSprite(bowl, 1);
                bowl=null;
            }else{
                button = GoolGlobals.button2;
            }
            // Only state 0 builds the menu and loads the two images that render draws.
            if (state == 0) {

            createMainMenu3();
            background = Image.createImage("/logo176o.png");
            winner = Image.createImage("/ngames_splash_132.png");
            }
        } catch (Exception e) {
            // A failed load is only printed; initialize still returns true and any image it did
            // not reach stays null.
            e.printStackTrace();
        }
        return true;
    }

    public void update(int deltaTime){
        int i = 0;
        int j = 0;
        // Timing uses wall-clock time, not deltaTime; the first pass through each timer only
        // records the start time, so spawning and moving begin one interval after mode 2 updates
        // start.
        if (mode == 2) {
            currentTime = System.currentTimeMillis();
//If there are less particles than the maxs,
//then spawn some more at spawn intervals
            if (activePaticles < particleCount) {
                if (lastSpawned == 0) {
                    lastSpawned = currentTime;
                } else if (currentTime - lastSpawned > spawnTime) {
                    // Each batch fills the next five unused slots: with 10 active particles j is
                    // 50, slots 50, 55, 60, 65 and 70 are spawned and the count becomes 15.
                    j = activePaticles * 5;
                    for (i = j; i < j + 25; i += 5) {
                        spawnParticle(i);
                        activePaticles++;
                    }
                    lastSpawned = currentTime;
                }
            }
//Move the particles at established interval
            if (startMove == 0) {
                startMove = currentTime;
            } else if (currentTime - startMove > moveTime) {
                startMove = currentTime;
                // Only the first activePaticles*5 entries are visited, so slots not yet spawned
                // are skipped.
                for (i = 0; i < activePaticles * 5; i += 5) {
                    if (particleVars[i + 4] > 0) {
                        particleVars[i + 1] += particleVars[i + 4];
                        if (particleVars[i + 1] > fallBorder) {
                            // Below the border a particle stops with odds of 1 in (SCREEN_HEIGHT -
                            // y): on a 320-pixel screen at y 300 that is 1 in 20; at or past the
                            // bottom the divisor is clamped to 1 and it always stops.
                            if (Math.abs(rand.nextInt()) % Math.max(1, GoolGlobals.SCREEN_HEIGHT - particleVars[i + 1]) == 0) {
                                particleVars[i + 4] = 0;
                            }
                        }
                    } else {
//Respawn after lying still for maxLiveTime ticks
                        particleVars[i + 3]++;
                        if (particleVars[i + 3] > maxLiveTime) {
                            spawnParticle(i);
                        }
                    }
                }
            }
        }
        timeCount ++;
        // The equality test fires the request on a single tick; later ticks pass 300 without
        // asking again.
        if(timeCount ==300){
            mainGameCanvas.requestAppStateChange("Menu");
        }
    }

    /**
     * Keys are ignored; the splash ends only through the timer in update.
     */
    public void keyPressed(int keyCode) {
       
    }

    public void keyReleased(int keyCode) {
        super.keyReleased(keyCode);
    }

    /**
     * Row heights after the first entry come from the shared menu background: the middle two are
     * 2*fontSize and the outer two split the rest, so a 200-pixel background with a 12-pixel font
     * gives 76, 24, 24, 76, summing to 200.
     */
    private void createMainMenu(){

		int fontSize = TextRenderer.getInstance().getStringHeight(1);
		int[] cols = new int[]{
				GoolGlobals.MAINMENU_MARGIN,
				GoolGlobals.menuBackground.getWidth() - GoolGlobals.MAINMENU_MARGIN,-1

		};

		int[] rows = new int[]{
				GoolGlobals.MAINMENU_BG_Y,
				GoolGlobals.menuBackground.getHeight()/2-2*fontSize,
				2*fontSize,
				2*fontSize,
				GoolGlobals.menuBackground.getHeight()/2-2*fontSize,
		-1};

		mainMenu = MenuForm.createMenuForm(4, rows, cols, GoolGlobals.SCREEN_WIDTH, GoolGlobals.SCREEN_HEIGHT, MenuForm.PIXEL_SPACING, MenuForm.KEYS_UPDOWN);

            continue2ID =  mainMenu.createScrollBox(GoolGlobals.SCREEN_WIDTH - 4*fontSize, TextRenderer.getInstance().getStringHeight(10), -1, 2, 1, 10, 10, Localizaton.EMPTY, 0);
        exit2ID = mainMenu.createControl(MenuControl.BUTTON, 1, 3,  1, null, Localizaton.EMPTY);
		int tempID = mainMenu.createControl(MenuControl.BUTTON,GoolGlobals.button.frameWidth, GoolGlobals.button.frameHeight,
				-1, 5,  0, 33, 18,  GoolGlobals.button, Localizaton.MENU_CONTINUE, 0, 0);
		mainMenu.setRendererFonts(tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
tempID = mainMenu.createControl(MenuControl.BUTTON, -1, 5, 0, null, Localizaton.EMPTY);
mainMenu.setRendererFonts(tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
	}

	/**
	 * Same layout as createMainMenu; the only difference is that the scroll box text is
	 * Localizaton.WIN.
	 */
	private void createMainMenu2(){

		int fontSize = TextRenderer.getInstance().getStringHeight(1);
		int[] cols = new int[]{
				GoolGlobals.MAINMENU_MARGIN,
				GoolGlobals.menuBackground.getWidth() - GoolGlobals.MAINMENU_MARGIN,-1

		};

		int[] rows = new int[]{
				GoolGlobals.MAINMENU_BG_Y,
				GoolGlobals.menuBackground.getHeight()/2-2*fontSize,
				2*fontSize,
				2*fontSize,
				GoolGlobals.menuBackground.getHeight()/2-2*fontSize,
		-1};

		mainMenu = MenuForm.createMenuForm(4, rows, cols, GoolGlobals.SCREEN_WIDTH, GoolGlobals.SCREEN_HEIGHT, MenuForm.PIXEL_SPACING, MenuForm.KEYS_UPDOWN);

            continue2ID =  mainMenu.createScrollBox(GoolGlobals.SCREEN_WIDTH - 4*fontSize, TextRenderer.getInstance().getStringHeight(10), -1, 2, 1, 10, 10, Localizaton.WIN, 0);
        exit2ID = mainMenu.createControl(MenuControl.BUTTON, 1, 3,  1, null, Localizaton.EMPTY);
		int tempID = mainMenu.createControl(MenuControl.BUTTON,GoolGlobals.button.frameWidth, GoolGlobals.button.frameHeight,
				-1, 5,  0, 33, 18,  GoolGlobals.button, Localizaton.MENU_CONTINUE, 0, 0);
		mainMenu.setRendererFonts(tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
tempID = mainMenu.createControl(MenuControl.BUTTON, -1, 5, 0, null, Localizaton.EMPTY);
mainMenu.setRendererFonts(tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
	}

    /**
     * Variant called by initialize: a fixed 100-pixel width and 50-pixel halves replace the
     * background dimensions, so it does not read GoolGlobals.menuBackground, and both buttons are
     * text-only with empty labels; a 12-pixel font gives row heights 26, 24, 24, 26 after the
     * first.
     */
    private void createMainMenu3(){

		int fontSize = TextRenderer.getInstance().getStringHeight(1);
		int[] cols = new int[]{
				GoolGlobals.MAINMENU_MARGIN,
				100-GoolGlobals.MAINMENU_MARGIN,-1

		};

		int[] rows = new int[]{
				GoolGlobals.MAINMENU_BG_Y,
				50-2*fontSize,
				2*fontSize,
				2*fontSize,
				50-2*fontSize,
		-1};

		mainMenu = MenuForm.createMenuForm(4, rows, cols, GoolGlobals.SCREEN_WIDTH, GoolGlobals.SCREEN_HEIGHT, MenuForm.PIXEL_SPACING, MenuForm.KEYS_UPDOWN);

            continue2ID =  mainMenu.createScrollBox(GoolGlobals.SCREEN_WIDTH - 4*fontSize, TextRenderer.getInstance().getStringHeight(10), -1, 2, 1, 10, 10, Localizaton.LOADING, 0);
        exit2ID = mainMenu.createControl(MenuControl.BUTTON, 1, 3,  1, null, Localizaton.EMPTY);

		int tempID = mainMenu.createControl(MenuControl.BUTTON, -1, 5, 0, null, Localizaton.EMPTY);
		mainMenu.setRendererFonts(tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
tempID = mainMenu.createControl(MenuControl.BUTTON, -1, 5, 0, null, Localizaton.EMPTY);
mainMenu.setRendererFonts(tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
	}



    public void render(Graphics g) {
        // Up to tick 150 the white screen with the centered image is shown; from tick 151 the logo
        // sits 10 pixels from the top, offset 5 pixels right of center, with the loading text 80
        // pixels above the bottom.
        if(timeCount > 150) {
            g.setColor(0xCCCCFF);
            g.fillRect(0,0, GoolGlobals.SCREEN_WIDTH, GoolGlobals.SCREEN_HEIGHT);
            // The text is centered from getStringWidth of the string's character count rather than
            // of the string itself.
            TextRenderer.getInstance().renderText(g, GoolGlobals.SCREEN_WIDTH/2 -TextRenderer.getInstance().getStringWidth(Localizaton.LOADING.length())/2, GoolGlobals.SCREEN_HEIGHT - 80, Localizaton.LOADING);
            g.drawImage(background, GoolGlobals.SCREEN_WIDTH/2 -background.getWidth()/2+5, 10, 0);
        }else{ 
        g.setColor(0xFFFFFF);
        g.fillRect(0,0, GoolGlobals.SCREEN_WIDTH, GoolGlobals.SCREEN_HEIGHT);

        g.drawImage(winner, GoolGlobals.SCREEN_WIDTH/2 -winner.getWidth()/2, GoolGlobals.SCREEN_HEIGHT/2 -winner.getHeight()/2 , 0);
        }

    }


    /**
     * Clears the references so the images and sprites can be collected.
     */
    public void deinitialize() {
       background = null;
       bowl = null;
       confetti = null;
       winner = null;
       button = null;
       particleVars = null;
    }

/**
 * Resets slot i to a new particle at the top: random x within the screen width, random confetti
 * frame, idle count 0 and speed 1 to maxParticleSpeed, so 1 to 4 here.
 */
private void spawnParticle(int i) {
        particleVars[i] = Math.abs(rand.nextInt()) % GoolGlobals.SCREEN_WIDTH;
        particleVars[i + 1] = 0;
        particleVars[i + 2] = Math.abs(rand.nextInt()) % confetti.framesCount;
        particleVars[i + 3] = 0;
        particleVars[i + 4] = 1 + Math.abs(rand.nextInt()) % maxParticleSpeed;
    }

}
