package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * End-of-tournament statistics screen. In mode 2 it also animates falling particles, and the exit
 * key leads to "Highscore" or "Tournament".
 */
public final class StatisticState extends Element {
	
	public int startMode = -1;

	public Image backgroundImage;
	public SpriteSheet spriteSet;

	public Random random = new Random();
	
	// five ints per particle: position in x, position in y, sprite index, lifetime counter, speed
	public int[] particles;

	private int mode;
	private ComponentPanel menuLeft, menuRight;

//	Particle control variables
	private int spawnLimit = 200; //maximum number of particles
	private int expireFrames = 40; //lifetime of particle in move steps
	private int spawnedCount = 0;
	private long lastSpawnTime = 0l;
	private long spawnIntervalMs = 400l; //how long to wait between spawns
	private long moveIntervalMs = 50l; //how often to move particles
	
	private long lastMoveTime = 0l; //helper var
	private long now; //helper var
	private int maxSpeed = 4; //bigger value = faster
	private int riseLimit = 120; //y position after which a particle may stop

	private Vector highScores;
	public int baseX = 20;

	/**
	 * Whether the score achieved by the user is not good enough to be added to the high scores.
	 */
	private boolean notQualified = true;

	public StatisticState(String name, Activatable host){
		super(name, host);
	}

	public boolean canHandle(Object param){
		if(param != null) {
			// param must be an Integer or null; null keeps the previous mode and startMode.
			int m = ((Integer) param).intValue();
			startMode = m;
			mode = m;
		}
		
		// Any exception here is printed and swallowed. If the image load fails, the high scores
		// are not read and notQualified keeps its last value.
		try {
			buildMenu();
			buildScores();
			
			backgroundImage = Image.createImage("/background2.jpg");
			// Mode 2 animates particles, which need their frames and array.
			if (mode == 2) {
				spriteSet = new SpriteSheet(Image.createImage("/winer_particles.png"), 24);
				particles = new int[spawnLimit * 5];
			}
			
			try {
				highScores = RecordStoreUtil.loadRecords("highs", Class.forName("unnamed.ScoreRecord"));
			}
			catch(ClassNotFoundException ex){
				throw new RuntimeException("Impossible!");
			}

			HighScoresState.sortScores(highScores);
			
			// The score qualifies if the table is not full, an empty one too, or it beats the
			// lowest stored score
			if (highScores.size() < 5 || ((ScoreRecord)highScores.lastElement()).time < GameConstants.combo) {
				notQualified = false;
			} 
			else {
				notQualified = true;
			}

		} 
		catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}
	
	public void onTick(int elapsed) {
		// Particles are spawned and moved only in mode 2.
		if(mode != 2)
			return;
		
		now = System.currentTimeMillis();

		// spawn five particles every spawnIntervalMs ms until limit reached
		if(spawnedCount < spawnLimit){
			if(lastSpawnTime != 0){
				if(now - lastSpawnTime > spawnIntervalMs){
					// spawnedCount counts particles and each takes five ints, so a burst of five
					// fills 25 ints starting at spawnedCount * 5. After three bursts (15
					// particles), the next starts at 75. The limit is checked once per burst;
					// since 200 is a multiple of 5, spawning ends at exactly 200 particles, which
					// is 1000 ints.
					int started = spawnedCount * 5;
					for(int i = started; i < started + 25; i += 5){
						spawnParticle(i);
						spawnedCount++;
					}
					lastSpawnTime = now;
				}
			} else {
				// The first tick only records the time; the first burst comes spawnIntervalMs
				// later.
				lastSpawnTime = now;
			}
		} 

		// move particles
		if(lastMoveTime == 0){
			// The first tick also returns here, so nothing moves until a later tick.
			lastMoveTime = now;
			return;
		}

		if(now - lastMoveTime > moveIntervalMs){
			lastMoveTime = now;

			for(int i = 0; i < spawnedCount * 5; i+= 5){
				if(particles[i + 4] > 0){
					particles[i + 1] += particles[i + 4]; // move along y
					
					/*
					 * Stop the particle at random once it is past riseLimit.
					 * More likely the closer y gets to 160.
					 */
					if(particles[i + 1] > riseLimit && Math.abs(random.nextInt()) % Math.max(1, 160 - particles[i + 1]) == 0){
						// The chance is 1 in (160 - y). At y = 150 it is 1 in 10, and from y = 159
						// on the particle always stops.
						particles[i + 4] = 0;
					}
				} else {
					// A stopped particle ages once per move step; after expireFrames + 1 steps
					// (41) it respawns at the top.
					particles[i + 3]++; //increase lifetime counter
					if(particles[i + 3] > expireFrames){ //if its time to die, respawn.
						spawnParticle(i);
					}
				}
			}
		}
	}

	public void onKeyPressed(int keyCode) {
		// "Highscore" is entered only when vibrationEnabled is set, bonus is 2 or startMode is 0,
		// and the score qualified; every other case goes to "Tournament".
		if(keyCode == -6) {
//			Send back to the tournament menu unless the high scores entry may be shown
			if (!GameConstants.vibrationEnabled
					|| (GameConstants.bonus != 2 && startMode != 0)) {
				host.changeState("Tournament");
				GameConstants.fullscreen = true;

			} else {
				// If the score is qualified for being in the "high scores" table, do so
				if (!notQualified) {
					host.changeState("Highscore");
				}
				// Otherwise display the tournament menu
				else {
					host.changeState("Tournament");
					GameConstants.fullscreen = true;
				}
			}
		}
	}

	public void onKeyReleased(int keyCode) {
		super.onKeyReleased(keyCode);
	}
	

	/**
	 * Used to build all the menu items that are part of the left side of the screen
	 */
	private void buildMenu() {
		/** 
		 * Stores the undos from the just finished tournament.
		 */
		int undos = GameConstants.undoCount;
		String goolValue;
		int h = FontRenderer.instance().lineHeight(1);

		int[] columnWidths = new int[] { baseX - 5, GameConstants.menuBackground.getWidth() - GameConstants.cursorOffset, -1 };
		// The first and fifth row heights are derived from half the menuBackground height, which
		// paint draws centred at y = 80.
		menuLeft = ComponentPanel.create(6, new int[] { GameConstants.menuBackground.getHeight() / 2 - h, 2 * h, h + h / 2, 2 * h + h / 2, GameConstants.menuBackground.getHeight() / 2 - 2 * h, -1}, columnWidths, 128, 160, (byte) 1, (byte) 0);

		menuLeft.addLabel(128 - 4 * h, FontRenderer.instance().lineHeight(10), -1, 2, 1, 9, 9, Strings.matchesWonText, 0);

		goolValue = "" + undos;
		menuLeft.addLabel(128 - 7*h, FontRenderer.instance().lineHeight(10), -1, 3, 1, 9, 9, Strings.goalAdvantageText, 0);

		menuLeft.addLabel(128 - 4*h, FontRenderer.instance().lineHeight(10), -1, 4, 1, 9, 9, Strings.pointsText, 0);

		menuLeft.addSeparator(4, 1, 3, 1, null, Strings.emptyText);
		
		int itemIndex = menuLeft.addItem(4, GameConstants.buttonSprite.frameWidth, GameConstants.buttonSprite.frameHeight, -1, 5, 0, 33, 18, GameConstants.buttonSprite, Strings.nextText,0,0);
		menuLeft.setFonts(itemIndex, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");

		itemIndex = menuLeft.addSeparator(4, -1, 5, 0, null, Strings.emptyText);
		menuLeft.setFonts(itemIndex, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
	}

	/**
	 * Used to build all the items that are on the right side of the screen
	 */
	private void buildScores() {
		String goolValue;
		StringBuffer buff;
		int h = FontRenderer.instance().lineHeight(1);

		int[] columnWidths = new int[] { baseX, 78, -1, 60 };
		menuRight = ComponentPanel.create(6, new int[] { GameConstants.menuBackground.getHeight() / 2 - h, h + h, 2 * h, 2 * h, GameConstants.menuBackground.getHeight() / 2 - 2 * h, -1 }, columnWidths, 128, 160, (byte) 1, (byte) 0);

		// "Matches Won"
		int goolValueInt = GameConstants.undoCount;
		goolValue = "" + goolValueInt;
		buff = new StringBuffer(goolValue);
		menuRight.addLabel(128 - 4 * h, FontRenderer.instance().lineHeight(10), -1, 2, 2, 9, 9, buff, 0);

		// "Goal advantage"
		goolValueInt = GameConstants.pauseTicks-GameConstants.hintCount;
		goolValue = "" + goolValueInt;
		buff = new StringBuffer(goolValue);
		menuRight.addLabel(128 - 4 * h, FontRenderer.instance().lineHeight(10), -1, 3, 2, 9, 9, buff, 0);

		// "Points"
		goolValueInt = GameConstants.combo;
		goolValue = "" + goolValueInt;
		buff = new StringBuffer(goolValue);
		menuRight.addLabel(128 - 4 * h, FontRenderer.instance().lineHeight(10), -1, 4, 2, 9, 9, buff, 0);

		menuRight.addSeparator(4, 1, 3, 1, null, Strings.emptyText);

		int itemIndex = menuRight.addItem(4, GameConstants.buttonSprite.frameWidth, GameConstants.buttonSprite.frameHeight, -1, 5, 0, 33, 48, null, Strings.emptyText,0,0);
		menuRight.setFonts(itemIndex, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");

		itemIndex = menuRight.addSeparator(4, -1, 5, 0, null, Strings.emptyText);
		menuRight.setFonts(itemIndex, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
	}


	/**
	 * Draws all the menu items in their correspondant positions							
	 */
	public void paint(Graphics graphics) {
		graphics.drawImage(backgroundImage, 0, 0, 0);
		// This centres the panel vertically on the 160 px screen.
		graphics.drawImage(GameConstants.menuBackground, 0, 80 - GameConstants.menuBackground.getHeight() / 2, 0);

		menuLeft.paint(graphics);
		menuRight.paint(graphics);
	}
	
	public void onShow() {
		// These drop the large objects before the collector runs. canHandle reloads
		// backgroundImage, but not spriteSet or particles.
		backgroundImage = null;
		spriteSet = null;
		particles = null;
		System.gc();
	}
	
	private void spawnParticle(int index){
		// x is in 0..127 and speed in 1..maxSpeed (1 to 4). The particle starts at y = 0 with its
		// lifetime counter reset.
		particles[index] = Math.abs(random.nextInt()) % 128; // x
		particles[index + 1] = 0; // y pos
		particles[index + 2] = Math.abs(random.nextInt()) % spriteSet.frameCount; // sprite index
		particles[index + 3] = 0; // lifetime counter
		particles[index + 4] = 1 + Math.abs(random.nextInt()) % maxSpeed; // speed
	}
	
	public void setActive(boolean active) {
		// Music stops while this screen is active, and menu music restarts when it is left, both
		// only when sound is enabled.
		super.setActive(active);		

		if(GameConstants.soundEnabled) {
			if(active)
				MidiLoader.stop();
			else
				MidiLoader.play(GameConstants.menuMusicId);
		}
	}
}
