/*
 * Shows the highscore table on a panel that slides horizontally onto the screen and, when a
 * leaving key is pressed, slides back before switching screens. enter builds the panel when
 * needed, reloads and sorts the "highs" store into the table item, presets the sound check buttons
 * from the fromGame flag and displaces the panel by one background width. update then drives
 * slideOut while sliding is set and slideIn while transitioning is set. The static ensureScores
 * and sortScores also serve GameScreen, which reads the same store.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class HighscoreScreen extends BaseScreen implements ScreenLifecycle {


	/**
	 * Counts down by each frame's delta and is clamped at zero.
	 */
	private int transitionTime = 200;
	
	public MenuLayout panel;
	private int soundOnButton;
	private int soundOffButton;
	private int scoresButton;
	private int playButton;
	private StringBuffer scoresTable;
	private Vector scores;

	/**
	 * When set as a slide-away finishes, this panel replaces the current one and slides in. enter
	 * clears it.
	 */
	public static MenuLayout pendingPanel;
	private int slideOffset;
	private String nextScreen;
	private boolean fromGame;
	/**
	 * Only the first five values are used, one for each default entry created by ensureScores.
	 */
	private static final short[] defaultPoints = new short[] {
		25, 20, 15, 10, 5,
		0, 0, 0, 0, 0,
		0, 0, 0, 0, 0
	};

	public HighscoreScreen(String id, ScreenManager screenManager) {
		super(id, screenManager);
	}

	public final boolean enter(Object param) {
		// The panel is built on first entry, or rebuilt when the fullscreen flag is set; the flag
		// is then cleared.
		if(panel == null || GameGlobals.fullscreen) {
			buildPanel();
			GameGlobals.fullscreen = false;
		}

		// A null param counts as arriving from the game.
		if(param == null) {
			fromGame = true;
		} else {
			fromGame = ((Boolean)param).booleanValue();
		}

		try {
			scores = RecordStore2.load("highs", Class.forName("unnamed.f"));
		} catch(final ClassNotFoundException shouldNotHappen) {
			throw new RuntimeException("Impossible!");
		}
		sortScores(scores);
		panel.items[scoresButton].text = f.buildTable(scores, 17, false);
		// reset button
		panel.items[playButton].state = 1;
		panel.items[playButton].text = Strings.playLabel;
		panel.selectedIndex = -1;
		panel.items[scoresButton].fontId = 0;
		updateButtons();

		if (fromGame) {
			panel.items[soundOnButton].checked = true;
			panel.items[soundOffButton].checked = false;
		} else {
			panel.items[soundOnButton].checked = false;
			panel.items[soundOffButton].checked = true;
		}
		// Both the panel and slideX are displaced by one background width so slideOut can move
		// them back. The >= 0 checks skip a shift that is already in place, so re-entering never
		// displaces twice.
		slideOffset = GameGlobals.backgroundImage.getWidth();
		if(panel.offsetX >= 0) {
			shiftPanel(slideOffset, panel);
		}
		if(slideX >= 0) {
			shiftOffset(slideOffset);
		}
		sliding = true;
		nextScreen = null;
		pendingPanel = null;

		return true;
	}

	public final void handleSoftKey(final int keyCode) {
		// -7 always starts the slide-away. -6, -5 and 53 start it only when the screen was not
		// entered from the game. The key still reaches the panel either way.
		if(keyCode == -7) {
			transitioning = true;
		}
		if(keyCode == -6 || keyCode == Canvas.KEY_NUM5
		|| keyCode == -5) {
			if(!fromGame) {
				transitioning = true;
			}
		}
		panel.handleKey(keyCode);
		updateButtons();
	}

	public final void update(final int delta) {
		super.update(delta);
		transitionTime -= delta;
		if(transitionTime < 0) {
			transitionTime = 0;
		}
		// sliding takes precedence, so a leaving key pressed during the entry slide waits until
		// that slide ends.
		if(sliding) {
			slideOut();
		} else if(transitioning) {
			slideIn();
		}
	}

	private void slideOut() {
		// A slideStart of zero means no slide is in progress. Because it is reset only when the
		// slide ends, every update after the first interval takes a step.
		if(slideStart == 0) {
			slideStart = now;
		} else if(now - slideStart > slideInterval) {
			// The slide ends once slideOffset reaches zero or less. If scrollStep were 8 with a
			// width of 176, that takes 22 steps.
			if(slideOffset > 0) {
				slideOffset -= GameGlobals.scrollStep;
				shiftPanel(-GameGlobals.scrollStep, panel);
				shiftOffset(-GameGlobals.scrollStep);
			} else {
				sliding = false;
				slideStart = 0;
			}
		}
	}

	/**
	 * All items but the last two move by -a. The last two move only their arrow positions, and in
	 * the opposite direction. offsetX records the total shift, which enter tests.
	 */
	private static void shiftPanel(int a, MenuLayout panel) {
		for(int i = 0; i < panel.items.length - 2; i++) {
			panel.items[i].x -= a;
			panel.items[i].textX -= a;
		}
		panel.offsetX -= a;
		panel.items[panel.items.length-2].arrowX += a;
		panel.items[panel.items.length-1].arrowX += a;
		panel.items[panel.items.length-2].arrowX2 += a;
		panel.items[panel.items.length-1].arrowX2 += a;
	}

	private void shiftOffset(final int a) {
		slideX -= a;
	}

	private void slideIn() {
		if(slideStart == 0) {
			slideStart = now;
		} else if(now - slideStart > slideInterval) {
			// This mirrors slideOut, growing the offset back to the full width before finishing.
			if(slideOffset < GameGlobals.backgroundImage.getWidth()) {
				slideOffset += GameGlobals.scrollStep;
				shiftPanel(GameGlobals.scrollStep, panel);
				shiftOffset(GameGlobals.scrollStep);
			} else {
				transitioning = false;
				slideStart = 0;
				// Menu is always shown first. A set nextScreen is then shown over it; otherwise a
				// pending panel is swapped in and slid on.
				screenManager.show("Menu");
				if (nextScreen != null) {
					screenManager.show(nextScreen);
				} else if(pendingPanel != null) {
					panel = pendingPanel;
					sliding = true;
				}
			}
		}
	}
	public final void paint(final Graphics G) {
		super.paint(G);
		panel.paint(G);
	}

	public final void release() {
		panel.items[scoresButton].text = null;
		scores = null;
		System.gc();
	}

	private void buildPanel() {
		// This runs first so the store exists and holds defaults before it is loaded.
		ensureScores();
		try {
			int[] rows = new int[] {
					15,
					30,
					8, -1,
					8, 10
			};
			int[] cols = new int[] {1, -1, 10};
			try {
				scores = RecordStore2.load("highs", Class.forName("unnamed.f"));
			} catch(final ClassNotFoundException shouldNotHappen) {
				throw new RuntimeException("Impossible!");
			}
			scoresTable = f.buildTable(scores, 17, false);
			panel = MenuLayout.create(5, rows, cols, 176, 220, (byte)0, (byte)0);
			panel.listener = this;

			panel.addButton(4, 100, 10, -1, 0, 1, 18, 18, null, Strings.blank, 0, 0);
			playButton = panel.addButton(4, 10, 10, -1, 2, 1, 18, 18, null, Strings.playLabel, 0, 0);
			scoresButton = panel.addItem(160, 150, -1, 3, 1, 10, 10, scoresTable, 0);
			soundOffButton = panel.addButton(4, 100, 10, -1, 5, 0, 17, 17, null, Strings.soundOffLabels[0], 0, 5);
			soundOnButton = panel.addButton(2, GameGlobals.buttonSprite.frameWidth, GameGlobals.buttonSprite.frameHeight, -1, 5, 2, 36, 18, GameGlobals.buttonSprite, Strings.soundOnLabel, 0, 0);
			panel.setFonts(soundOnButton, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
		} catch(Exception x) {
		}
	}

	public static void ensureScores() {
		try {
			// Opening without create fails when the store is missing, and that case creates it.
			RecordStore.openRecordStore("highs", false).closeRecordStore();
		} catch(RecordStoreException ignore) {
			RecordStore2.create("highs");
		}

		// Only an empty store is seeded, with five default names and points.
		if(RecordStore2.count("highs") == 0) {
			f[] scores = new f[5];
			for(int i = 0; i < scores.length; i++) {
				scores[i] = new f(-1, Strings.defaultNames[i].toString(), defaultPoints[i]);
			}

			// The defaults are saved lowest first. Loaders reorder them with sortScores.
			Vector temp = new Vector(); // stored in reverse order
			for(int i = scores.length-1; i >= 0; i--) {
				temp.addElement(scores[i]);
			}
			RecordStore2.save("highs", temp);
		}
	}

	/**
	 * Both sound buttons are cleared first, then whichever one is selected gets state 1.
	 */
	private void updateButtons() {
		panel.items[soundOnButton].state = 0;
		panel.items[soundOffButton].state = 0;
		if(panel.selectedIndex == soundOnButton) {
			panel.items[soundOnButton].state = 1;
		}
		if(panel.selectedIndex == soundOffButton) {
			panel.items[soundOffButton].state = 1;
		}
	}

	/**
	 * This is an insertion sort into descending points. The <= test moves a later entry ahead of
	 * earlier equal ones, so ties end up in reverse order. Example: 10, 25, 15 becomes 25, 10, 15
	 * and then 25, 15, 10.
	 */
	public static void sortScores(final Vector scores) {
		for(int i = 1; i < scores.size(); i++) {
			f bufHs = (f)scores.elementAt(i);
			int j = i;
			while(j > 0 && ((f)scores.elementAt(j-1)).points <= bufHs.points) {
				scores.setElementAt(scores.elementAt(j-1), j);
				j--;
			}
			scores.setElementAt(bufHs, j);
		}
	}

	public final void onFocusChanged(boolean focus) {
		super.onFocusChanged(focus);
	}

}
