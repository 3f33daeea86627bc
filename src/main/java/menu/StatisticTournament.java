/*
 * Shows end-of-match tournament statistics and decides where the left soft key leads. initialize
 * builds two menu forms, one of localized labels and one of values read from GoolGlobals at that
 * moment, loads the background, then loads and sorts the stored highscores to set nextHighscore.
 * render draws the background, the shared menu panel and both forms; keyPressed combines the
 * tournament globals, the state field and nextHighscore to request the Tournament or Highscore
 * state. pauseStateChanged stops and restarts menu music, and the particle fields and update logic
 * mirror the splash screen's confetti code, active only in mode 2.
 */
package menu;

import containers.Localizaton;

import framework.AppState;
import framework.MainGameCanvas;
import framework.graphics.SimpleSprite;
import framework.graphics.TextRenderer;
import framework.menu.MenuControl;
import framework.menu.MenuForm;
import framework.sound.Music;
import framework.utils.rms.RMSUtils;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import root.GoolGlobals;

/**
 * Tournament results screen. It shows a label column and a value column, then on the left soft key
 * moves to the tournament or the highscore entry.
 */
public class StatisticTournament extends AppState {

    Image background;
    Image bowl;
    Image winner;
    SimpleSprite confetti;
    SimpleSprite button;
    Random rand = new Random();
    /**
     * Five ints per particle (x, y, frame, idle ticks, speed), laid out as spawnParticle writes
     * them.
     */
    public int[] particleVars;
    private int mode;
  	private MenuForm mainMenu;
        /**
         * Holds the value column while mainMenu holds the labels; both are built in initialize and
         * render draws both.
         */
        private MenuForm mainMenu2;
    //particle system variables
    private int particleCount = 200;
    private int maxLiveTime = 40;
    private int activePaticles = 0;
    private long lastSpawned = 0;
    private long spawnTime = 400;
    private long moveTime = 50; //set lower for faster moving particles
    private long startMove = 0;
    private long currentTime;
    private int  maxParticleSpeed = 4;
    private int fallBorder = 240;
    private int bowlPosition = 0;
    private int winerPosition = 0;
    private int continue2ID;
    private int music2ID;
    private int exit2ID;
    private Vector highscoresRecordsScores;
    /**
     * True when leaving should go to highscore entry; set in initialize and read by keyPressed.
     */
    private boolean nextHighscore = false;


    public StatisticTournament(String stateName, MainGameCanvas mainGameCanvas) {
        super(stateName, mainGameCanvas);
    }


    /**
     * Stays -1 unless initialize receives a non-null Integer; keyPressed branches on the values 0
     * and 1.
     */
    int state = -1;
    public boolean initialize(Object param) {
        int state = 0;
        if (param != null) {
            state = ((Integer) param).intValue();
            this.state = state;
            mode = state;
        }

        try {

            // The forms turn winGame, the goal difference and score into text here, so those
            // globals must hold their final values before this state is initialized.
            createMainMenu();
            createMainMenu2();
            background = Image.createImage("/background2.jpg");
            try{
                // Records come from the "highs" record store as menu.RMSHighscore objects; a
                // first run makes and seeds the store here, as the High scores screen does.
                HighscoresAppState.createHighscores();
                highscoresRecordsScores = RMSUtils.loadRecords("highs", Class.forName("menu.RMSHighscore"));
            }catch(ClassNotFoundException exc){
                //Not possible!
                throw new RuntimeException("Impossible!");
            }
                // Reached only when loading succeeded; a ClassNotFoundException rethrown as a
                // RuntimeException is caught by the outer handler, which skips this sort and the
                // flag update.
                HighscoresAppState.highscoresInsertionSortScores(highscoresRecordsScores);

                // Go to highscore entry unless the list is full and the score doesn't beat its last entry
                if(highscoresRecordsScores.size() >= 5 && ((RMSHighscore)highscoresRecordsScores.lastElement()).scores >= GoolGlobals.score){
                    // For example, with five entries whose last has 120, a score of 120 leaves
                    // this false and 121 makes it true; with fewer than five entries the flag is
                    // always true.
                    nextHighscore = false;
                }else{
                    nextHighscore = true;
                }
                

        } catch (Exception e) {
            // Errors are only printed and true is still returned; nextHighscore then keeps its
            // previous value, false on a fresh instance.
            e.printStackTrace();
        }
        return true;
    }

    public void update(int deltaTime){
        int i = 0;
        int j = 0;
        // Uses wall-clock time; each timer's first pass only records a start, so spawns and moves
        // begin one interval later.
        if (mode == 2) {
            currentTime = System.currentTimeMillis();
//If there are less particles than the maxs,
//then spawn some more at spawn intervals
            if (activePaticles < particleCount) {
                if (lastSpawned == 0) {
                    lastSpawned = currentTime;
                } else if (currentTime - lastSpawned > spawnTime) {
                    // Spawns five particles per batch into the next free slots: at 20 active, j is
                    // 100, slots 100 to 120 are filled and the count becomes 25.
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
                for (i = 0; i < activePaticles * 5; i += 5) {
                    if (particleVars[i + 4] > 0) {
                        particleVars[i + 1] += particleVars[i + 4];
                        if (particleVars[i + 1] > fallBorder) {
                            // Once past fallBorder a particle stops with odds of 1 in
                            // (SCREEN_HEIGHT - y); at or beyond the bottom the divisor clamps to 1
                            // and it always stops.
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
        
        
    }

    public void keyPressed(int keyCode) {
        MainGameCanvas log = mainGameCanvas;
        // Only the left soft key is handled and all other keys are ignored.
        if(keyCode==MainGameCanvas.SOFTKEY_LEFT){
                
                // State 1 outside phase 2 goes straight on to the next tournament phase without
                // consulting the highscore list.
                if (GoolGlobals.tournamentStarted && GoolGlobals.currentTournamentPhaze != 2 &&  state == 1) {
                    this.mainGameCanvas.requestAppStateChange("Tournament");
                    // nextPhaze is set after the change request on every path to Tournament; the
                    // Highscore path leaves it untouched.
                    GoolGlobals.nextPhaze = true;
                } else if (GoolGlobals.tournamentStarted && (GoolGlobals.currentTournamentPhaze == 2 || state == 0)) {
                    if (nextHighscore) {
                        this.mainGameCanvas.requestAppStateChange("Highscore");
                    } else {
                       this.mainGameCanvas.requestAppStateChange("Tournament");
                       GoolGlobals.nextPhaze = true;
                    }
                } else {
                    // Covers a tournament not yet started, or state -1 outside phase 2; these also
                    // advance the phase flag.
                    this.mainGameCanvas.requestAppStateChange("Tournament");
                    GoolGlobals.nextPhaze = true;
                }

        }
    }

    public void keyReleased(int keyCode) {
        super.keyReleased(keyCode);

       
    }

     /**
      * Left edge of both forms' first column, used here in place of GoolGlobals.MAINMENU_MARGIN.
      */
     int menuMargin = 20;

    /**
     * Builds the label form; a 200-pixel panel with a 12-pixel font gives row heights 133, 24, 18,
     * 30, 76. The third and fourth rows sum to 4*fontSize, as in createMainMenu2, so the last row
     * of both forms starts at the same height.
     */
    private void createMainMenu(){

		int fontSize = TextRenderer.getInstance().getStringHeight(1);
        
		int[] cols = new int[]{
				menuMargin,
				GoolGlobals.menuBackground.getWidth() - GoolGlobals.MAINMENU_MARGIN,-1

		};

		int[] rows = new int[]{
				GoolGlobals.menuBackground.getHeight()/2-fontSize+45,
				2*fontSize,
				fontSize+fontSize/2,
				2*fontSize+fontSize/2,
				GoolGlobals.menuBackground.getHeight()/2-2*fontSize,

		-1};

		mainMenu = MenuForm.createMenuForm(6, rows, cols, GoolGlobals.SCREEN_WIDTH, GoolGlobals.SCREEN_HEIGHT, MenuForm.PIXEL_SPACING, MenuForm.KEYS_UPDOWN);

             continue2ID =  mainMenu.createScrollBox(GoolGlobals.SCREEN_WIDTH - 4*fontSize, TextRenderer.getInstance().getStringHeight(10), -1, 2, 1, 9, 9, Localizaton.MATCHES_WON, 0);
             StringBuffer matches = new StringBuffer(""+GoolGlobals.winGame);
             continue2ID =  mainMenu.createScrollBox(GoolGlobals.SCREEN_WIDTH - 7*fontSize, TextRenderer.getInstance().getStringHeight(10), -1, 3, 1, 9, 9, Localizaton.ADVANTAGE, 0);
             continue2ID =  mainMenu.createScrollBox(GoolGlobals.SCREEN_WIDTH - 4*fontSize, TextRenderer.getInstance().getStringHeight(10), -1, 4, 1, 9, 9, Localizaton.TOTAL, 0);
        exit2ID = mainMenu.createControl(MenuControl.BUTTON, 1, 3,  1, null, Localizaton.EMPTY);
		// The only sprite button, labelled MENU_NEXT, uses the shared GoolGlobals.button frames.
		int tempID = mainMenu.createControl(MenuControl.BUTTON,GoolGlobals.button.frameWidth, GoolGlobals.button.frameHeight,
				-1, 5,  0, 33, 18,  GoolGlobals.button, Localizaton.MENU_NEXT, 0, 0);
		mainMenu.setRendererFonts(tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
tempID = mainMenu.createControl(MenuControl.BUTTON, -1, 5, 0, null, Localizaton.EMPTY);
mainMenu.setRendererFonts(tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
	}
/**
 * Builds the value form over the same rows 2 to 4 as the labels, passing 2 in the argument after
 * the row where the labels pass 1. Each value becomes text once, so later changes to the globals
 * do not show.
 */
private void createMainMenu2(){

		int fontSize = TextRenderer.getInstance().getStringHeight(1);

		int[] cols = new int[]{
				menuMargin,
				170,-1,60

		};

		int[] rows = new int[]{
				GoolGlobals.menuBackground.getHeight()/2-fontSize+45,
				2*fontSize,
				2*fontSize,
				2*fontSize,
				GoolGlobals.menuBackground.getHeight()/2-2*fontSize,
		-1};

		mainMenu2 = MenuForm.createMenuForm(6, rows, cols, GoolGlobals.SCREEN_WIDTH, GoolGlobals.SCREEN_HEIGHT, MenuForm.PIXEL_SPACING, MenuForm.KEYS_UPDOWN);

		int intHelp = GoolGlobals.winGame;
		String str = ""+intHelp;
		StringBuffer digest = new StringBuffer(str );
             continue2ID =  mainMenu2.createScrollBox(GoolGlobals.SCREEN_WIDTH - 4*fontSize, TextRenderer.getInstance().getStringHeight(10), -1, 2, 2, 9, 9, digest, 0);
			 // The goal difference may be negative: 7 scored and 9 conceded shows -2.
			 intHelp = (GoolGlobals.goalPlayer - GoolGlobals.goalEnemy);
			 str = ""+intHelp;
			 digest = new StringBuffer(str);
             continue2ID =  mainMenu2.createScrollBox(GoolGlobals.SCREEN_WIDTH - 4*fontSize, TextRenderer.getInstance().getStringHeight(10), -1, 3, 2, 9, 9, digest, 0);
             intHelp = (GoolGlobals.score);
			 str = ""+intHelp;
			 digest = new StringBuffer(str);
			 continue2ID =  mainMenu2.createScrollBox(GoolGlobals.SCREEN_WIDTH - 4*fontSize, TextRenderer.getInstance().getStringHeight(10), -1, 4, 2, 9, 9, digest , 0);
        exit2ID = mainMenu2.createControl(MenuControl.BUTTON, 1, 3,  1, null, Localizaton.EMPTY);
		// Passes a null sprite and empty text, unlike the MENU_NEXT button in the label form.
		int tempID = mainMenu2.createControl(MenuControl.BUTTON,GoolGlobals.button.frameWidth, GoolGlobals.button.frameHeight,
				-1, 5,  0, 33, 48,  null, Localizaton.EMPTY, 0, 0);
		mainMenu2.setRendererFonts(tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
tempID = mainMenu2.createControl(MenuControl.BUTTON, -1, 5, 0, null, Localizaton.EMPTY);
mainMenu2.setRendererFonts(tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
	}

  
    /**
     * Draw order matters: the panel covers the background, the labels come next and the values are
     * drawn last on top; the panel is centered vertically, so a 200-pixel panel on a 320-pixel
     * screen starts at y 60.
     */
    public void render(Graphics g) {
        g.drawImage(background, 0,0 , 0);
        g.drawImage(GoolGlobals.menuBackground, 0, GoolGlobals.SCREEN_HEIGHT/2 -GoolGlobals.menuBackground.getHeight()/2 , 0);
         mainMenu.drawMenu(g);	
         mainMenu2.drawMenu(g);
    }


    public void deinitialize() {
       background = null;
       bowl = null;
       confetti = null;
       winner = null;
       button = null;
       particleVars = null;
       // Requests garbage collection once the references are dropped.
       System.gc();
    }

/**
 * Resets slot i to a fresh particle at y 0 with random x, random confetti frame, zero idle ticks
 * and speed 1 to maxParticleSpeed.
 */
private void spawnParticle(int i) {
        particleVars[i] = Math.abs(rand.nextInt()) % GoolGlobals.SCREEN_WIDTH;
        particleVars[i + 1] = 0;
        particleVars[i + 2] = Math.abs(rand.nextInt()) % confetti.framesCount;
        particleVars[i + 3] = 0;
        particleVars[i + 4] = 1 + Math.abs(rand.nextInt()) % maxParticleSpeed;
    }

	/**
	 * Music changes only when GoolGlobals.playMusic is set: pausing stops playback and resuming
	 * restarts the menu track, after the base class has handled the change.
	 */
	public void pauseStateChanged(boolean paused) {
		super.pauseStateChanged(paused);

		if (GoolGlobals.playMusic) {
			if (paused) {
				Music.stopMusic();
			} else {
				Music.playMusic(GoolGlobals.menuMusicId);
			}
		}
	}

}
