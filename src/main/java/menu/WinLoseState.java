/*
 * Shows the end-of-match screen. initialize adds the match result to the global score and reads
 * the Integer passed in, which decides the menu built and whether a trophy image and falling
 * confetti appear. That int sets both state and mode: 0 builds a plain or LOST menu, any other
 * value adds the trophy, and 2 swaps in the win menu and allocates the confetti array. update
 * spawns and moves confetti on wall-clock timers, and render draws the trophy, the confetti and
 * the menu in that order. The left soft key moves on to the Statistic screen, and deinitialize
 * drops the images and particle array.
 */
package menu;

import containers.Localizaton;

import framework.MainGameCanvas;
import framework.graphics.SimpleSprite;
import framework.graphics.TextRenderer;
import framework.menu.MenuControl;
import framework.menu.MenuForm;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import root.GoolGlobals;

public class WinLoseState extends GoolMenu {

	Image background;
	Image bowl;
	Image winner;
	SimpleSprite confetti;
	SimpleSprite button;
	Random rand = new Random();
	/**
	 * Confetti state, five ints per particle: x, y, sprite frame, ticks spent at rest and fall
	 * speed. A speed of 0 marks a particle that has landed. It is allocated only in the state 2
	 * branch of initialize.
	 */
	public int[] particleVars;
	/**
	 * Copy of the param value. 2 enables the confetti logic in update, while 3 makes update return
	 * early and render skip the particles.
	 */
	private int mode;
	private MenuForm mainMenu;
	/**
	 * 200 is a multiple of the batch of five spawned at once, so whole batches fill the array
	 * exactly.
	 */
	private int particleCount = 200;
	/**
	 * Move ticks a landed particle waits before respawning at the top. With ticks more than 50 ms
	 * apart, this is a little over two seconds.
	 */
	private int maxLiveTime = 40;
	private int activePaticles = 0;
	private long lastSpawned = 0;
	/**
	 * Milliseconds between spawn batches; 40 batches of five take at least 16 seconds to reach 200
	 * particles.
	 */
	private long spawnTime = 400;
	private long moveTime = 50;
	private long startMove = 0;
	private long currentTime;
	private int maxParticleSpeed = 4;
	/**
	 * Particles fall freely above this y; below it, each tick may stop them (see update).
	 */
	private int fallBorder = 240;
	private int bowlPosition = 0;
	private int winerPosition = 0;
	private int continue2ID;
	private int music2ID;
	private int exit2ID;

	public WinLoseState(String stateName, MainGameCanvas mainGameCanvas) {
		super(stateName, mainGameCanvas);
	}

	/**
	 * Result code given to initialize and read by keyPressed. It keeps -1, or its earlier value,
	 * when no param is given.
	 */
	int state = -1;

	public boolean initialize(Object param) {
		super.initialize(param);
		showZeppelin = false;
		showMenu_bg = false;
		// Local copy starting at 0, so a null param takes the state 0 menu path while the field
		// and mode keep their earlier values.
		int state = 0;
		// Score gains sensitivity per goal scored, loses it per goal conceded and gains twice it
		// for a won game. For example, goals 3 to 1 with sensitivity 2 and winGame 1 give 6 - 2 +
		// 4 = 8. This runs on every initialize, before param is read.
		GoolGlobals.score += GoolGlobals.goalPlayer * GoolGlobals.sensitivity -
				GoolGlobals.goalEnemy * GoolGlobals.sensitivity + GoolGlobals.winGame * GoolGlobals.sensitivity * 2;

		if (param != null) {
			state = ((Integer) param).intValue();
			this.state = state;
			mode = state;
		}
		try {
			// Reuses the shared button sprite when one exists. Otherwise it loads a one-frame
			// sprite through bowl, which later steps may overwrite.
			if (GoolGlobals.button2 == null) {
				bowl = Image.createImage("/button2.png");
				button = new SimpleSprite(bowl, 1);
			} else {
				button = GoolGlobals.button2;
			}

			// State 0 shows the LOST text in a tournament and an empty text otherwise. Every other
			// state gets the empty-text menu plus the trophy image.
			if (state == 0) {
				if (GoolGlobals.tournamentStarted)
				{
					createMainMenu3();
				} else {

					createMainMenu();
				}
			} else
			{
				createMainMenu();

				winner = Image.createImage("/puchar.png");
			}
			// State 2 builds a second menu over the one just made, so mainMenu and the control ids
			// end up referring to the WIN_TOUR version.
			if (state == 2) {

				createMainMenu2();
				if (mode != 3) {
					bowl = Image.createImage("/winer_particles.png");
					confetti = new SimpleSprite(bowl, 24);
					if (GoolGlobals.bowl != null) {
						bowl = GoolGlobals.bowl;
					}

					// Five ints per particle; activePaticles says how many entries update and
					// render walk.
					particleVars = new int[particleCount * 5];
					bowlPosition = 214;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// jezeli wygrales to mode =2
		// mode 0 to lost,

		return true;
	}

	public void update(int deltaTime) {
		super.update(deltaTime);
		int i = 0;
		int j = 0;
		if (mode == 3) {
			return;
		}

		if (mode == 2) {
			// logika animacji particli
			currentTime = System.currentTimeMillis();
			// Spawning stops once the array is full. The first pass only records the time; after
			// that, a batch of five is added each time more than spawnTime has passed.
			if (activePaticles < particleCount) {
				if (lastSpawned == 0) {
					lastSpawned = currentTime;
				} else if (currentTime - lastSpawned > spawnTime) {
					j = activePaticles * 5;
					// Fills five slots from the first free one at activePaticles * 5; with 10
					// active particles, entries 50 to 74 are written.
					for (i = j; i < j + 25; i = i + 5) {

						spawnParticle(i);
						activePaticles++;
					}
					lastSpawned = currentTime;
				}

			}
			// Movement runs on its own clock: at most one step per call, and only once more than
			// moveTime has passed, so speed is per tick rather than per frame.
			if (startMove == 0) {
				startMove = currentTime;
			} else if (currentTime - startMove > moveTime) {
				startMove = currentTime;
				for (i = 0; i < activePaticles * 5; i = i + 5) {
					if (particleVars[i + 4] > 0) {
						particleVars[i + 1] += particleVars[i + 4];
						// Past fallBorder, a falling particle stops with a chance of 1 in (320 -
						// y) per tick, so lower ones settle sooner. At y 300 the chance is 1 in
						// 20, and from y 319 it is certain.
						if (particleVars[i + 1] > fallBorder) {
							if (Math.abs(rand.nextInt()) % Math.max(1, 320 - particleVars[i + 1]) == 0) {
								particleVars[i + 4] = 0;
							}
						}

					} else {
						// Landed particles age by one per tick and respawn at the top once older
						// than maxLiveTime.
						particleVars[i + 3]++;
						if (particleVars[i + 3] > maxLiveTime) {
							spawnParticle(i);
						}
					}
				}
			}

		}
	}

	/**
	 * The left soft key always leaves for the Statistic screen.
	 */
	@Override
	public void keyPressed(int keyCode) {
		// right soft key
		if (keyCode == MainGameCanvas.SOFTKEY_LEFT) {
			// cyferka przekazujaca to jaki byl stan w który wywaliło nas na winloses
			if (GoolGlobals.tournamentStarted && GoolGlobals.currentTournamentPhaze != 2 && state == 1) {
				// Only a tournament game with state 1 outside phase 2 also sets nextPhaze. The
				// other branches differ only in their condition, and all of them go to Statistic.
				mainGameCanvas.requestAppStateChange("Statistic");
				GoolGlobals.nextPhaze = true;
			} else if (GoolGlobals.tournamentStarted && (GoolGlobals.currentTournamentPhaze == 2 || state == 0)) {
				mainGameCanvas.requestAppStateChange("Statistic");
			} else {
				mainGameCanvas.requestAppStateChange("Statistic");
			}
		}

	}

	public void keyReleased(int keyCode) {
		super.keyReleased(keyCode);
	}

	/**
	 * Builds the menu with an empty scroll-box text. Rows and cols each end with -1. The rows give
	 * the top margin, half the background height less two text lines, two text-line rows, and that
	 * half again, in a form spanning 240 by 320.
	 */
	private void createMainMenu() {

		// Do obslugi oprawki przycisków
		// wyciagniecie wysokosci tekstu

		int fontSize = TextRenderer.getInstance().getStringHeight(1);
		// inicjalizacja pozycji dla oprawki przycisków
		int[] cols = new int[] { GoolGlobals.MAINMENU_MARGIN,
				(GoolGlobals.menuBackground.getWidth() - GoolGlobals.MAINMENU_MARGIN),
				-1 };

		int[] rows = new int[] { GoolGlobals.MAINMENU_BG_Y,
				(GoolGlobals.menuBackground.getHeight() / 2) - (fontSize * 2),
				(fontSize * 2),
				(fontSize * 2),
				(GoolGlobals.menuBackground.getHeight() / 2) - (fontSize * 2), -1 };

		mainMenu = MenuForm.createMenuForm(4, rows, cols, 240, 320,
				MenuForm.PIXEL_SPACING, MenuForm.KEYS_UPDOWN);
		// Scroll box width leaves four text heights out of the 240-pixel form width; a text height
		// of 12 gives 192.
		continue2ID = mainMenu.createScrollBox((240 - (fontSize * 4)),
				TextRenderer.getInstance().getStringHeight(10), -1, 2, 1, 10, 10,
				Localizaton.EMPTY, 0);
		exit2ID = mainMenu.createControl(MenuControl.BUTTON, 1, 3, 1, null, Localizaton.EMPTY);

		// Next button drawn with the shared GoolGlobals.button sprite at its frame size. Its fonts
		// are all set to FONT_HIGHLIGHTED, as are those of the blank button after it.
		int tempID = mainMenu.createControl(MenuControl.BUTTON, GoolGlobals.button.frameWidth, GoolGlobals.button.frameHeight, -1, 5, 0, 33,
				18, GoolGlobals.button, Localizaton.MENU_NEXT, 0, 0);
		mainMenu.setRendererFonts(tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
		// pustka
		tempID = mainMenu.createControl(MenuControl.BUTTON, -1, 5, 0, null,
				Localizaton.EMPTY);
		mainMenu.setRendererFonts(tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
	}

	/**
	 * Same layout as createMainMenu, except that the first row starts four text heights lower. The
	 * scroll box also shows WIN_TOUR with 0 and 18, 18 in place of 2 and 10, 10.
	 */
	private void createMainMenu2() {

		// Do obslugi oprawki przycisków
		// wyciagniecie wysokosci tekstu

		int fontSize = TextRenderer.getInstance().getStringHeight(1);
		// inicjalizacja pozycji dla oprawki przycisków
		int[] cols = new int[] { GoolGlobals.MAINMENU_MARGIN,
				(GoolGlobals.menuBackground.getWidth() - GoolGlobals.MAINMENU_MARGIN),
				-1 };

		int[] rows = new int[] { GoolGlobals.MAINMENU_BG_Y + (fontSize * 4),
				(GoolGlobals.menuBackground.getHeight() / 2) - (fontSize * 2),
				(fontSize * 2),
				(fontSize * 2),
				(GoolGlobals.menuBackground.getHeight() / 2) - (fontSize * 2), -1 };

		mainMenu = MenuForm.createMenuForm(4, rows, cols, 240, 320,
				MenuForm.PIXEL_SPACING, MenuForm.KEYS_UPDOWN);
		continue2ID = mainMenu.createScrollBox(240 - (fontSize * 4),
				TextRenderer.getInstance().getStringHeight(10), -1, 0, 1, 18, 18,
				Localizaton.WIN_TOUR, 0);
		exit2ID = mainMenu.createControl(MenuControl.BUTTON, 1, 3, 1, null, Localizaton.EMPTY);

		int tempID = mainMenu.createControl(MenuControl.BUTTON, GoolGlobals.button.frameWidth, GoolGlobals.button.frameHeight, -1, 5, 0, 33,
				18, GoolGlobals.button, Localizaton.MENU_NEXT, 0, 0);
		mainMenu.setRendererFonts(tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
		// pustka
		tempID = mainMenu.createControl(MenuControl.BUTTON, -1, 5, 0, null,
				Localizaton.EMPTY);
		mainMenu.setRendererFonts(tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
	}

	/**
	 * Identical to createMainMenu except that the scroll box shows the LOST text.
	 */
	private void createMainMenu3() {

		// Do obslugi oprawki przycisków
		// wyciagniecie wysokosci tekstu

		int fontSize = TextRenderer.getInstance().getStringHeight(1);
		// inicjalizacja pozycji dla oprawki przycisków
		int[] cols = new int[] { GoolGlobals.MAINMENU_MARGIN,
				(GoolGlobals.menuBackground.getWidth() - GoolGlobals.MAINMENU_MARGIN),
				-1 };

		int[] rows = new int[] { GoolGlobals.MAINMENU_BG_Y,
				(GoolGlobals.menuBackground.getHeight() / 2) - (fontSize * 2),
				(fontSize * 2),
				(fontSize * 2),
				(GoolGlobals.menuBackground.getHeight() / 2) - (fontSize * 2), -1 };

		mainMenu = MenuForm.createMenuForm(4, rows, cols, 240, 320,
				MenuForm.PIXEL_SPACING, MenuForm.KEYS_UPDOWN);
		continue2ID = mainMenu.createScrollBox(240 - (fontSize * 4),
				TextRenderer.getInstance().getStringHeight(10), -1, 2, 1, 10, 10,
				Localizaton.LOST, 0);
		exit2ID = mainMenu.createControl(MenuControl.BUTTON, 1, 3, 1, null, Localizaton.EMPTY);

		int tempID = mainMenu.createControl(MenuControl.BUTTON, GoolGlobals.button.frameWidth, GoolGlobals.button.frameHeight, -1, 5, 0, 33,
				18, GoolGlobals.button, Localizaton.MENU_NEXT, 0, 0);
		mainMenu.setRendererFonts(tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
		// pustka
		tempID = mainMenu.createControl(MenuControl.BUTTON, -1, 5, 0, null,
				Localizaton.EMPTY);
		mainMenu.setRendererFonts(tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
	}

	public void render(Graphics g) {
		super.render(g);
		// Trophy sits near the bottom-right corner, inset by a quarter of its width and a fifth of
		// its height. Anchor 0 counts as top-left in MIDP, so an 80 by 100 image is drawn at 140,
		// 200.
		if (winner != null) {
			g.drawImage(winner, 240 - winner.getWidth() - (winner.getWidth() / 4),
					320 - winner.getHeight() - (winner.getHeight() / 5), 0);
		}

		if (mode != 3) {
			// Anchor 2 | 1 is VCENTER | HCENTER, so each particle is centred on its x and y. With
			// no active particles, the loop draws nothing.
			for (int i = 0; i < activePaticles * 5; i = i + 5) {
				confetti.paintWithAnchor(g, particleVars[i], particleVars[i + 1], particleVars[i + 2],
						2 | 1);
			}

		}

		// Menu is drawn last so it stays above the trophy and confetti.
		mainMenu.drawMenu(g);
	}

	@Override
	public void deinitialize() {
		// Clears the image and particle references before System.gc runs.
		background = null;

		bowl = null;

		confetti = null;
		button = null;
		particleVars = null;
		// The confetti goes with its array, so a later screen starts with none.
		activePaticles = 0;

		winner = null;
		System.gc();
	}

	/**
	 * Resets the five entries at index i: a random x across the 240-pixel width, y 0 at the top, a
	 * random confetti frame, age 0 and a fall speed of 1 to 4 per tick. It needs confetti loaded
	 * for its frame count.
	 */
	private void spawnParticle(int i) {
		particleVars[i] = Math.abs(rand.nextInt()) % 240;
		particleVars[i + 1] = 0;
		particleVars[i + 2] = Math.abs(rand.nextInt()) % confetti.framesCount;
		particleVars[i + 3] = 0;
		particleVars[i + 4] = 1 + (Math.abs(rand.nextInt()) % maxParticleSpeed);
	}

}
