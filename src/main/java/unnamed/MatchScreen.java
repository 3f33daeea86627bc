/*
 * Runs one match of a two-team ball game on a 128 by 160 screen. canHandle loads sprites and the
 * "game" save record, then either restores a saved match or starts a fresh one and saves it at
 * once. onTick advances the match clock, applies held direction keys to the player's team, drives
 * the computer team, steps ball and team physics in a fixed order, and scores goals or fires
 * restart popups. paint layers the field, HUD, overlays and menus, and the key handlers drive
 * start, pause, goal restarts, sliding menus and navigation once the match ends. Teams, ball, save
 * record and both menus live in static fields, which onShow releases, so canHandle must rebuild
 * them before the next tick or paint.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import root.GoolMidlet;

public final class MatchScreen extends Element implements InputListener {
   /**
    * Loaded from the "game" record store in canHandle, or created there with a default record when
    * the store is missing; saveMatch fills the static fields of its class and then writes this
    * object back to the store.
    */
   public static m saveState;
   /**
    * Index from 0 to 5 last passed to loadBackground; saveMatch stores it so resumeMatch can
    * reload the same field image, friction and speed.
    */
   private static int backgroundIndex;
   /**
    * Shared source for the random background, the AI's sidesteps and which slot kicks after a
    * popup.
    */
   public Random random = new Random();
   /**
    * Index 0 is side 0 and index 1 is side 1; held keys steer teams[currentTeam], and updateAi
    * drives teams[1] while aiEnabled is set.
    */
   public static Team[] teams = new Team[2];
   public static Ball ball;
   public Image background = null;
   /**
    * Cleared by shoot and by pausing while the ball is in play, which stops onTick's out-of-bounds
    * branch from counting a goal; resuming or the fire key after a goal sets it again.
    */
   public boolean allowShot = true;
   public boolean matchOver = false;
   public boolean paused = false;
   public boolean loading = false;
   public boolean popupActive = false;
   /**
    * Popup timing in milliseconds: popupInterval is the gap between animation frames and
    * popupDuration the total time on screen; showPopup shortens them to 120 and 2000, and
    * resetCounters restores 1000 and 4000 when the popup ends.
    */
   public int popupInterval = 1000;
   public int popupType = 0;
   public int popupDuration = 4000;
   public long popupStart = 0L;
   public long currentTime = 0L;
   public int popupX = 50;
   public int popupY = 50;
   public SpriteSheet[] popups = new SpriteSheet[5];
   public boolean up;
   public boolean down;
   public boolean left;
   public boolean right;
   public boolean overtime = false;
   public int outOfBoundsCount = 0;
   /**
    * Frames left for the ball to roll into the goal after it leaves the field; shoot and pausing
    * reset it to 8, and onKeyPressed only restarts play when it is back at 8.
    */
   public int moveSteps = 8;
   /**
    * Set on each tick once started is true and cleared after the physics step, so physics runs
    * only after the first fire press.
    */
   public boolean turnStarted = false;
   public boolean started = false;
   public boolean aiEnabled = true;
   /**
    * Team whose x and y velocity the direction keys change; nothing here changes it from 0.
    */
   public int currentTeam = 0;
   /**
    * Baseline for overlay text, set in the constructor to 80 minus one line height minus 20; with
    * a 10-pixel line it is 50.
    */
   public int textY;
   public int margin = 10;
   public int scoreX;
   public int minutesX;
   public int secondsX;
   /**
    * Match length in milliseconds; 180000 is three minutes, but startNewMatch, resumeMatch and
    * startOvertime overwrite it.
    */
   public long timeLimit = 180000L;
   /**
    * Time stamped by setActive(true); setActive(false) adds the time since then to startTime so
    * that span is not counted as play.
    */
   public long pauseStart = 0L;
   /**
    * 0 means the clock is not anchored yet and onTick stamps the current time; resuming code sets
    * it to now minus elapsed so the clock continues from where it stopped.
    */
   public long startTime = 0L;
   public long elapsed = 0L;
   /**
    * Wall time since startTime, updated on every live tick even while paused or after a goal; the
    * menu slide timing reads it.
    */
   public long playTime = 0L;
   /**
    * Stamp of the first tick with ball animation row 0; after idleLimit milliseconds updateIdle
    * resets the ball with a popup.
    */
   public long idleStart = 0L;
   public long idleLimit = 7000L;
   /**
    * Stamp of the first tick at the current animation row; if the row has not changed for
    * stuckLimit milliseconds updateIdle resets the ball with a popup.
    */
   public long stuckStart = 0L;
   public long stuckLimit = 15000L;
   public int lastPos = 0;
   public StringBuffer timeText = new StringBuffer("0.00");
   /**
    * Five characters: two digits per team around a separator, rewritten by shoot from
    * GoolMidlet.alphabet.
    */
   public StringBuffer scoreText = new StringBuffer("0   0");
   /**
    * When set, updateAi spends the next five frames pushing team 0 up and team 1 down instead of
    * steering.
    */
   public static boolean pushBack = false;
   public int pushCounter = 0;
   public SpriteSheet fontNormal;
   public SpriteSheet fontHighlighted;
   public SpriteSheet pointsSprite;
   public Image pointsBackground;
   public Image pointsBackgroundFlipped;
   public Image leftTeamImage;
   public Image rightTeamImage;
   public Image overlay;
   public Image overlayScaled;
   public Image timerImage;
   public Image targetImage;
   /**
    * Time of the last popup frame change, compared against popupInterval in resetCounters.
    */
   private long lastPopupTime;
   /**
    * Scratch vector reused by updateAi for its speed and aim math, so no vector is allocated per
    * frame.
    */
   private Vec2 aimVector = new Vec2(0, 0);
   /**
    * Set by the quit item; once the menu has slid out, slideMenuRight saves the match, updates
    * settings and returns to the menu.
    */
   public boolean exitRequested = false;
   public static x settings;
   /**
    * Vertical offset added to every match-over and goal overlay item; hintX is the x around which
    * their text is centred.
    */
   public int offsetY = 0;
   public int hintX = 60;
   /**
    * Menu being updated and painted; createPauseMenu and createResultMenu both assign it, so after
    * the first canHandle it holds the result menu.
    */
   public ComponentPanel currentMenu;
   public static ComponentPanel pauseMenu;
   public static ComponentPanel resultMenu;
   /**
    * Menu that slideMenuRight puts in place of currentMenu once the old one has slid out.
    */
   public static ComponentPanel pendingMenu;
   /**
    * How far the current menu is from its resting place: 128 is fully out of view, 0 is in place.
    */
   private int menuOffset;
   private String pendingState;
   /**
    * Stamp that starts a slide; steps begin once playTime is more than slideDelay past it.
    */
   public long slideStart = 0L;
   public long slideDelay = 50L;
   /**
    * True while the current menu slides into place; slideMenuLeft clears it when the offset
    * reaches 0.
    */
   public boolean menuShown = false;
   /**
    * True while the current menu slides out; slideMenuRight clears it at offset 128 and then
    * brings in pendingMenu or navigates.
    */
   public static boolean menuSwitching = false;
   /**
    * Item indices returned by addButton in createPauseMenu, compared with the pause menu's
    * selection in onKeyPressed.
    */
   private int resumeItem;
   private int soundItem;
   private int quitItem;
   /**
    * Horizontal offset of the overlay image drawn behind the menus, moved in step with the panels
    * by shiftMenuX.
    */
   public int menuX;

   /**
    * Sets the text baseline and timer digit positions and loads the two fonts; images, teams and
    * the ball load later in canHandle.
    */
   public MatchScreen(String name, Activatable parent) {
      super(name, parent);
      new StringBuffer("1");
      FontRenderer.getInstance();
      Strings.pauseSoftkey.length();
      FontRenderer.getInstance();
      FontRenderer.getInstance();
      Strings.scoreSeparator.length();
      FontRenderer.getInstance();
      FontRenderer.getInstance();
      this.timeText.length();
      FontRenderer.getInstance();
      FontRenderer.getInstance();
      this.scoreText.length();
      FontRenderer.getInstance();
      Strings.matchOverText.length();
      this.textY = 80 - FontRenderer.getInstance().lineHeight(1) - 20;
      FontRenderer.getInstance();
      Strings.goalLine1.length();
      FontRenderer.getInstance();
      FontRenderer.getInstance();
      Strings.overtimeText.length();
      // Minute digits end at x 61 and second digits start at x 67, leaving a gap around the screen
      // centre at x 64.
      this.minutesX = 61;
      this.secondsX = 67;
      this.fontNormal = FontRenderer.getInstance().loadFont("FONT_NORMAL");
      this.fontHighlighted = FontRenderer.getInstance().loadFont("FONT_HIGHLIGHTED");
   }

   /**
    * Draws both score panels and each team's score as two frames of pointsSprite, one frame per
    * digit: a score of 7 draws frames 0 and 7, a score of 12 draws frames 1 and 2.
    */
   private void drawScores(Graphics graphics) {
      graphics.drawImage(this.pointsBackground, this.scoreX, 0, 0);
      // The mirrored panel is anchored TOP|RIGHT, so it ends at 128 - scoreX, mirroring the left
      // panel about the screen centre.
      graphics.drawImage(this.pointsBackgroundFlipped, 128 - this.scoreX, 0, 24);
      this.pointsSprite.drawFrame(graphics, this.scoreX + this.pointsSprite.frameWidth / 4, 0, teams[0].counter / 10);
      this.pointsSprite.drawFrame(graphics, this.scoreX + this.pointsSprite.frameWidth + this.pointsSprite.frameWidth / 4, 0, teams[0].counter % 10);
      // Right-team digits are placed from the right edge inward: tens two frames plus a quarter
      // frame left of 128 - scoreX, units one frame plus a quarter.
      this.pointsSprite.drawFrame(graphics, 128 - this.scoreX - 2 * this.pointsSprite.frameWidth - this.pointsSprite.frameWidth / 4, 0, teams[1].counter / 10);
      this.pointsSprite.drawFrame(graphics, 128 - this.scoreX - this.pointsSprite.frameWidth - this.pointsSprite.frameWidth / 4, 0, teams[1].counter % 10);
   }

   /**
    * Shows remaining time as minutes and seconds: limit 180000 with 65500 elapsed leaves 114500
    * ms, so minutes is 1 and seconds (114500 - 60000) / 1000 = 54.
    */
   private void drawTimer(Graphics graphics) {
      int minutes = (int)(this.timeLimit - this.elapsed) / 60000;
      int seconds = (int)(this.timeLimit - this.elapsed - (long)(minutes * 60000)) / 1000;
      // Once elapsed passes timeLimit the parts go negative, so both are clamped to show 00:00.
      if(seconds < 0) {
         seconds = 0;
      }

      if(minutes < 0) {
         minutes = 0;
      }

      // Anchor 33 is BOTTOM|HCENTER, so the timer image sits centred on the bottom edge, and the
      // digits are drawn with their tops one frame height above it.
      graphics.drawImage(this.timerImage, 64, 160, 33);
      this.pointsSprite.drawFrame(graphics, this.secondsX, 160 - this.pointsSprite.frameHeight, seconds / 10);
      this.pointsSprite.drawFrame(graphics, this.secondsX + this.pointsSprite.frameWidth, 160 - this.pointsSprite.frameHeight, seconds % 10);
      this.pointsSprite.drawFrame(graphics, this.minutesX - 2 * this.pointsSprite.frameWidth, 160 - this.pointsSprite.frameHeight, minutes / 10);
      this.pointsSprite.drawFrame(graphics, this.minutesX - this.pointsSprite.frameWidth, 160 - this.pointsSprite.frameHeight, minutes % 10);
   }

   /**
    * Difficulty 1, 2 or 3 sets the AI power, AI range and ball top speed; any other value leaves
    * all three unchanged.
    */
   private static void applyDifficulty() {
      if(GameConstants.difficulty == 1) {
         GameConstants.difficultyPower = 400;
         GameConstants.difficultyRange = 90;
         // Callers run this after loadBackground, so for levels 1 to 3 this speed replaces the one
         // the background chose.
         ball.maxSpeed = 320;
      } else if(GameConstants.difficulty == 2) {
         GameConstants.difficultyPower = 500;
         GameConstants.difficultyRange = 120;
         ball.maxSpeed = 400;
      } else if(GameConstants.difficulty == 3) {
         GameConstants.difficultyPower = 580;
         GameConstants.difficultyRange = 150;
         ball.maxSpeed = 550;
      }

   }

   /**
    * Builds a fresh match: new ball and teams, a random background, the ball at field centre, and
    * a clock that restarts on the next tick.
    */
   private void startNewMatch() {
      // While loading is set, onTick and paint do nothing, so neither sees half-built teams or
      // images.
      this.loading = true;
      // The ball must exist before loadBackground, which writes its friction and top speed.
      ball = new Ball(this);

      try {
         this.targetImage = Image.createImage("/t_gooal_o.png");
         this.loadTeams(GameConstants.leftTeamId, GameConstants.rightTeamId);
         this.background = null;
         System.gc();
         // Math.abs of nextInt() % 6 is always 0 to 5, because the remainder of a negative int
         // lies in -5..0.
         this.loadBackground(Math.abs(this.random.nextInt() % 6));
         // Addition binds tighter than the shift, so the whole pixel sum is converted to fixed
         // point: fieldX 10 and fieldWidth 100 give 60 << shift.
         ball.posX = GameConstants.fieldX + (GameConstants.fieldWidth >> 1) << FixedPoint.shift;
         ball.posY = GameConstants.fieldY + (GameConstants.fieldHeight >> 1) << FixedPoint.shift;
         if(this.overtime) {
            this.timeLimit = (long)(GameConstants.overtimeMinutes * 60000);
         } else {
            this.timeLimit = (long)(GameConstants.matchMinutes * 60000);
         }

         // Zeroing startTime makes onTick stamp a new start on the first tick, so load time is not
         // counted.
         this.startTime = 0L;
         this.elapsed = 0L;
         this.playTime = 0L;
         this.idleStart = 0L;
         this.stuckStart = 0L;
         this.matchOver = false;
         applyDifficulty();
      } catch (IOException e) {
         // On a failed image load the remaining setup is skipped, but loading is still cleared
         // below.
         this.loading = false;
         e.printStackTrace();
      }

      this.loading = false;
   }

   /**
    * Restores a saved match from the static fields written by saveMatch, re-anchoring the clock so
    * play continues from the saved elapsed time.
    */
   private void resumeMatch() {
      ball = new Ball(this);

      try {
         this.targetImage = Image.createImage("/t_gooal_o.png");
         // loadTeams zeroes both counters, so the saved scores are copied in only after it.
         this.loadTeams(m.leftTeam, m.rightTeam);
         GameConstants.leftTeamId = m.leftTeam;
         GameConstants.rightTeamId = m.rightTeam;

         // Slot lanes and rows are stored as six entries, indices 0..2 for team 0 and 3..5 for
         // team 1; setPosition runs after each change.
         for(int i = 0; i < 3; ++i) {
            teams[0].slots[i].lane = m.slotX[i];
            teams[0].slots[i].setPosition(0, 0);
         }

         for(int i = 0; i < 3; ++i) {
            teams[1].slots[i].lane = m.slotX[i + 3];
            teams[1].slots[i].setPosition(0, 0);
         }

         for(int i = 0; i < 3; ++i) {
            teams[0].slots[i].row = m.slotY[i];
            teams[0].slots[i].setPosition(0, 0);
         }

         for(int i = 0; i < 3; ++i) {
            teams[1].slots[i].row = m.slotY[i + 3];
            teams[1].slots[i].setPosition(0, 0);
         }

         teams[0].counter = m.scores[0];
         teams[1].counter = m.scores[1];
         this.background = null;
         System.gc();
         this.loadBackground(m.background);
         ball.posX = m.ballX;
         ball.posY = m.ballY;
         GameConstants.tournamentWins = m.rounds;
         this.timeLimit = m.timeLimit;
         this.elapsed = m.elapsed;
         // With 40000 ms saved, startTime lands 40 seconds in the past, so the next tick reports
         // 40 seconds played.
         this.startTime = System.currentTimeMillis() - this.elapsed;
         this.playTime = 0L;
         this.idleStart = 0L;
         this.stuckStart = 0L;
         this.matchOver = false;
         applyDifficulty();
      } catch (IOException e) {
         e.printStackTrace();
      }

      // Setting started skips the start prompt, so physics runs on the next tick without a fire
      // press.
      this.started = true;
   }

   /**
    * Writes the match into the save record using the same layout resumeMatch reads: team ids, six
    * slot lanes and rows, scores, background, ball position, clock and tournament wins.
    */
   private void saveMatch() {
      m.leftTeam = (byte)GameConstants.leftTeamId;
      m.rightTeam = (byte)GameConstants.rightTeamId;

      int i;
      for(i = 0; i < 3; ++i) {
         m.slotX[i] = teams[0].slots[i].lane;
      }

      for(i = 0; i < 3; ++i) {
         m.slotX[i + 3] = teams[1].slots[i].lane;
      }

      for(i = 0; i < 3; ++i) {
         m.slotY[i] = teams[0].slots[i].row;
      }

      for(i = 0; i < 3; ++i) {
         m.slotY[i + 3] = teams[1].slots[i].row;
      }

      // Scores, team ids and background are narrowed to bytes; the scores stay small because a
      // match ends when a counter reaches 10.
      m.scores[0] = (byte)teams[0].counter;
      m.scores[1] = (byte)teams[1].counter;
      m.background = (byte)backgroundIndex;
      m.ballX = ball.posX;
      m.ballY = ball.posY;
      m.timeLimit = this.timeLimit;
      m.elapsed = this.elapsed;
      m.rounds = GameConstants.tournamentWins;
      RecordStoreUtil.updateRecord("game", saveState);
   }

   /**
    * Restarts the clock for overtime with a new random background and ball, keeping both teams and
    * their tied scores; overtime is already true here, so overtimeMinutes sets the limit.
    */
   private void startOvertime() {
      this.loading = true;
      ball = new Ball(this);

      try {
         this.targetImage = Image.createImage("/t_gooal_o.png");
         this.background = null;
         System.gc();
         this.loadBackground(Math.abs(this.random.nextInt() % 6));
         ball.posX = GameConstants.fieldX + (GameConstants.fieldWidth >> 1) << FixedPoint.shift;
         ball.posY = GameConstants.fieldY + (GameConstants.fieldHeight >> 1) << FixedPoint.shift;
         if(this.overtime) {
            this.timeLimit = (long)(GameConstants.overtimeMinutes * 60000);
         } else {
            this.timeLimit = (long)(GameConstants.matchMinutes * 60000);
         }

         // Slots are laid out again because the teams are kept, not rebuilt.
         teams[0].layoutSlots();
         teams[1].layoutSlots();
         this.startTime = 0L;
         this.elapsed = 0L;
         this.playTime = 0L;
         this.idleStart = 0L;
         this.stuckStart = 0L;
         this.matchOver = false;
         applyDifficulty();
      } catch (IOException e) {
         this.loading = false;
         e.printStackTrace();
      }

      this.loading = false;
   }

   /**
    * Counts a goal for team, moves the ball back into play near the centre line, updates the score
    * text, and blocks further goals until the fire key restarts play.
    */
   private void shoot(Team team) {
      ++team.counter;
      ball.posX = GameConstants.fieldX + (GameConstants.fieldWidth >> 1) << FixedPoint.shift;
      if(team.side == 0) {
         // After a side 0 goal the ball starts one radius inside the top of team 1's middle slot;
         // after a side 1 goal it starts an eighth of the goal height above field centre.
         ball.posY = teams[1].slots[1].top + ball.radius;
         if(team.counter / 10 == 0) {
            // scoreText holds left digits at 0..1 and right digits at 3..4 around a separator;
            // alphabet[4 + d] supplies the glyph for digit d.
            this.scoreText.setCharAt(0, GoolMidlet.alphabet[4 + team.counter % 10]);
         } else {
            // Two-digit counts write both places: a count of 12 puts the glyph for 1 at index 0
            // and for 2 at index 1.
            this.scoreText.setCharAt(1, GoolMidlet.alphabet[4 + team.counter % 10]);
            this.scoreText.setCharAt(0, GoolMidlet.alphabet[4 + team.counter / 10]);
         }
      } else {
         ball.posY = GameConstants.fieldY + (GameConstants.fieldHeight >> 1) - (GameConstants.goalHeight >> 3) << FixedPoint.shift;
         if(team.counter / 10 == 0) {
            this.scoreText.setCharAt(4, GoolMidlet.alphabet[4 + team.counter % 10]);
         } else {
            this.scoreText.setCharAt(4, GoolMidlet.alphabet[4 + team.counter % 10]);
            this.scoreText.setCharAt(3, GoolMidlet.alphabet[4 + team.counter / 10]);
         }
      }

      teams[0].layoutSlots();
      teams[1].layoutSlots();
      // moveSteps back at 8 is the state onKeyPressed waits for before clearing outOfBounds and
      // resuming play.
      this.moveSteps = 8;
      this.allowShot = false;
   }

   /**
    * Entry when the screen opens: loads the HUD sprites, starts the match music, opens or creates
    * the save record, then resumes the match for an Integer 1 or starts and saves a new one for
    * null or any other Integer.
    */
   public final boolean canHandle(Object arg) {
      GameConstants.prepareMatch();

      try {
         Image image = Image.createImage("/czerwona_kartka.png");
         // The red card sheet has four frames and the time sheet two; popups[2] reuses the red
         // card sheet, which is the one showPopup animates.
         this.popups[0] = new SpriteSheet(image, image.getWidth() / 4, image.getHeight());
         image = Image.createImage("/time.png");
         this.popups[1] = new SpriteSheet(image, image.getWidth() / 2, image.getHeight());
         this.popups[2] = this.popups[0];
         image = Image.createImage("/points.png");
         // points.png holds ten frames, one per digit 0 to 9, indexed directly by drawScores and
         // drawTimer.
         this.pointsSprite = new SpriteSheet(image, image.getWidth() / 10, image.getHeight());
         this.pointsBackground = Image.createImage("/points_bg.png");
         // Transform 2 is Sprite.TRANS_MIRROR, a left-right mirror for the right-hand score panel.
         this.pointsBackgroundFlipped = Image.createImage(this.pointsBackground, 0, 0, this.pointsBackground.getWidth(), this.pointsBackground.getHeight(), 2);
         this.timerImage = Image.createImage("/time.png");
         System.gc();
      } catch (IOException e) {
         e.printStackTrace();
      }

      // Provisional panel offset; loadTeams replaces it with one based on the team thumbnail
      // width.
      this.scoreX = this.margin + this.pointsBackground.getWidth();
      this.overtime = false;
      if(GameConstants.soundOn) {
         MidiLoader.stop();
         MidiLoader.play(GameConstants.musicTrack);
      }

      try {
         // Opening with createIfNecessary false throws a RecordStoreException when the store is
         // missing, which sends control to the catch that creates it with a default record.
         RecordStore.openRecordStore("game", false).closeRecordStore();
         Vector records = null;

         try {
            records = RecordStoreUtil.loadRecords("game", Class.forName("unnamed.m"));
         } catch (ClassNotFoundException e) {
            throw new RuntimeException("Impossible!");
         }

         // Only the first record of the store is used.
         saveState = (m)records.elementAt(0);
      } catch (RecordStoreException e) {
         RecordStoreUtil.createRecordStore("game");
         saveState = new m((byte)0, (byte)0, (byte)0);
         RecordStoreUtil.updateRecord("game", saveState);
      }

      if(arg != null) {
         int mode = ((Integer)arg).intValue();
         if(mode == 1) {
            this.resumeMatch();
         } else {
            this.startNewMatch();
            this.saveMatch();
         }
      } else {
         this.startNewMatch();
         this.saveMatch();
      }

      super.canHandle(arg);
      // Menus are built once; on later entries only the sound item's label is refreshed to match
      // the current sound setting.
      if(this.currentMenu == null) {
         this.createPauseMenu();
         this.createResultMenu();
      } else if(GameConstants.soundOn) {
         pauseMenu.getItem(this.soundItem).text = new StringBuffer().append(Strings.playerLabel).append(" ").append(Strings.soundOn);
      } else {
         pauseMenu.getItem(this.soundItem).text = new StringBuffer().append(Strings.playerLabel).append(" ").append(Strings.soundOff);
      }

      // Each panel still at rest (scrollX at or above 0) is shifted 128 pixels out of view so it
      // can slide back in, and the check keeps an already shifted panel from moving twice.
      this.menuOffset = 128;
      if(pauseMenu.scrollX >= 0) {
         shiftMenu(this.menuOffset, pauseMenu);
      }

      if(resultMenu.scrollX >= 0) {
         shiftMenu(this.menuOffset, resultMenu);
      }

      if(this.menuX >= 0) {
         this.shiftMenuX(this.menuOffset);
      }

      // From the next tick onTick slides the current menu back in through slideMenuLeft.
      this.menuShown = true;
      this.pendingState = null;
      pendingMenu = null;
      return true;
   }

   /**
    * Chooses field image, ball friction, ball top speed and optional overlay for index 0 to 5;
    * indexes 2 and 5 share the same image but differ in top speed.
    */
   private void loadBackground(int index) throws IOException {
      switch(index) {
      case 0:
         ball.friction = GameConstants.baseFriction;
         ball.maxSpeed = GameConstants.baseMaxSpeed;
         this.background = Image.createImage("/8ball.jpg");
         this.overlay = null;
         break;
      case 1:
         ball.friction = GameConstants.africaFriction;
         ball.maxSpeed = GameConstants.baseMaxSpeed;
         this.background = Image.createImage("/africa.jpg");
         this.overlay = Image.createImage("/africa.png");
         break;
      case 2:
         ball.friction = 256;
         ball.maxSpeed = GameConstants.baseMaxSpeed;
         this.background = Image.createImage("/heaven.jpg");
         this.overlay = null;
         break;
      case 3:
         ball.friction = 254;
         ball.maxSpeed = GameConstants.baseMaxSpeed;
         this.background = Image.createImage("/city.jpg");
         this.overlay = null;
         break;
      case 4:
         ball.friction = 252;
         // The base speed is scaled by 500 in fixed point and then shifted back down.
         ball.maxSpeed = GameConstants.baseMaxSpeed * 500 >> FixedPoint.shift;
         this.background = Image.createImage("/hell.jpg");
         this.overlay = Image.createImage("/hell.png");
         break;
      case 5:
         ball.friction = 256;
         ball.maxSpeed = GameConstants.baseMaxSpeed * 300 >> FixedPoint.shift;
         this.background = Image.createImage("/heaven.jpg");
         this.overlay = null;
      }

      // Transform 1 is Sprite.TRANS_MIRROR_ROT180, a top-to-bottom flip; paint draws the original
      // at the top edge and the flipped copy at the bottom edge.
      if(this.overlay != null) {
         this.overlayScaled = Image.createImage(this.overlay, 0, 0, this.overlay.getWidth(), this.overlay.getHeight(), 1);
      } else {
         this.overlayScaled = null;
      }

      backgroundIndex = index;
   }

   /**
    * Per-frame update; nothing runs while loading or after the match ends, a running popup
    * replaces the whole step, and menu sliding also waits until the popup ends.
    */
   public final void onTick(int frameTime) {
      if(!this.loading) {
         if(!this.matchOver) {
            if(this.popupActive) {
               // While a popup runs, startTime is left alone, so the popup's time counts once the
               // clock is next read.
               this.resetCounters();
            } else {
               // The match also ends as soon as either side reaches exactly 10 goals, before the
               // clock runs out.
               if(teams[0].counter == 10 || teams[1].counter == 10) {
                  this.matchOver = true;
               }

               if(this.startTime == 0L) {
                  this.startTime = System.currentTimeMillis();
               }

               if(this.started) {
                  this.turnStarted = true;
               }

               // playTime advances even when physics is stopped, because the menu slide timing
               // depends on it.
               this.playTime = System.currentTimeMillis() - this.startTime;
               // Physics runs only after the start press, with the ball in play and the game
               // unpaused.
               if(this.turnStarted && !ball.outOfBounds && !this.paused) {
                  if(!this.paused) {
                     this.elapsed = System.currentTimeMillis() - this.startTime;
                     if(this.elapsed >= this.timeLimit) {
                        this.matchOver = true;
                     }

                     // Held keys add normalSpeed to the team's velocity every tick, so holding
                     // down for three ticks at speed 2 gives y 6; releasing both keys of an axis
                     // zeroes it.
                     if(this.down) {
                        teams[this.currentTeam].y += teams[this.currentTeam].normalSpeed;
                     }

                     if(this.up) {
                        teams[this.currentTeam].y -= teams[this.currentTeam].normalSpeed;
                     }

                     if(!this.up && !this.down) {
                        teams[this.currentTeam].y = 0;
                     }

                     if(this.left) {
                        teams[this.currentTeam].x -= teams[this.currentTeam].normalSpeed;
                     }

                     if(this.right) {
                        teams[this.currentTeam].x += teams[this.currentTeam].normalSpeed;
                     }

                     if(!this.left && !this.right) {
                        teams[this.currentTeam].x = 0;
                     }

                     // Corner handling runs before the AI so that a team it has set as moved is
                     // skipped by updateAi.
                     this.updateBoundary();
                     if(this.aiEnabled) {
                        this.updateAi(teams[1]);
                     }

                     // The physics steps run in this fixed order each frame; an exception is
                     // printed and the rest of that frame's steps are skipped.
                     try {
                        ball.update(frameTime);
                        teams[0].onTick(frameTime);
                        teams[1].onTick(frameTime);
                        ball.resolveCollisions();
                        teams[0].chooseSlot();
                        teams[1].chooseSlot();
                        ball.separateFromPlayers();
                        teams[0].dropSlot();
                        teams[1].dropSlot();
                        ball.updateContactFlags();
                        this.turnStarted = false;
                        // The idle and stuck timers only run while the ball is in play; otherwise
                        // the stuck stamp is cleared so it starts again later.
                        if(!this.paused && !ball.outOfBounds) {
                           this.updateIdle();
                        } else {
                           this.stuckStart = 0L;
                        }
                     } catch (Exception e) {
                        e.printStackTrace();
                     }

                  }
               } else if(ball.outOfBounds && this.allowShot) {
                  // The ball rolls a few more steps into the goal before the goal is counted.
                  if(this.moveSteps > 0) {
                     // The ball keeps moving away from the centre line at 256 fixed-point units
                     // per frame, 2048 units over the 8 frames.
                     --this.moveSteps;
                     if(ball.posY > 80 << FixedPoint.shift) {
                        ball.posY += 256;
                     } else {
                        ball.posY -= 256;
                     }
                  } else if(ball.posY > 80 << FixedPoint.shift) {
                     this.shoot(teams[0]);
                  } else {
                     this.shoot(teams[1]);
                  }
               }

               // The menu is updated every live frame; menuShown slides it in and menuSwitching
               // slides it out, never both in one frame.
               currentMenu.update(frameTime);
               if(menuShown) {
                  this.slideMenuLeft();
               } else if(menuSwitching) {
                  this.slideMenuRight();
               }
            }
         }
      }
   }

   /**
    * Each direction is released by either a negative key code or its keypad digit: 8 down, 2 up, 4
    * left, 6 right.
    */
   public final void onKeyReleased(int keyCode) {
      if(keyCode == -2 || keyCode == Canvas.KEY_NUM8) {
         this.down = false;
      }

      if(keyCode == -1 || keyCode == Canvas.KEY_NUM2) {
         this.up = false;
      }

      if(keyCode == -3 || keyCode == Canvas.KEY_NUM4) {
         this.left = false;
      }

      if(keyCode == -4 || keyCode == Canvas.KEY_NUM6) {
         this.right = false;
      }

   }

   /**
    * Opens "sett" only to test that it exists, ignoring a missing store, then takes the first
    * record of the store as the shared settings.
    */
   private static void loadSettings() {
      try {
         RecordStore.openRecordStore("sett", false).closeRecordStore();
      } catch (RecordStoreException e) {
      }

      Vector records = null;

      try {
         records = RecordStoreUtil.loadRecords("sett", Class.forName("unnamed.x"));
      } catch (ClassNotFoundException e) {
         throw new RuntimeException("Impossible!");
      }

      settings = (x)records.elementAt(0);
   }

   /**
    * Reloads the settings, zeroes the static lives field of their class, writes them back, and
    * rebuilds the main menu.
    */
   private void saveSettings() {
      loadSettings();
      x.lives = 0;
      RecordStoreUtil.updateRecord("sett", settings);
      MainMenuScreen.initMainMenu();
   }

   /**
    * The fire keys (-5, -6 and keypad 5) are handled in priority order: the pause menu if paused,
    * then the match result, then restart after a goal, then the first start; direction and pause
    * keys are handled after that in the same call.
    */
   public final void onKeyPressed(int keyCode) {
      if(keyCode == -5 || keyCode == -6 || keyCode == Canvas.KEY_NUM5) {
         if(this.paused) {
            // Menu items act only while the current menu has the same pendingIndex as the pause
            // menu.
            if(this.currentMenu.pendingIndex == pauseMenu.pendingIndex) {
               if(this.currentMenu.selected == this.resumeItem) {
                  // Resuming re-anchors the clock: with 30000 ms elapsed at pause, startTime
                  // becomes now minus 30000, so pause time is not counted; the idle and stuck
                  // windows also restart.
                  this.paused = false;
                  if(!ball.outOfBounds) {
                     this.stuckStart = System.currentTimeMillis();
                     this.idleStart = System.currentTimeMillis();
                     this.allowShot = true;
                     this.startTime = System.currentTimeMillis() - this.elapsed;
                     this.elapsed = System.currentTimeMillis() - this.startTime;
                  }

                  // The pause menu slides out and the result menu is queued to replace it.
                  pendingMenu = resultMenu;
                  menuSwitching = true;
                  return;
               }

               // Quitting only slides the menu out here; slideMenuRight saves and navigates once
               // exitRequested is seen at the end of the slide.
               if(this.currentMenu.selected == this.quitItem) {
                  pendingMenu = resultMenu;
                  menuSwitching = true;
                  this.exitRequested = true;
                  return;
               }

               if(this.currentMenu.selected == this.soundItem) {
                  this.toggleSound();
               }
            }

            return;
         }

         if(this.matchOver) {
            if(GameConstants.tournamentMode) {
               // Tournament score sums grow with every finished match and feed the points total at
               // the end.
               GameConstants.scoreSumLeft += teams[0].counter;
               GameConstants.scoreSumRight += teams[1].counter;
               if(teams[0].counter > teams[1].counter) {
                  GameConstants.lastWinnerLeft = true;
                  ++GameConstants.tournamentWins;
                  if(GameConstants.tournamentStage == 2) {
                     this.saveSettings();
                     host.navigate("WinLoseState", new Integer(2));
                     if(GameConstants.soundOn) {
                        MidiLoader.stop();
                        MidiLoader.play(GameConstants.menuTrack);
                     }

                     GameConstants.goToStatistic = true;
                     // Final tournament win: with difficulty 2, score sums 12 and 5 and 3 wins,
                     // points rise by 10 + 24 - 10 + 12 = 36.
                     GameConstants.points += 5 * GameConstants.difficulty;
                     GameConstants.points += GameConstants.scoreSumLeft * GameConstants.difficulty;
                     GameConstants.points -= GameConstants.scoreSumRight * GameConstants.difficulty;
                     GameConstants.points += GameConstants.tournamentWins * GameConstants.difficulty * 2;
                  } else {
                     // A win before the final stage returns to the tournament screen for the next
                     // match.
                     host.navigate("Tournament");
                     if(GameConstants.soundOn) {
                        MidiLoader.stop();
                        MidiLoader.play(GameConstants.menuTrack);
                     }

                     GameConstants.goToTournament = true;
                  }
               } else if(teams[0].counter >= teams[1].counter) {
                  // A draw in a tournament goes to overtime.
                  this.overtime = true;
                  this.startOvertime();
                  return;
               }

               // A tournament loss scores like the final win but without the 5-per-difficulty
               // bonus.
               if(teams[0].counter < teams[1].counter) {
                  GameConstants.goToStatistic = true;
                  GameConstants.lastWinnerLeft = false;
                  this.saveSettings();
                  host.navigate("Statistic");
                  if(GameConstants.soundOn) {
                     MidiLoader.stop();
                     MidiLoader.play(GameConstants.menuTrack);
                  }

                  GameConstants.points += GameConstants.scoreSumLeft * GameConstants.difficulty;
                  GameConstants.points -= GameConstants.scoreSumRight * GameConstants.difficulty;
                  GameConstants.points += GameConstants.tournamentWins * GameConstants.difficulty * 2;
               }
            } else if(teams[0].counter > teams[1].counter) {
               GameConstants.lastWinnerLeft = true;
               host.navigate("Menu");
               if(GameConstants.soundOn) {
                  MidiLoader.stop();
                  MidiLoader.play(GameConstants.menuTrack);
               }
            } else if(teams[0].counter < teams[1].counter) {
               GameConstants.lastWinnerLeft = false;
               host.navigate("Menu");
               if(GameConstants.soundOn) {
                  MidiLoader.stop();
                  MidiLoader.play(GameConstants.menuTrack);
               }
            } else {
               host.navigate("Menu");
               if(GameConstants.soundOn) {
                  MidiLoader.stop();
                  MidiLoader.play(GameConstants.menuTrack);
               }
            }
         }

         // After a goal, shoot has put moveSteps back at 8, so fire brings the ball into play and
         // removes the time spent on the goal from the clock; a press during the roll does nothing
         // here.
         if(ball.outOfBounds && this.moveSteps == 8) {
            ball.outOfBounds = false;
            ball.speed = 0;
            this.allowShot = true;
            this.startTime = System.currentTimeMillis() - this.elapsed;
            this.elapsed = System.currentTimeMillis() - this.startTime;
         }

         // The first fire press starts the match and anchors the clock, and clears both stall
         // stamps so they start fresh.
         if(!this.started) {
            this.started = !this.started;
            this.startTime = System.currentTimeMillis() - this.elapsed;
            this.elapsed = System.currentTimeMillis() - this.startTime;
            this.stuckStart = 0L;
            this.idleStart = 0L;
         }
      }

      // Direction flags are set even on a fire press, so one call can handle both.
      if(keyCode == -2 || keyCode == Canvas.KEY_NUM8) {
         this.down = true;
      }

      if(keyCode == -1 || keyCode == Canvas.KEY_NUM2) {
         this.up = true;
      }

      if(keyCode == -3 || keyCode == Canvas.KEY_NUM4) {
         this.left = true;
      }

      if(keyCode == -4 || keyCode == Canvas.KEY_NUM6) {
         this.right = true;
      }

      // The pause key is ignored after the match ends and while a menu is sliding, so a slide
      // always finishes before the next toggle.
      if(keyCode == -7 && !this.matchOver) {
         if(this.menuShown || menuSwitching) {
            return;
         }

         this.paused = !this.paused;
         if(!this.paused) {
            if(!ball.outOfBounds) {
               this.stuckStart = System.currentTimeMillis();
               this.idleStart = System.currentTimeMillis();
               this.allowShot = true;
               this.startTime = System.currentTimeMillis() - this.elapsed;
               this.elapsed = System.currentTimeMillis() - this.startTime;
            }

            pendingMenu = resultMenu;
            menuSwitching = true;
         } else {
            // Pausing with the ball in play blocks goal counting until resume; the pause menu is
            // queued to slide in after the current one leaves.
            if(!ball.outOfBounds) {
               this.moveSteps = 8;
               this.allowShot = false;
            }

            pendingMenu = pauseMenu;
            menuSwitching = true;
         }
      }

      // The star key switches the computer team on or off; when off, teams[1] only moves through
      // corner handling and pushes.
      if(keyCode == Canvas.KEY_STAR) {
         this.aiEnabled = !this.aiEnabled;
      }

   }

   /**
    * Draws nothing while loading; otherwise layers field, ball, teams, thumbnails, goal panel,
    * background overlay, timer, scores, result panel, popup, softkey banners, menu backdrop and
    * finally the menu.
    */
   public final void paint(Graphics graphics) {
      if(!this.loading) {
         // Anchor 20 is TOP|LEFT, so the background fills from the top-left corner.
         graphics.drawImage(this.background, 0, 0, 20);
         ball.draw(graphics);
         teams[0].render(graphics);
         teams[1].render(graphics);
         graphics.drawImage(this.leftTeamImage, this.margin, 0, 20);
         graphics.drawImage(this.rightTeamImage, 128 - this.margin, 0, 24);
         // While the ball is out after a goal, a panel is drawn centred on y 80 with two goal
         // lines and a continue prompt in the bottom-left banner.
         if(ball.outOfBounds) {
            graphics.drawImage(GameConstants.overlayImage, 0, 80 - GameConstants.overlayImage.getHeight() / 2 + this.offsetY, 0);
            graphics.drawImage(this.targetImage, this.hintX, 80 - GameConstants.overlayImage.getHeight() / 2 + 10 + this.offsetY, 17);
            FontRenderer.getInstance().setFont(this.fontNormal);
            int lineHeight = FontRenderer.getInstance().lineHeight(1);
            FontRenderer.getInstance().drawText(graphics, this.hintX - FontRenderer.getInstance().measureWidth(Strings.goalLine1.length()) / 2, this.textY + lineHeight + 25 + this.offsetY, Strings.goalLine1);
            FontRenderer.getInstance().drawText(graphics, this.hintX - FontRenderer.getInstance().measureWidth(Strings.goalLine2.length()) / 2, this.textY + 2 * lineHeight + 4 + 25 + this.offsetY, Strings.goalLine2);
            FontRenderer.getInstance().setFont(this.fontHighlighted);
            // The label is centred in the banner frame: a 60-pixel frame and 40-pixel text give x
            // 10.
            int labelX = (GameConstants.banner.frameWidth - FontRenderer.getInstance().measureWidth(Strings.continueSoftkey.length())) / 2;
            int labelY = 160 - GameConstants.banner.frameHeight + (GameConstants.banner.frameHeight - FontRenderer.getInstance().lineHeight(1)) / 2;
            GameConstants.banner.drawTransformed(graphics, 0, 160 - GameConstants.banner.frameHeight, 0);
            FontRenderer.getInstance().drawText(graphics, labelX, labelY, Strings.continueSoftkey);
         }

         if(this.overlay != null) {
            // Anchor 17 is TOP|HCENTER and 33 BOTTOM|HCENTER, so the overlay hangs from the top
            // centre and its flipped copy stands on the bottom centre.
            graphics.drawImage(this.overlay, 64, 0, 17);
            graphics.drawImage(this.overlayScaled, 64, 160, 33);
         }

         this.drawTimer(graphics);
         this.drawScores(graphics);
         if(this.matchOver) {
            graphics.drawImage(GameConstants.overlayImage, 0, 80 - GameConstants.overlayImage.getHeight() / 2 + this.offsetY, 0);
            int lineHeight = FontRenderer.getInstance().lineHeight(1);
            FontRenderer.getInstance().setFont(this.fontNormal);
            // A tie shows the overtime text in a tournament and the match-over text otherwise.
            if(teams[0].counter == teams[1].counter) {
               if(GameConstants.tournamentMode) {
                  FontRenderer.getInstance().drawText(graphics, this.hintX - FontRenderer.getInstance().measureWidth(Strings.overtimeText.length()) / 2, this.textY - (lineHeight + 2) + 30 + this.offsetY, Strings.overtimeText);
               } else {
                  FontRenderer.getInstance().drawText(graphics, this.hintX - FontRenderer.getInstance().measureWidth(Strings.matchOverText.length()) / 2, this.textY - (lineHeight + 2) + 30 + this.offsetY, Strings.matchOverText);
               }
            } else if((!GameConstants.tournamentMode || teams[0].counter >= teams[1].counter) && (teams[0].counter <= teams[1].counter || GameConstants.tournamentStage != 2)) {
               FontRenderer.getInstance().drawText(graphics, this.hintX - FontRenderer.getInstance().measureWidth(Strings.matchOverText.length()) / 2, this.textY - (lineHeight + 2) + this.offsetY + 3, Strings.matchOverText);
            }

            // The winner's badge is centred on the overlay panel, shifted 5 pixels right, at y 68.
            if(teams[0].counter > teams[1].counter) {
               graphics.drawImage(GameConstants.leftBadge, GameConstants.overlayImage.getWidth() / 2 - GameConstants.leftBadge.getWidth() / 2 + 5, 68 + this.offsetY, 0);
               if(GameConstants.tournamentMode && GameConstants.tournamentStage == 2) {
                  FontRenderer.getInstance().drawText(graphics, this.hintX - FontRenderer.getInstance().measureWidth(Strings.championText.length()) / 2, this.textY + this.offsetY - lineHeight - 2 + 3, Strings.championText);
                  FontRenderer.getInstance().drawText(graphics, this.hintX - FontRenderer.getInstance().measureWidth(Strings.tournamentEndText.length()) / 2, this.textY + this.offsetY + 3, Strings.tournamentEndText);
               } else {
                  FontRenderer.getInstance().drawText(graphics, this.hintX - FontRenderer.getInstance().measureWidth(Strings.winText.length()) / 2, this.textY + this.offsetY + 3, Strings.winText);
               }
            } else if(teams[0].counter < teams[1].counter) {
               graphics.drawImage(GameConstants.rightBadge, GameConstants.overlayImage.getWidth() / 2 - GameConstants.rightBadge.getWidth() / 2 + 5, 68 + this.offsetY, 0);
               if(GameConstants.tournamentMode) {
                  FontRenderer.getInstance().drawText(graphics, this.hintX - FontRenderer.getInstance().measureWidth(Strings.eliminatedText.length()) / 2, this.textY + this.offsetY - lineHeight - 2 + 3, Strings.eliminatedText);
                  FontRenderer.getInstance().drawText(graphics, this.hintX - FontRenderer.getInstance().measureWidth(Strings.tournamentEndText.length()) / 2, this.textY + this.offsetY + 3, Strings.tournamentEndText);
               } else {
                  FontRenderer.getInstance().drawText(graphics, this.hintX - FontRenderer.getInstance().measureWidth(Strings.loseText.length()) / 2, this.textY + this.offsetY + 3, Strings.loseText);
               }
            }

            FontRenderer.getInstance().drawText(graphics, 64 - FontRenderer.getInstance().measureWidth(Strings.goalLine1.length()) / 2 - 5, this.textY + lineHeight + this.offsetY - 10, Strings.blank);
            FontRenderer.getInstance().drawText(graphics, 64 - FontRenderer.getInstance().measureWidth(Strings.goalLine2.length()) / 2 - 5, this.textY + 2 * lineHeight + this.offsetY, Strings.blank);
            FontRenderer.getInstance().setFont(this.fontHighlighted);
            int labelX = (GameConstants.banner.frameWidth - FontRenderer.getInstance().measureWidth(Strings.okSoftkey.length())) / 2;
            int labelY = 160 - GameConstants.banner.frameHeight + (GameConstants.banner.frameHeight - FontRenderer.getInstance().lineHeight(1)) / 2;
            GameConstants.banner.drawTransformed(graphics, 0, 160 - GameConstants.banner.frameHeight, 0);
            FontRenderer.getInstance().drawText(graphics, labelX, labelY, Strings.okSoftkey);
         }

         // Popup type 1 is drawn with BOTTOM|HCENTER at popupX and popupY; every other type is
         // drawn at (20, 20).
         if(this.popupActive && !this.matchOver) {
            if(this.popupType != 1) {
               this.popups[this.popupType].draw(graphics, 20, 20);
            } else {
               this.popups[this.popupType].drawTransformed(graphics, this.popupX, this.popupY, 33);
            }
         }

         FontRenderer.getInstance().setFont(this.fontNormal);
         // Until the first fire press the continue prompt shows in the bottom-left banner.
         if(!this.started) {
            FontRenderer.getInstance().setFont(this.fontHighlighted);
            int labelX = (GameConstants.banner.frameWidth - FontRenderer.getInstance().measureWidth(Strings.continueSoftkey.length())) / 2;
            int labelY = 160 - GameConstants.banner.frameHeight + (GameConstants.banner.frameHeight - FontRenderer.getInstance().lineHeight(1)) / 2;
            GameConstants.banner.drawTransformed(graphics, 0, 160 - GameConstants.banner.frameHeight, 0);
            FontRenderer.getInstance().drawText(graphics, labelX, labelY, Strings.continueSoftkey);
         }

         FontRenderer.getInstance().setFont(this.fontHighlighted);
         // The pause label sits in a banner at the bottom-right corner and is hidden once the
         // match ends, which is also when the pause key stops working.
         int labelX = 128 - GameConstants.banner.frameWidth + (GameConstants.banner.frameWidth - FontRenderer.getInstance().measureWidth(Strings.pauseSoftkey.length())) / 2;
         int labelY = 160 - GameConstants.banner.frameHeight + (GameConstants.banner.frameHeight - FontRenderer.getInstance().lineHeight(1)) / 2;
         if(!this.matchOver) {
            GameConstants.banner.drawTransformed(graphics, 128 - GameConstants.banner.frameWidth, 160 - GameConstants.banner.frameHeight, 0);
            FontRenderer.getInstance().drawText(graphics, labelX, labelY, Strings.pauseSoftkey);
         }

         // The menu backdrop shows while paused and at rest, while unpaused but still sliding out,
         // or while an exit is pending.
         if(this.paused && !menuSwitching || !this.paused && menuSwitching || this.exitRequested) {
            graphics.drawImage(GameConstants.overlayImage, GameConstants.overlayX + this.menuX, GameConstants.overlayY, 0);
         }

         super.paint(graphics);
         this.currentMenu.paint(graphics);
      }
   }

   // Steers the computer-controlled team toward the ball.
   private void updateAi(Team team) {
      // Teams marked as moved by updateBoundary are left alone this frame.
      if(!team.moved) {
         if(pushBack) {
            this.pushCounter = 5;
         }

         if(this.pushCounter > 0) {
            --this.pushCounter;
            teams[0].y -= teams[0].normalSpeed;
            teams[1].y += teams[1].normalSpeed;
         } else {
            // The slot to steer comes from the ball's phase: for side 1 it is phase / 2, for side
            // 0 it is (phase + 1) / 2, so phase 3 picks slot 1 for side 1 and slot 2 for side 0.
            byte phase = ball.getPhaseIndex();
            int slotIndex = (phase + (1 - team.side)) / 2;
            int rowParity = ball.getAnimationRow() % 2;
            if(team.slots[slotIndex].playerAt(0) != null) {
               if(team.side == 0) {
                  if(rowParity == 0) {
                     // Side 0 on even rows: when the slot is level with the ball within tolerance
                     // and can still move up, it either moves sideways in its direction (player on
                     // side -1 and well below the ball) or moves up.
                     if(team.slots[slotIndex].row + GameConstants.aiTolerance >= ball.posY - (ball.radius >> 1) && team.slots[slotIndex].row - GameConstants.aiTolerance > team.slots[slotIndex].top) {
                        if(team.slots[slotIndex].getPlayer().sideOfBall() == -1 && team.slots[slotIndex].row - GameConstants.aiTolerance > ball.posY + ball.radius) {
                           team.x += team.slots[slotIndex].direction() * team.normalSpeed;
                           team.y = 0;
                        } else {
                           team.y -= team.normalSpeed;
                        }
                     } else {
                        Player2 player;
                        // Otherwise the team tracks the ball sideways while the player stays
                        // inside the slot's minX and maxX limits.
                        if((player = team.slots[slotIndex].getPlayer()).posX + GameConstants.aiTolerance < ball.posX + ball.radius && player.posX > team.slots[slotIndex].minX) {
                           team.x += team.normalSpeed;
                           team.y = 0;
                        } else if(player.posX - GameConstants.aiTolerance > ball.posX - ball.radius && player.posX < team.slots[slotIndex].maxX) {
                           team.x -= team.normalSpeed;
                           team.y = 0;
                        } else {
                           // Once the player is lined up, the team aims straight at the ball with
                           // about its current speed plus normalSpeed: a velocity of (3, 4) at
                           // normalSpeed 2 aims with a length of about 7.
                           this.aimVector.x = team.x;
                           this.aimVector.y = team.y;
                           int speed = this.aimVector.approxLength() + team.normalSpeed;
                           this.aimVector.x = ball.posX - player.posX;
                           this.aimVector.y = ball.posY - player.posY;
                           this.aimVector.normalize();
                           this.aimVector.scale(speed);
                           team.x = this.aimVector.x;
                           team.y = this.aimVector.y;
                        }
                     }
                  } else {
                     // Side 0 on odd rows only tracks the ball sideways and then aims, without the
                     // vertical approach.
                     Player2 player;
                     if((player = team.slots[slotIndex].getPlayer()).posX + GameConstants.aiTolerance < ball.posX + ball.radius && player.posX > team.slots[slotIndex].minX) {
                        team.x += team.normalSpeed;
                        team.y = 0;
                     } else if(player.posX - GameConstants.aiTolerance > ball.posX - ball.radius && player.posX < team.slots[slotIndex].maxX) {
                        team.x -= team.normalSpeed;
                        team.y = 0;
                     } else {
                        this.aimVector.x = team.x;
                        this.aimVector.y = team.y;
                        int speed = this.aimVector.approxLength() + team.normalSpeed;
                        this.aimVector.x = ball.posX - player.posX;
                        this.aimVector.y = ball.posY - player.posY;
                        this.aimVector.normalize();
                        this.aimVector.scale(speed);
                        team.x = this.aimVector.x;
                        team.y = this.aimVector.y;
                     }
                  }
               } else if(rowParity == 1) {
                  // Side 1 on odd rows mirrors the side 0 logic: it moves sideways when its player
                  // is on side 1 of the ball, otherwise moves down while below the slot's maxY.
                  if(team.slots[slotIndex].row - GameConstants.aiTolerance <= ball.posY + (ball.radius >> 1) && team.slots[slotIndex].row + GameConstants.aiTolerance < team.slots[slotIndex].maxY) {
                     if(team.slots[slotIndex].getPlayer().sideOfBall() == 1) {
                        team.x += team.slots[slotIndex].direction() * team.normalSpeed;
                        team.y = 0;
                     } else {
                        team.y += team.normalSpeed;
                        team.x = 0;
                     }
                  } else {
                     Player2 player;
                     if((player = team.slots[slotIndex].getPlayer()).posX + GameConstants.aiTolerance < ball.posX + ball.radius && player.posX > team.slots[slotIndex].minX) {
                        team.x += team.normalSpeed;
                        team.y = 0;
                     } else if(player.posX - GameConstants.aiTolerance > ball.posX - ball.radius && player.posX < team.slots[slotIndex].maxX) {
                        team.x -= team.normalSpeed;
                        team.y = 0;
                     } else {
                        this.aimVector.x = team.x;
                        this.aimVector.y = team.y;
                        int speed = this.aimVector.approxLength() + team.normalSpeed;
                        this.aimVector.x = ball.posX - player.posX;
                        this.aimVector.y = ball.posY - player.posY;
                        this.aimVector.normalize();
                        this.aimVector.scale(speed);
                        team.x = this.aimVector.x;
                        team.y = this.aimVector.y;
                     }
                  }
               } else {
                  Player2 player = team.slots[slotIndex].getPlayer();
                  // Side 1 on even rows: when the ball's top edge is below the player's bounds,
                  // the team moves sideways away from the ball; otherwise it tracks and aims as
                  // above.
                  if(ball.posY - ball.radius > player.bounds.bottom) {
                     if(ball.posX > player.posX) {
                        team.x -= team.normalSpeed;
                     } else {
                        team.x += team.normalSpeed;
                     }
                  } else if(player.posX + GameConstants.aiTolerance < ball.posX + ball.radius && player.posX > team.slots[slotIndex].minX) {
                     team.x += team.normalSpeed;
                     team.y = 0;
                  } else if(player.posX - GameConstants.aiTolerance > ball.posX - ball.radius && player.posX < team.slots[slotIndex].maxX) {
                     team.x -= team.normalSpeed;
                     team.y = 0;
                  } else {
                     this.aimVector.x = team.x;
                     this.aimVector.y = team.y;
                     int speed = this.aimVector.approxLength() + team.normalSpeed;
                     this.aimVector.x = ball.posX - player.posX;
                     this.aimVector.y = ball.posY - player.posY;
                     this.aimVector.normalize();
                     this.aimVector.scale(speed);
                     team.x = this.aimVector.x;
                     team.y = this.aimVector.y;
                  }
               }

               // Occasional random sidestep so the computer does not play perfectly.
               if(host.frameCount % 20L == 0L) {
                  if(this.random.nextInt() % 7 == 0) {
                     team.x += team.normalSpeed;
                  } else if(this.random.nextInt() % 7 == 1) {
                     team.x -= team.normalSpeed;
                  }
               }

            }
         }
      }
   }

   // Pushes a team out of a corner when the ball keeps sticking there.
   private void updateBoundary() {
      // Only a moving ball is checked; each corner is a square two ball radii deep inside the
      // field edges, all in fixed point.
      if(ball.speed > 0) {
         if(ball.posX > (GameConstants.fieldX + GameConstants.fieldWidth << FixedPoint.shift) - 2 * ball.radius && ball.posY < (GameConstants.fieldY << FixedPoint.shift) + 2 * ball.radius) {
            // Top corners act on team 0 and bottom corners on team 1, and only while that team's
            // boosting flag is set; loadTeams sets it for team 1 only.
            if(!teams[0].boosting) {
               return;
            }

            ++this.outOfBoundsCount;
            // The counter grows once per frame in a corner, so from the 11th frame the team is
            // pushed diagonally down and marked moved, which keeps updateAi off it.
            if(this.outOfBoundsCount > 10) {
               teams[0].moved = true;
               teams[0].x -= teams[0].normalSpeed;
               teams[0].y += teams[0].normalSpeed;
            }
         } else if(ball.posX < (GameConstants.fieldX << FixedPoint.shift) + 2 * ball.radius && ball.posY < (GameConstants.fieldY << FixedPoint.shift) + 2 * ball.radius) {
            if(!teams[0].boosting) {
               return;
            }

            ++this.outOfBoundsCount;
            if(this.outOfBoundsCount > 10) {
               teams[0].moved = true;
               teams[0].x += teams[0].normalSpeed;
               teams[0].y += teams[0].normalSpeed;
            }
         } else if(ball.posX < (GameConstants.fieldX << FixedPoint.shift) + 2 * ball.radius && ball.posY > (GameConstants.fieldY + GameConstants.fieldHeight << FixedPoint.shift) - 2 * ball.radius) {
            if(!teams[1].boosting) {
               return;
            }

            ++this.outOfBoundsCount;
            if(this.outOfBoundsCount > 10) {
               teams[1].moved = true;
               teams[1].x += teams[1].normalSpeed;
               teams[1].y += teams[1].normalSpeed;
            }
         } else if(ball.posX > (GameConstants.fieldX + GameConstants.fieldWidth << FixedPoint.shift) - 2 * ball.radius && ball.posY > (GameConstants.fieldY + GameConstants.fieldHeight << FixedPoint.shift) - 2 * ball.radius) {
            if(!teams[1].boosting) {
               return;
            }

            ++this.outOfBoundsCount;
            if(this.outOfBoundsCount > 10) {
               teams[1].moved = true;
               teams[1].x -= teams[1].normalSpeed;
               teams[1].y += teams[1].normalSpeed;
            }
         } else {
            // Leaving every corner, or a stopped ball, resets the counter and frees both teams for
            // the AI again.
            this.outOfBoundsCount = 0;
            teams[0].moved = false;
            teams[1].moved = false;
         }
      } else {
         this.outOfBoundsCount = 0;
         teams[0].moved = false;
         teams[1].moved = false;
      }

   }

   /**
    * Creates team 0 on side 0 and team 1 on side 1 with their speeds, loads thumbnails named from
    * the id (id 3 reads "/3tmb.png"), zeroes both scores, and sets scoreX from the right
    * thumbnail's width.
    */
   private void loadTeams(int leftId, int rightId) throws IOException {
      teams[0] = new Team((byte)0, leftId, this.host);
      teams[1] = new Team((byte)1, rightId, this.host);
      teams[1].normalSpeed = GameConstants.rightTeamSpeed;
      teams[0].normalSpeed = GameConstants.leftTeamSpeed;
      teams[1].boosting = true;
      this.leftTeamImage = Image.createImage("/" + leftId + "tmb.png");
      this.rightTeamImage = Image.createImage("/" + rightId + "tmb.png");
      teams[0].counter = 0;
      teams[1].counter = 0;
      this.scoreX = this.margin + this.rightTeamImage.getWidth();
   }

   /**
    * Runs the popup each frame while it lasts and ends it afterwards; while it runs, onTick does
    * nothing else.
    */
   private void resetCounters() {
      this.currentTime = System.currentTimeMillis();
      if(this.currentTime - this.popupStart < (long)this.popupDuration) {
         // Type 1 advances a frame every tick, or holds frame 2 if its sheet is paused; other
         // types advance once per popupInterval and loop from frame 3 back to 2 after the first
         // pass.
         if(this.popupType == 1) {
            if(this.popups[this.popupType].paused) {
               this.popups[this.popupType].setFrame(2);
            } else {
               this.popups[this.popupType].nextFrame();
            }
         } else if(this.currentTime - this.lastPopupTime >= (long)this.popupInterval) {
            if(this.popups[this.popupType].frame != 3) {
               this.popups[this.popupType].nextFrame();
            } else {
               this.popups[this.popupType].setFrame(2);
            }

            this.lastPopupTime = this.currentTime;
         }
      } else {
         // When the popup ends, types other than 1 and 2 kick from slot 1 or 2 of a random team
         // with a random argument 0 to 2; timing and stall stamps then return to their defaults.
         this.popupActive = false;
         if(this.popupType != 1 && this.popupType != 2) {
            teams[Math.abs(this.random.nextInt() % 2)].slots[Math.abs(this.random.nextInt() % 2) + 1].kick(Math.abs(this.random.nextInt() % 3));
         }

         this.popupInterval = 1000;
         this.popupDuration = 4000;
         this.idleStart = 0L;
         this.stuckStart = 0L;
      }

   }

   /**
    * Two stall detectors, each using 0 as "not started" so the first qualifying frame only stamps
    * the time: animation row 0 held over 7000 ms, or any row unchanged over 15000 ms, triggers
    * showPopup.
    */
   private void updateIdle() {
      if(ball.getAnimationRow() == 0) {
         if(this.idleStart == 0L) {
            this.idleStart = System.currentTimeMillis();
         } else if(System.currentTimeMillis() - this.idleStart > this.idleLimit) {
            this.idleStart = 0L;
            this.showPopup();
         }
      } else {
         this.idleStart = 0L;
      }

      int position;
      if((position = ball.getAnimationRow()) == this.lastPos) {
         if(this.stuckStart == 0L) {
            this.stuckStart = System.currentTimeMillis();
         } else if(System.currentTimeMillis() - this.stuckStart > this.stuckLimit) {
            this.stuckStart = 0L;
            this.showPopup();
         }
      } else {
         this.stuckStart = 0L;
      }

      this.lastPos = position;
   }

   /**
    * Resets a stalled ball: it returns to the centre column, row 0 puts it one radius inside team
    * 1's middle slot top and any other row one radius inside team 0's middle slot bottom, slots
    * are laid out again, and a team's slot kicks.
    */
   private void showPopup() {
      int side = ball.getAnimationRow();
      ball.posX = GameConstants.fieldX + (GameConstants.fieldWidth >> 1) << FixedPoint.shift;
      if(side == 0) {
         ball.posY = teams[1].slots[1].top + ball.radius;
      } else {
         ball.posY = teams[0].slots[1].maxY - ball.radius;
      }

      teams[0].layoutSlots();
      teams[1].layoutSlots();
      // The animation row also picks the team whose slot 1 or 2 kicks, with a random argument 0 to
      // 2.
      teams[side].slots[Math.abs(this.random.nextInt() % 2) + 1].kick(Math.abs(this.random.nextInt() % 3));
      this.popupType = 2;
      this.popupActive = true;
      this.popupStart = System.currentTimeMillis();
      this.lastPopupTime = this.popupStart;
      this.popups[this.popupType].setFrame(0);
      // Red card frames change every 120 ms for 2000 ms, about 16 changes, before resetCounters
      // ends the popup.
      this.popupInterval = 120;
      this.popupDuration = 2000;
      this.resetCounters();
   }

   /**
    * Builds the pause menu panel: a first row at overlayY + 20 and four rows one line plus 2
    * pixels tall, with resume, sound and quit buttons and two banner labels added last, which is
    * the order shiftMenu relies on.
    */
   private void createPauseMenu() {
      int lineHeight = FontRenderer.getInstance().lineHeight(1);
      int[] columns = new int[]{GameConstants.menuInset, GameConstants.overlayImage.getWidth() - GameConstants.menuInset, -1};
      this.currentMenu = ComponentPanel.create(5, new int[]{GameConstants.overlayY + 20, lineHeight + 2, lineHeight + 2, lineHeight + 2, lineHeight + 2, -1}, columns, 128, 160, (byte)1, (byte)0);
      this.currentMenu.listener = this;
      this.resumeItem = this.currentMenu.addButton(4, 0, 1, 1, null, Strings.resumeText);
      if(GameConstants.soundOn) {
         // The sound item label reflects the current setting; toggleSound and canHandle rewrite it
         // later.
         this.soundItem = this.currentMenu.addButton(4, 1, 2, 1, null, new StringBuffer().append(Strings.playerLabel).append(" ").append(Strings.soundOn));
      } else {
         this.soundItem = this.currentMenu.addButton(4, 1, 2, 1, null, new StringBuffer().append(Strings.playerLabel).append(" ").append(Strings.soundOff));
      }

      this.quitItem = this.currentMenu.addButton(4, 2, 3, 1, null, Strings.quitText);
      int label = this.currentMenu.addLabel(2, GameConstants.banner.frameWidth, GameConstants.banner.frameHeight, -1, 5, 0, 33, 18, null, Strings.blank, 0, 0);
      this.currentMenu.setFonts(label, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
      label = this.currentMenu.addLabel(2, GameConstants.banner.frameWidth, GameConstants.banner.frameHeight, -1, 5, 2, 36, 18, null, Strings.blank, 0, 0);
      this.currentMenu.setFonts(label, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
      pauseMenu = this.currentMenu;
   }

   /**
    * Builds the result menu: the outer rows pad the two 2-line button rows to the overlay height,
    * so a 100-pixel overlay and a 10-pixel line give rows 30, 20, 20, 30.
    */
   private void createResultMenu() {
      int lineHeight = FontRenderer.getInstance().lineHeight(1);
      int[] columns = new int[]{GameConstants.menuInset, GameConstants.overlayImage.getWidth() - GameConstants.menuInset, -1};
      this.currentMenu = ComponentPanel.create(4, new int[]{GameConstants.overlayY, GameConstants.overlayImage.getHeight() / 2 - 2 * lineHeight, 2 * lineHeight, 2 * lineHeight, GameConstants.overlayImage.getHeight() / 2 - 2 * lineHeight, -1}, columns, 128, 160, (byte)1, (byte)0);
      this.currentMenu.listener = this;
      this.currentMenu.addButton(4, 0, 2, 1, null, Strings.blank);
      this.currentMenu.addButton(4, 1, 3, 1, null, Strings.blank);
      // The banner labels are added last again, so shiftMenu moves them vertically like the pause
      // menu's.
      int label = this.currentMenu.addLabel(2, GameConstants.banner.frameWidth, GameConstants.banner.frameHeight, -1, 5, 0, 33, 18, null, Strings.blank, 0, 0);
      this.currentMenu.setFonts(label, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
      label = this.currentMenu.addLabel(2, GameConstants.banner.frameWidth, GameConstants.banner.frameHeight, -1, 5, 2, 36, 18, null, Strings.blank, 0, 0);
      this.currentMenu.setFonts(label, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
      resultMenu = this.currentMenu;
   }

   /**
    * Flips the sound setting, rewrites the sound item on the current menu, and starts the match
    * music or stops playback.
    */
   private void toggleSound() {
      GameConstants.soundOn = !GameConstants.soundOn;
      if(GameConstants.soundOn) {
         this.currentMenu.getItem(this.soundItem).text = new StringBuffer().append(Strings.playerLabel).append(" ").append(Strings.soundOn);
         MidiLoader.play(GameConstants.musicTrack);
      } else {
         this.currentMenu.getItem(this.soundItem).text = new StringBuffer().append(Strings.playerLabel).append(" ").append(Strings.soundOff);
         MidiLoader.stop();
      }

   }

   /**
    * Passes the host's current key states to the current menu for its navigation.
    */
   public final void onHide() {
      this.currentMenu.handleKeys(this.host.getKeyStates());
   }

   /**
    * Slides the current menu into place: the first call stamps slideStart, and once slideDelay has
    * passed each frame moves it one slideStep until menuOffset reaches 0; with a step of 16 that
    * takes 8 frames.
    */
   private void slideMenuLeft() {
      if(this.slideStart == 0L) {
         this.slideStart = this.playTime;
      } else if(this.playTime - this.slideStart > this.slideDelay) {
         if(this.menuOffset > 0) {
            this.menuOffset -= GameConstants.slideStep;
            shiftMenu(-GameConstants.slideStep, this.currentMenu);
            this.shiftMenuX(-GameConstants.slideStep);
         } else {
            this.menuShown = false;
            this.slideStart = 0L;
         }
      }

   }

   /**
    * Slides the current menu out until menuOffset is back at 128, then brings in the pending menu
    * or navigates away.
    */
   private void slideMenuRight() {
      if(this.slideStart == 0L) {
         this.slideStart = this.playTime;
      } else {
         if(this.playTime - this.slideStart > this.slideDelay) {
            if(this.menuOffset < 128) {
               this.menuOffset += GameConstants.slideStep;
               shiftMenu(GameConstants.slideStep, this.currentMenu);
               this.shiftMenuX(GameConstants.slideStep);
               return;
            }

            menuSwitching = false;
            this.slideStart = 0L;
            if(this.pendingState != null) {
               this.host.navigate(this.pendingState);
            } else if(pendingMenu != null) {
               this.currentMenu = pendingMenu;
               this.menuShown = true;
            }

            // A pending quit saves the match, sets the score field of the settings to 1, stores
            // them and returns to the menu with menu music.
            if(this.exitRequested) {
               this.exitRequested = false;
               this.started = false;
               this.paused = false;
               this.saveMatch();
               GameConstants.goToMenu = true;
               loadSettings();
               x.score = 1;
               RecordStoreUtil.updateRecord("sett", settings);
               this.host.navigate("Menu");
               if(GameConstants.soundOn) {
                  MidiLoader.stop();
                  MidiLoader.play(GameConstants.menuTrack);
               }
            }
         }

      }
   }

   /**
    * Drops the images, sprites, ball, teams and popups built by canHandle and asks for garbage
    * collection; canHandle must run again before the next tick or paint.
    */
   public final void onShow() {
      this.pointsSprite = null;
      this.pointsBackground = null;
      this.pointsBackgroundFlipped = null;
      this.timerImage = null;
      ball.release();
      ball = null;
      this.targetImage = null;
      this.overlayScaled = null;
      teams[0] = null;
      teams[1] = null;
      this.leftTeamImage = null;
      this.rightTeamImage = null;
      this.background = null;
      this.pendingState = null;
      pendingMenu = null;
      this.popups[0] = null;
      this.popups[1] = null;
      this.popups[2] = null;
      System.gc();
   }

   /**
    * Moves a panel by amount: every component but the last two shifts left by amount along with
    * scrollX, and the last two (the banner labels) shift down by it; with 128 buttons move 128
    * pixels left and banners 128 pixels down.
    */
   private static void shiftMenu(int amount, ComponentPanel panel) {
      for(int i = 0; i < panel.components.length - 2; ++i) {
         panel.components[i].textX -= amount;
         panel.components[i].drawX -= amount;
      }

      panel.scrollX -= amount;
      panel.components[panel.components.length - 2].textY += amount;
      panel.components[panel.components.length - 1].textY += amount;
      panel.components[panel.components.length - 2].drawY += amount;
      panel.components[panel.components.length - 1].drawY += amount;
   }

   /**
    * Keeps the menu backdrop's x in step with the panels.
    */
   private void shiftMenuX(int amount) {
      this.menuX -= amount;
   }

   /**
    * With true, stamps pauseStart and stops music; with false, moves startTime forward by the time
    * since then so it is not played time (a 5000 ms gap takes 5 seconds off the clock), clears the
    * stall stamps, and plays the menu track if sound is on.
    */
   public final void setActive(boolean active) {
      super.setActive(active);
      if(active) {
         this.pauseStart = System.currentTimeMillis();
      } else {
         this.startTime += System.currentTimeMillis() - this.pauseStart;
         this.idleStart = 0L;
         this.stuckStart = 0L;
      }

      if(GameConstants.soundOn) {
         if(active) {
            MidiLoader.stop();
         } else {
            MidiLoader.play(GameConstants.menuTrack);
         }
      }

   }
}
