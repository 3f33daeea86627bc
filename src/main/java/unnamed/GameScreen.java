/*
 * Shows the end-of-round result screen: a background image, a centred menu background and two
 * overlaid layout panels, one with labels and one with the current draws, win-minus-loss
 * difference and score taken from GameGlobals. On entry it records the game mode, rebuilds both
 * panels, loads the background and reads and sorts the stored "highs" list to decide whether the
 * score earns a highscore entry. In mode 2, update runs a falling-particle effect kept in one flat
 * int array, five ints per particle (x, y, type, stop timer, vertical speed). The left soft key
 * then routes to the Tournament or Highscore screen depending on tournament state and mode.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameCanvas {

	public Image backgroundImage;
	public SpriteImage level;
	public Random random = new Random();
	public int[] particles;
	private int mode;
	private MenuLayout mainPanel;
	private MenuLayout scorePanel;
	private int particleLimit = 200; // max particles
	private int respawnLimit = 40; // cycles until re-spawn
	private int spawned = 0;
	private long lastSpawnTime = 0;
	private long spawnInterval = 400;
	private long updateInterval = 50;
	private long lastUpdateTime = 0;
	private long now;
	private int maxSpeed = 4; // particle speed limit
	private int fallLimit = 165;
	private Vector scores;
	private boolean needsHighscore = false;

	public int gameMode = -1;
	public int margin = 20;

	public GameScreen(final String id, final ScreenManager mgr) {
		super(id, mgr);
	}

	public final boolean enter(Object param) {
		if (param != null) {
			// A null param keeps the previous mode; otherwise it must be an Integer. mode drives
			// the particle effect while gameMode drives soft-key routing.
			mode = gameMode = ((Integer) param).intValue();
		}

		try {
			buildMainPanel();
			buildScorePanel();

			backgroundImage = Image.createImage("/background2.jpg");
			// Mode 2 animates particles, which need their frames and array.
			if (mode == 2) {
				level = new SpriteImage(Image.createImage("/winer_particles.png"), 24);
				particles = new int[particleLimit * 5];
			}

			try {
				scores = RecordStore2.load("highs", Class.forName("unnamed.f"));
			} catch(final ClassNotFoundException shouldNotHappen) {
				throw new RuntimeException("Impossible!");
			}
			HighscoreScreen.sortScores(scores);
			// After sorting, the last element holds the lowest points. The score qualifies if the
			// list has fewer than five entries, an empty one too, or it beats that entry. Example:
			// stored 25, 20, 15, 10, 5 and a score of 7 gives 5 < 7, so needsHighscore is true.
			if(scores.size() < 5 || ((f)scores.lastElement()).points < GameGlobals.score) {
				needsHighscore = true;
			} else {
				needsHighscore = false;
			}
		} catch(final Exception x) {
			x.printStackTrace();
		}

		return true;
	}

	public final void update(final int delta) {
		if(mode == 2) {
			// One timestamp is shared by the spawn and movement steps, so both compare against the
			// same moment.
			now = System.currentTimeMillis();
			
			// spawn
			if(spawned < particleLimit) {
				// The first call only records the time, so the first batch appears one full
				// spawnInterval later.
				if(lastSpawnTime != 0) {
					if(now - lastSpawnTime > spawnInterval) {
						// Each batch fills the next five free particles, starting at array index
						// spawned*5. Example: spawned = 10 gives p = 50, fills indexes 50, 55, 60,
						// 65 and 70, and leaves spawned at 15. Batches stop at exactly 200
						// particles, which use 1000 ints.
						int p = spawned * 5;
						for(int i = p; i < p+25; i += 5) {
							spawnParticle(i);
							spawned++;
						}
						lastSpawnTime = now;
					}
				} else {
					lastSpawnTime = now;
				}
			}

			// update
			if(lastUpdateTime == 0) {
				lastUpdateTime = now;
			} else if(now - lastUpdateTime > updateInterval) {
				lastUpdateTime = now;
				for(int i = 0; i < spawned * 5; i += 5) {
					// A moving particle falls by its own speed, 1 to 4 pixels per tick.
					if(particles[i+4] > 0) { // vSpeed > 0
						particles[i+1] += particles[i+4];
						if(particles[i+1] > fallLimit) { // y > fallLimit
							// Below fallLimit, the chance of stopping rises as y nears 220. At y =
							// 170 it is 1 in 50. At y = 219 or lower on screen, Math.max keeps the
							// divisor at 1, so the particle always stops.
							if(Math.abs(random.nextInt()) % Math.max(1, 220-particles[i+1]) == 0) {
								// random 1 in 220 - y
								particles[i+4] = 0; // set speed to 0
							}
						}
					} else { // vSpeed == 0
						// A stopped particle counts ticks in slot 3 and is re-spawned at the top
						// after more than respawnLimit of them. Each tick needs over 50 ms, so a
						// particle rests at least about two seconds.
						particles[i+3]++;
						if(particles[i+3] > respawnLimit) {
							spawnParticle(i);
						}
					}
				}
			}
		}
	}

	public final void handleSoftKey(final int keyCode) {
		// Only keyCode -6 is acted on; all other soft keys are ignored.
		if(keyCode == -6) {
			// Tournament rounds other than 2 in mode 1 go straight back to Tournament. Round 2, or
			// mode 0, in a tournament shows Highscore only when the score qualified. Every path
			// that returns to Tournament also sets musicPaused.
			if( GameGlobals.tournamentMode
					&& GameGlobals.tournamentRound != 2
					&& gameMode == 1) {
				
				screenManager.show("Tournament");
				GameGlobals.musicPaused = true;
			} else if(GameGlobals.tournamentMode
					&& (GameGlobals.tournamentRound == 2 || gameMode == 0)) {
				if(needsHighscore) {
					screenManager.show("Highscore");
				} else {
					screenManager.show("Tournament");
					GameGlobals.musicPaused = true;
				}
			} else {
				screenManager.show("Tournament");
				GameGlobals.musicPaused = true;
			}
		}
	}

	public final void handleKeyAction(final int keyCode) {
		super.handleKeyAction(keyCode);
	}

	private void buildMainPanel() {
		// measure(1) serves as the line height for all row and offset arithmetic below.
		int lineHeight = TextRenderer.getInstance().measure(1);
		// The first and fifth rows take their height from half the menu background, so the middle
		// rows sit around its vertical centre.
		int[] rows = new int[]{
				GameGlobals.menuBackground.getHeight()/2 - lineHeight,
				lineHeight * 2,
				lineHeight+lineHeight/2,
				lineHeight*2+lineHeight/2,
				GameGlobals.menuBackground.getHeight()/2 - lineHeight*2,
				-1
		};
		int[] cols = new int[]{margin, GameGlobals.menuBackground.getWidth() - GameGlobals.margin, -1};
		// 176 by 220 is the same area the particle x range and the paint centre line of 110
		// assume.
		mainPanel = MenuLayout.create(6, rows, cols, 176, 220, (byte)1, (byte)0);

		int rightTextOffset = lineHeight*4;
		// This panel carries only the label text in column 1. scorePanel places the matching
		// values in column 2 of the same rows.
		mainPanel.addItem(176 - rightTextOffset, TextRenderer.getInstance().measure(10), -1, 2, 1, 9, 9, Strings.drawsLabel, 0);
		StringBuffer draws = new StringBuffer(new StringBuffer().append(GameGlobals.draws).toString());
		mainPanel.addItem(176 - rightTextOffset-(lineHeight*3), TextRenderer.getInstance().measure(10), -1, 3, 1, 9, 9, Strings.differenceLabel, 0);
		mainPanel.addItem(176 - rightTextOffset, TextRenderer.getInstance().measure(10), -1, 4, 1, 9, 9, Strings.scoreLabel, 0);
		mainPanel.addLabel(4, 1, 3, 1, null, Strings.blank);
		int menuButtonIndex = mainPanel.addButton(4, GameGlobals.buttonSprite.frameWidth, GameGlobals.buttonSprite.frameHeight, -1, 5, 0, 33, 18, GameGlobals.buttonSprite, Strings.startLabel, 0, 0);
		mainPanel.setFonts(menuButtonIndex, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
		menuButtonIndex = mainPanel.addLabel(4, -1, 5, 0, null, Strings.blank);
		mainPanel.setFonts(menuButtonIndex, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
	}

	private void buildScorePanel() {
		int lineHeight = TextRenderer.getInstance().measure(1);
		int[] rows = new int[] {
				GameGlobals.menuBackground.getHeight()/2 - lineHeight,
				lineHeight * 2,
				lineHeight * 2,
				lineHeight * 2,
				GameGlobals.menuBackground.getHeight()/2 - lineHeight*2,
				-1
		};
		int rightTextOffset = lineHeight*4;
		int[] cols = new int[]{margin, 107, -1, 60};
		scorePanel = MenuLayout.create(6, rows, cols, 176, 220, (byte)1, (byte)0);

		// The values are read from GameGlobals once, when the panel is built. They are current
		// because enter rebuilds this panel every time.
		int draws = GameGlobals.draws;
		StringBuffer drawText = new StringBuffer(new StringBuffer().append(draws).toString());
		scorePanel.addItem(176 - rightTextOffset, TextRenderer.getInstance().measure(10), -1, 2, 2, 9, 9, drawText, 0);
		// The difference is negative when losses exceed wins.
		int difference = GameGlobals.wins - GameGlobals.losses;
		StringBuffer differenceText = new StringBuffer(new StringBuffer().append(difference).toString());
		scorePanel.addItem(176 - rightTextOffset, TextRenderer.getInstance().measure(10), -1, 3, 2, 9, 9, differenceText, 0);
		int score = GameGlobals.score;
		StringBuffer scoreText = new StringBuffer(new StringBuffer().append(score).toString());
		scorePanel.addItem(176 - rightTextOffset, TextRenderer.getInstance().measure(10), -1, 4, 2, 9, 9, scoreText, 0);
		scorePanel.addLabel(4, 1, 3, 1, null, Strings.blank);
		int menuButtonIndex = scorePanel.addButton(4, GameGlobals.buttonSprite.frameWidth, GameGlobals.buttonSprite.frameHeight, -1, 5, 0, 33, 48, null, Strings.blank, 0, 0);
		scorePanel.setFonts(menuButtonIndex, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
		menuButtonIndex = scorePanel.addLabel(4, -1, 5, 0, null, Strings.blank);
		scorePanel.setFonts(menuButtonIndex, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
	}

	public final void paint(final Graphics G) {
		// paint bg
		G.drawImage(backgroundImage, 0, 0, 0);

		// paint panel
		G.drawImage(GameGlobals.menuBackground, 0, 110-GameGlobals.menuBackground.getHeight()/2, 0);
		mainPanel.paint(G);
		// scorePanel is painted after mainPanel, so its values draw on top of the label panel.
		scorePanel.paint(G);
	}

	public final void release() {
		backgroundImage = null;
		level = null;
		particles = null;
		System.gc();
	}

	private void spawnParticle(final int i) {
		// The particle gets a random x in 0..175, starts at the top, takes a type below
		// level.frames, clears its stop timer and gets a speed from 1 to maxSpeed. Slot order must
		// match the offsets used in update.
		particles[i] = Math.abs(random.nextInt()) % 176; // x
		particles[i+1] = 0; // y
		particles[i+2] = Math.abs(random.nextInt()) % level.frames; // type
		particles[i+3] = 0; // timerP
		particles[i+4] = 1 + Math.abs(random.nextInt()) % maxSpeed; // vSpeed
	}

	public final void onFocusChanged(boolean focus) {
		super.onFocusChanged(focus);
		// Music changes only when sound is enabled: gaining focus pauses the player and losing it
		// starts the menu music.
		if (GameGlobals.soundOn) {
			if (focus) {
				MusicPlayer.pause();
			} else {
				MusicPlayer.play(GameGlobals.menuMusicId);
			}
		}
	}

}
