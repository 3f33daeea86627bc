/*
 * Runs the in-match screen of a two-sided ball game. enter loads the sprite sheets and opens or
 * creates the "game" record, then either restores a saved round or starts a fresh one and saves it
 * at once. Once play has started, an update tick steers the active team from the direction flags
 * and optionally drives teams[1] through aiMove; it also advances ball and team physics and
 * watches for goals, time-out, idle or stuck play and card animations. keyPressed turns fire,
 * direction, pause and star keys into flags, menu actions and end-of-round navigation, while paint
 * draws the field, scores, timer and result panels. The static ball and teams and the timestamps
 * roundStart and elapsed are shared by all these paths, so enter must finish before update or
 * paint run.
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

/**
 * Implements ScreenLifecycle and sets itself as the listener of both menu layouts it builds; the
 * tick counter in screens also paces the computer player's random sidesteps.
 */
public final class PenaltyShootout extends GameCanvas
        implements ScreenLifecycle {

    /**
     * Instance handed to Storage when the "game" record is written; the round values themselves
     * sit in static SaveData fields, which saveGame fills and loadSavedRound reads.
     */
    public static SaveData saveData;
    /**
     * Index 0 to 5 of the last loaded background, set by loadBackground and written to
     * SaveData.level so a resumed round gets the same field.
     */
    private static int currentLevel;
    public Random random = new Random();
    /**
     * Slot 0 is the side-0 team and slot 1 the side-1 team that createTeams marks human; slot 0 is
     * credited when a goal ends with the ball in the lower half, slot 1 otherwise.
     */
    public static Team[] teams = new Team[2];
    public static Ball ball;
    public Image background = null;
    /**
     * Gate for the post-goal slide in update: cleared by animateShot and by pausing, set again
     * when fire dismisses the goal panel or play resumes.
     */
    public boolean canMove = true;
    /**
     * Set when either score reaches 10 or elapsed reaches roundLength; from then on update returns
     * at once and the next fire press resolves the result.
     */
    public boolean roundOver = false;
    public boolean paused = false;
    public boolean loading = false;
    /**
     * While true, update only advances the card animation through updatePenaltyKick; startKickTurn
     * sets it and it clears once animDuration has passed.
     */
    public boolean penaltyActive = false;
    /**
     * Milliseconds between card frames and total animation length; startKickTurn shortens them to
     * 120 and 2000, and updatePenaltyKick restores 1000 and 4000 when the animation ends.
     */
    public int animDelay = 1000;
    public int animState = 0;
    public int animDuration = 4000;
    public long animStart = 0;
    public long nowTime = 0;
    /**
     * Bottom-centre anchor for card state 1, the only state drawn here instead of at 20, 20.
     */
    public int bubbleX = 50;
    public int bubbleY = 50;
    /**
     * Five slots, of which enter fills 0 to 2; slot 2 is the same object as slot 0, and release
     * clears only those three.
     */
    public SpriteImage[] cardSprites = new SpriteImage[5];
    public boolean keyUp;
    public boolean keyDown;
    public boolean keyLeft;
    public boolean keyRight;
    public boolean extraTime = false;
    /**
     * Consecutive ticks the resting ball has spent in a corner; above 10 the owning team is frozen
     * and its velocity changed.
     */
    public int edgeTicks = 0;
    /**
     * Ticks the scored ball still slides before the goal is credited; the value 8 also lets a fire
     * press dismiss the goal panel.
     */
    public int shotCountdown = 8;
    /**
     * Raised on each tick once gameStarted is true and lowered right after the physics step, so
     * physics runs only on ticks that passed the start check.
     */
    public boolean ballLaunched = false;
    public boolean gameStarted = false;
    /**
     * Toggled by the star key; while true aiMove steers teams[1] on each playing tick.
     */
    public boolean assistOn = true;
    public int activeTeam = 0;
    /**
     * Baseline y of the result text block, set in the constructor from the font height.
     */
    public int scoreY;
    public int margin = 10;
    /**
     * x where the left score panel starts, margin plus a panel width; the right panel mirrors it
     * from the screen edge at 176.
     */
    public int sideX;
    /**
     * Anchors for the timer digits: minutes are drawn left of timerLeftX and seconds right of
     * timerRightX, leaving a gap around the centre at 88.
     */
    public int timerLeftX;
    public int timerRightX;
    /**
     * Round length in milliseconds; 180000 is three minutes, replaced by startRound, restartRound
     * and loadSavedRound.
     */
    public long roundLength = 180000L;
    /**
     * Stamp taken when onVisibilityChanged reports the screen visible; a later report of hidden
     * adds the time since this stamp to roundStart.
     */
    public long pauseStart = 0;
    /**
     * Zero means the clock has not started, and the next update sets it to the current time;
     * elapsed is now minus this value, so every resume back-dates it by elapsed.
     */
    public long roundStart = 0;
    public long elapsed = 0;
    /**
     * Milliseconds since roundStart, refreshed on each tick that gets past the loading, round-over
     * and penalty checks, even while paused; the menu slide timers run on it.
     */
    public long playTime = 0;
    /**
     * Start of the current stretch in which the ball reports zero stillFrames; past idleLimit of 7
     * s checkIdle starts a kick turn. Zero means nothing is being timed.
     */
    public long idleStart = 0;
    public long idleLimit = 7000L;
    /**
     * Start of the current stretch in which ball.zone() has not changed; past stuckLimit of 15 s
     * checkIdle also starts a kick turn.
     */
    public long stuckStart = 0;
    public long stuckLimit = 15000L;
    /**
     * Zone seen by the previous checkIdle call, compared with the current one to detect a stuck
     * ball.
     */
    public int lastBallState = 0;
    public StringBuffer timeText = new StringBuffer("0.00");
    /**
     * Five characters with the left team's digits at 0 and 1 and the right team's at 3 and 4,
     * rewritten by animateShot.
     */
    public StringBuffer scoreText = new StringBuffer("0   0");
    /**
     * While true, each aiMove call reloads reactionFrames to 5, so the teams keep being pushed
     * apart until it is cleared.
     */
    public static boolean forceReaction = false;
    public int reactionFrames = 0;
    public SpriteImage fontNormal;
    public SpriteImage fontHighlight;
    public SpriteImage digitSprite;
    public Image pointsBg;
    public Image pointsBgFlipped;
    public Image homeThumb;
    public Image awayThumb;
    public Image overlayImage;
    public Image scaledOverlay;
    public Image timerBg;
    public Image goalIcon;
    private long lastAnimTick;
    /**
     * Scratch vector reused by aiMove to compute chase velocities without allocating on each tick.
     */
    private Vector2 vector = new Vector2(0, 0);
    /**
     * x that centres tournamentDraw on the screen midline at 88.
     */
    private int titleX;
    /**
     * Set by the quit item; when the slide-out ends, slideMenuOut saves the round and returns to
     * the main menu.
     */
    public boolean pendingExit = false;
    public static Settings settings;
    /**
     * Vertical shift applied to the goal and result panels and their text.
     */
    public int offsetY = 20;
    public int centerX = 80;
    /**
     * Layout that is updated, painted and fed keys; it is either gameMenu or pauseMenu, and after
     * the first enter it holds pauseMenu because that builder runs last.
     */
    public MenuLayout menu;
    /**
     * Layout with the play, sound and quit items, slid in when the game is paused.
     */
    public static MenuLayout gameMenu;
    /**
     * Layout with two blank items and two buttons, slid in when play resumes.
     */
    public static MenuLayout pauseMenu;
    /**
     * Layout that slideMenuOut switches to when the current one has left the screen.
     */
    public static MenuLayout nextMenu;
    /**
     * Horizontal slide position shared by both layouts: 176, the screen width, is fully parked and
     * 0 fully shown.
     */
    private int slideX;
    private String pendingScreen;
    /**
     * playTime when the current slide started; zero means no slide is being timed.
     */
    public long slideTick = 0;
    public long slideInterval = 50L;
    /**
     * Slide-in flag; update moves the current menu toward slideX 0 while it is true.
     */
    public boolean menuShown = false;
    /**
     * Slide-out flag; while true update moves the current menu away, and the pause key is ignored.
     */
    public static boolean transitioning = false;
    /**
     * Indexes returned by addItem for the game menu's rows, compared with menu.itemIndex in
     * keyPressed.
     */
    private int itemPlay;
    private int itemSound;
    private int itemMenu;
    /**
     * x offset of the menu background panel in paint, moved by the same steps as the menu items so
     * panel and items slide together.
     */
    public int slideOffset;

    public PenaltyShootout(String name, ScreenManager screens) {
        super(name, screens);
        new StringBuffer("1");
        TextRenderer.instance();
        Strings.pauseLabel.length();
        TextRenderer.instance();
        TextRenderer.instance();
        Strings.hintText.length();
        TextRenderer.instance();
        TextRenderer.instance();
        timeText.length();
        TextRenderer.instance();
        TextRenderer.instance();
        scoreText.length();
        TextRenderer.instance();
        Strings.drawLabel.length();
        // scoreY sits one text line plus 20 px above the vertical middle 110 of the 220 px screen;
        // with a line height of 12 it is 78.
        scoreY = 110 - TextRenderer.instance().heightOf(1) - 20;
        TextRenderer.instance();
        Strings.winsLabel.length();
        TextRenderer.instance();
        // widthOf takes a character count, so titleX is 88 minus half the rendered width of
        // tournamentDraw; a width of 60 gives 58.
        titleX = 88 - (TextRenderer.instance().widthOf(Strings.tournamentDraw.length()) >> 1);
        timerLeftX = 85;
        timerRightX = 91;
        TextRenderer.instance();
        // Both fonts are fetched once here and switched with setFont before each text block in
        // paint.
        fontNormal = TextRenderer.font("FONT_NORMAL");
        TextRenderer.instance();
        fontHighlight = TextRenderer.font("FONT_HIGHLIGHTED");
    }

    @Override
    public final boolean enter(Object state) {
        GameGlobals.clearMenuImages();

        try {
            // Card sheet of four equal frames side by side; updatePenaltyKick steps through frames
            // 0 to 3.
            Image cardImage = Image.createImage("/czerwona_kartka.png");
            cardSprites[0] = new SpriteImage(cardImage, cardImage.getWidth() / 4, cardImage.getHeight());
            Image timeImage = Image.createImage("/time.png");
            // Same image split into two frames for card state 1.
            cardSprites[1] = new SpriteImage(timeImage, timeImage.getWidth() / 2, timeImage.getHeight());
            // Slot 2, used by startKickTurn, shares the SpriteImage of slot 0, so their frame
            // state is shared too.
            cardSprites[2] = cardSprites[0];
            Image pointsImage = Image.createImage("/points.png");
            // Ten digit frames side by side; drawDigit picks the frame for a value 0 to 9.
            digitSprite = new SpriteImage(pointsImage, pointsImage.getWidth() / 10, pointsImage.getHeight());
            pointsBg = Image.createImage("/points_bg.png");
            // Transform 2 is Sprite.TRANS_MIRROR, a left-right mirrored copy for the right score
            // panel.
            pointsBgFlipped = Image.createImage(pointsBg, 0, 0, pointsBg.getWidth(), pointsBg.getHeight(), 2);
            timerBg = Image.createImage("/time.png");
            System.gc();

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // With margin 10 and a 30 px panel the left panel starts at 40; createTeams, run later in
        // this method, replaces the value using the away thumbnail width.
        sideX = margin + pointsBg.getWidth();
        extraTime = false;

        if (GameGlobals.soundOn) {
            MusicPlayer.stop();
            MusicPlayer.play(GameGlobals.gameMusicId);
        }

        try {
            // Opening with createIfNecessary false throws RecordStoreException when no "game"
            // store exists, which routes to the catch below; the handle is only closed, and
            // Storage.load reads the data.
            RecordStore.openRecordStore("game", false).closeRecordStore();
            Vector saves;
            try {
                // Storage.load is given the class so it can build SaveData objects; the first
                // element is used.
                saves = Storage.load("game", Class.forName("unnamed.SaveData"));
            } catch (ClassNotFoundException ex) {
                throw new RuntimeException("Impossible!");
            }
            saveData = (SaveData) saves.elementAt(0);
        } catch (RecordStoreException ex) {
            // Fallback: removes any leftover store, builds a SaveData from three zero bytes and
            // writes it so later saves find a record.
            Storage.delete("game");
            saveData = new SaveData((byte) 0, (byte) 0, (byte) 0);
            Storage.save("game", saveData);
        }

        // A state of Integer 1 resumes the saved round; null or any other value starts a new one,
        // which is saved at once so the record matches the fresh round.
        if (state != null && ((Integer) state).intValue() == 1) {
            loadSavedRound();
        } else {
            startRound();
            saveGame();
        }

        super.enter(state);

        // Layouts are built on the first entry only; later entries keep them and just rewrite the
        // sound label, since the sound setting may have changed while the screen was away.
        if (menu == null) {
            buildGameMenu();
            buildPauseMenu();
        } else if (GameGlobals.soundOn) {
            gameMenu.item(itemSound).label = new StringBuffer().append(Strings.soundLabel).append(" ").append(Strings.soundOn);
        } else {
            gameMenu.item(itemSound).label = new StringBuffer().append(Strings.soundLabel).append(" ").append(Strings.soundOff);
        }

        // Parks the layouts: shifting by 176 subtracts 176 from every item x and adds it to the
        // two button y values. The offsetX >= 0 test skips a layout that is already parked, so a
        // repeated entry does not push it twice; slideOffset gets the same test for the panel.
        slideX = 176;
        if (gameMenu.offsetX >= 0) {
            shiftMenuItems(slideX, gameMenu);
        }
        if (pauseMenu.offsetX >= 0) {
            shiftMenuItems(slideX, pauseMenu);
        }
        if (slideOffset >= 0) {
            moveSlideOffset(slideX);
        }

        // Starts the slide-in of the current menu from its parked position on the next ticks.
        menuShown = true;
        pendingScreen = null;
        nextMenu = null;
        return true;
    }

    /**
     * Each score is split into a tens and a units digit, e.g. 7 gives 0 and 7; the left pair
     * starts a quarter frame inside the left panel and the right pair ends a quarter frame before
     * the right panel's inner edge.
     */
    private void drawScores(Graphics graphics) {
        graphics.drawImage(pointsBg, sideX, 0, 0);
        // Anchor 24 is TOP|RIGHT, so the mirrored panel's right edge sits at 176 - sideX,
        // mirroring the left one.
        graphics.drawImage(pointsBgFlipped, 176 - sideX, 0, 24);
        digitSprite.drawDigit(graphics, sideX + digitSprite.frameWidth / 4, 0, teams[0].score / 10);
        digitSprite.drawDigit(graphics, sideX + digitSprite.frameWidth + digitSprite.frameWidth / 4, 0, teams[0].score % 10);
        digitSprite.drawDigit(graphics, 176 - sideX - 2 * digitSprite.frameWidth - digitSprite.frameWidth / 4, 0, teams[1].score / 10);
        digitSprite.drawDigit(graphics, 176 - sideX - digitSprite.frameWidth - digitSprite.frameWidth / 4, 0, teams[1].score % 10);
    }

    private void drawTimer(Graphics graphics) {
        // Remaining time is roundLength - elapsed split into minutes and seconds; for 180000 -
        // 65000 = 115000 ms that is minutes 1 and seconds (115000 - 60000) / 1000 = 55.
        int minutes = (int) (roundLength - elapsed) / 60000;
        int seconds;
        // Past the end the remainder turns negative; for -1500 ms integer division gives minutes 0
        // and seconds -1, and both are clamped to 0 so the display stops at zero.
        if ((seconds = (int) (roundLength - elapsed - minutes * 60000) / 1000) < 0) {
            seconds = 0;
        }
        if (minutes < 0) {
            minutes = 0;
        }
        // Anchor 33 is BOTTOM|HCENTER, centring the timer background on the bottom edge; digits
        // are drawn one frame height above 220.
        graphics.drawImage(timerBg, 88, 220, 33);
        digitSprite.drawDigit(graphics, timerRightX, 220 - digitSprite.frameHeight, seconds / 10);
        digitSprite.drawDigit(graphics, timerRightX + digitSprite.frameWidth, 220 - digitSprite.frameHeight, seconds % 10);
        digitSprite.drawDigit(graphics, timerLeftX - 2 * digitSprite.frameWidth, 220 - digitSprite.frameHeight, minutes / 10);
        digitSprite.drawDigit(graphics, timerLeftX - digitSprite.frameWidth, 220 - digitSprite.frameHeight, minutes % 10);
    }

    /**
     * Difficulty 1 to 3 sets two global scale factors and the ball's maximum speed; other values
     * leave them unchanged. Each caller runs this after loadBackground, so for those three levels
     * it overrides the maxSpeed the background chose.
     */
    private static void applyDifficulty() {
        if (GameGlobals.difficulty == 1) {
            GameGlobals.scaleC = 500;
            GameGlobals.scaleD = 120;
            ball.maxSpeed = 400;
        } else if (GameGlobals.difficulty == 2) {
            GameGlobals.scaleC = 580;
            GameGlobals.scaleD = 150;
            ball.maxSpeed = 550;
        } else if (GameGlobals.difficulty == 3) {
            GameGlobals.scaleC = 780;
            GameGlobals.scaleD = 250;
            ball.maxSpeed = 750;
        }
    }

    /**
     * Builds a fresh round with new teams and zero scores; loading stays true while ball, teams
     * and images are rebuilt, which makes update and paint return early.
     */
    private void startRound() {
        loading = true;
        ball = new Ball(this);
        try {
            goalIcon = Image.createImage("/t_gooal_o.png");
            createTeams(GameGlobals.lastTeam, GameGlobals.lastPreview);
            background = null;
            System.gc();
            // nextInt() % 6 lies in -5..5, so the absolute value picks backgrounds 0 to 5.
            loadBackground(Math.abs(random.nextInt() % 6));
            // Centres the ball: x is leftEdge plus half of rightEdge and y is topPad plus half of
            // bottomEdge, shifted into fixed point; leftEdge 8 and rightEdge 160 give 88 before
            // the shift.
            ball.x = ((GameGlobals.rightEdge >> 1) + GameGlobals.leftEdge) << FixedPoint.SHIFT;
            ball.y = ((GameGlobals.bottomEdge >> 1) + GameGlobals.topPad) << FixedPoint.SHIFT;

            // Minutes per round come from currentMode in extra time and from playerCount
            // otherwise; a count of 3 gives 180000 ms.
            if (extraTime) {
                roundLength = 60000 * GameGlobals.currentMode;
            } else {
                roundLength = 60000 * GameGlobals.playerCount;
            }

            // Clearing roundStart lets the first update stamp the real start time instead of
            // counting load time.
            roundStart = 0;
            elapsed = 0;
            playTime = 0;
            idleStart = 0;
            stuckStart = 0;
            roundOver = false;
            applyDifficulty();
        } catch (IOException ex) {
            loading = false;
            ex.printStackTrace();
        }
        loading = false;
    }

    /**
     * Rebuilds teams from the saved ids, then overwrites positions, scores, level, ball and clock;
     * createTeams zeroes the scores, so the saved scores must be written after it.
     */
    private void loadSavedRound() {
        ball = new Ball(this);
        try {
            goalIcon = Image.createImage("/t_gooal_o.png");
            createTeams(SaveData.lastTeam, SaveData.lastPreview);
            GameGlobals.lastTeam = SaveData.lastTeam;
            GameGlobals.lastPreview = SaveData.lastPreview;

            // bodyIds holds x values and bodyStates y values, three per team: slots 0 to 2 for
            // teams[0] and 3 to 5 for teams[1], the layout saveGame writes.
            for (int index = 0; index < 3; ++index) {
                teams[0].bodies[index].x = SaveData.bodyIds[index];
                teams[0].bodies[index].moveTo(0, 0);
            }
            for (int index = 0; index < 3; ++index) {
                teams[1].bodies[index].x = SaveData.bodyIds[index + 3];
                teams[1].bodies[index].moveTo(0, 0);
            }
            for (int index = 0; index < 3; ++index) {
                teams[0].bodies[index].y = SaveData.bodyStates[index];
                teams[0].bodies[index].moveTo(0, 0);
            }
            for (int index = 0; index < 3; ++index) {
                teams[1].bodies[index].y = SaveData.bodyStates[index + 3];
                teams[1].bodies[index].moveTo(0, 0);
            }

            teams[0].score = SaveData.scores[0];
            teams[1].score = SaveData.scores[1];
            background = null;
            System.gc();
            // Reloads the saved background so friction, speed and overlay match the saved round
            // before applyDifficulty runs.
            loadBackground(SaveData.level);
            ball.x = SaveData.ballX;
            ball.y = SaveData.ballY;
            GameGlobals.draws = SaveData.draws;
            roundLength = SaveData.roundLength;
            elapsed = SaveData.elapsed;
            // Back-dates roundStart by the saved elapsed time so the clock continues; with elapsed
            // 40000 the next update again computes about 40000 and the timer resumes from there.
            roundStart = System.currentTimeMillis() - elapsed;
            playTime = 0;
            idleStart = 0;
            stuckStart = 0;
            roundOver = false;
            applyDifficulty();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // Marks play as started so a resumed round needs no start press.
        gameStarted = true;
    }

    /**
     * Writes the round into the static SaveData fields in the slot layout loadSavedRound reads
     * back, then stores saveData in the "game" record.
     */
    private void saveGame() {
        SaveData.lastTeam = (byte) GameGlobals.lastTeam;
        SaveData.lastPreview = (byte) GameGlobals.lastPreview;
        for (int index = 0; index < 3; ++index) {
            SaveData.bodyIds[index] = teams[0].bodies[index].x;
        }
        for (int index = 0; index < 3; ++index) {
            SaveData.bodyIds[index + 3] = teams[1].bodies[index].x;
        }
        for (int index = 0; index < 3; ++index) {
            SaveData.bodyStates[index] = teams[0].bodies[index].y;
        }
        for (int index = 0; index < 3; ++index) {
            SaveData.bodyStates[index + 3] = teams[1].bodies[index].y;
        }

        // Scores are narrowed to byte; update ends the round when either score reaches 10.
        SaveData.scores[0] = (byte) teams[0].score;
        SaveData.scores[1] = (byte) teams[1].score;

        // currentLevel is the index loadBackground last used.
        SaveData.level = (byte) currentLevel;
        SaveData.ballX = ball.x;
        SaveData.ballY = ball.y;

        SaveData.roundLength = roundLength;
        SaveData.elapsed = elapsed;
        SaveData.draws = GameGlobals.draws;
        Storage.save("game", saveData);
    }

    /**
     * Same reset as startRound but keeps the existing teams and their scores, calling refresh on
     * each; keyPressed uses it to start extra time after a tied tournament round.
     */
    private void restartRound() {
        loading = true;
        ball = new Ball(this);
        try {
            goalIcon = Image.createImage("/t_gooal_o.png");
            background = null;
            System.gc();
            loadBackground(Math.abs(random.nextInt() % 6));
            ball.x = ((GameGlobals.rightEdge >> 1) + GameGlobals.leftEdge) << FixedPoint.SHIFT;
            ball.y = ((GameGlobals.bottomEdge >> 1) + GameGlobals.topPad) << FixedPoint.SHIFT;

            if (extraTime) {
                roundLength = 60000 * GameGlobals.currentMode;
            } else {
                roundLength = 60000 * GameGlobals.playerCount;
            }

            teams[0].refresh();
            teams[1].refresh();
            roundStart = 0;
            elapsed = 0;
            playTime = 0;
            idleStart = 0;
            stuckStart = 0;
            roundOver = false;
            applyDifficulty();
        } catch (IOException ex) {
            loading = false;
            ex.printStackTrace();
        }
        loading = false;
    }

    /**
     * Awards the goal, places the ball in front of the conceding side, and rewrites the score
     * text. Left digits sit at positions 0 to 1 and right digits at 3 to 4; for example, 10 for
     * the left team writes '1' at 0 and '0' at 1. The character for digit d comes from alphabet[4
     * + d].
     */
    private void animateShot(Team team) {
        ++team.score;
        ball.x = ((GameGlobals.rightEdge >> 1) + GameGlobals.leftEdge) << FixedPoint.SHIFT;
        if (team.side == 0) {
            ball.y = teams[1].bodies[1].minY + ball.radius;
            // A single-digit score writes one character, the left team at position 0 and the right
            // team at 4, so a right score of 7 turns "0   0" into "0   7".
            if (team.score / 10 == 0) {
                scoreText.setCharAt(0, GoolMidlet.alphabet[4 + team.score % 10]);
            } else {
                scoreText.setCharAt(1, GoolMidlet.alphabet[4 + team.score % 10]);
                scoreText.setCharAt(0, GoolMidlet.alphabet[4 + team.score / 10]);
            }
        } else {
            ball.y = teams[0].bodies[1].maxY - ball.radius;
            if (team.score / 10 == 0) {
                scoreText.setCharAt(4, GoolMidlet.alphabet[4 + team.score % 10]);
            } else {
                scoreText.setCharAt(4, GoolMidlet.alphabet[4 + team.score % 10]);
                scoreText.setCharAt(3, GoolMidlet.alphabet[4 + team.score / 10]);
            }
        }
        teams[0].refresh();
        teams[1].refresh();
        // Leaves the goal panel up: with canMove false the slide in update stops, and a fire press
        // that finds ball.scored with shotCountdown 8 clears the goal and resumes the clock.
        shotCountdown = 8;
        canMove = false;
    }

    /**
     * Each level sets the ball's friction and maximum speed, the field image and an optional
     * overlay.
     */
    private void loadBackground(int level) throws IOException {
        switch (level) {
            case 0:
                ball.friction = GameGlobals.defaultFriction;
                ball.maxSpeed = GameGlobals.baseMaxSpeed;
                background = Image.createImage("/8ball.jpg");
                overlayImage = null;
                break;
            case 1:
                ball.friction = GameGlobals.roughFriction;
                ball.maxSpeed = GameGlobals.baseMaxSpeed;
                background = Image.createImage("/africa.jpg");
                overlayImage = Image.createImage("/africa.png");
                break;
            case 2:
                ball.friction = 256;
                ball.maxSpeed = GameGlobals.baseMaxSpeed;
                background = Image.createImage("/heaven.jpg");
                overlayImage = null;
                break;
            case 3:
                ball.friction = 254;
                ball.maxSpeed = GameGlobals.baseMaxSpeed;
                background = Image.createImage("/city.jpg");
                overlayImage = null;
                break;
            case 4:
                ball.friction = 252;
                // Levels 4 and 5 multiply baseMaxSpeed by 500 and 300 and shift right by
                // FixedPoint.SHIFT, scaling it as a fixed-point factor.
                ball.maxSpeed = GameGlobals.baseMaxSpeed * 500 >> FixedPoint.SHIFT;
                background = Image.createImage("/hell.jpg");
                overlayImage = Image.createImage("/hell.png");
                break;
            case 5:
                ball.friction = 256;
                ball.maxSpeed = GameGlobals.baseMaxSpeed * 300 >> FixedPoint.SHIFT;
                background = Image.createImage("/heaven.jpg");
                overlayImage = null;
                break;
            // An unknown index leaves ball values and images as they were, with background still
            // null from the callers, yet it is still recorded in currentLevel.
            default:
                break;
        }
        // the bottom overlay is the top one turned upside down
        if (overlayImage != null) {
            scaledOverlay = Image.createImage(overlayImage, 0, 0, overlayImage.getWidth(), overlayImage.getHeight(), 1);
        } else {
            scaledOverlay = null;
        }
        currentLevel = level;
    }

    @Override
    public final void update(int ticks) {
        // Early returns, in order: loading, a finished round, a running card animation; none of
        // these ticks advance the clock, physics or menus.
        if (loading) {
            return;
        }
        if (roundOver) {
            return;
        }

        if (penaltyActive) {
            updatePenaltyKick();
            return;
        }

        // Ten goals end the round, but the rest of this tick still runs.
        if (teams[0].score == 10 || teams[1].score == 10) {
            roundOver = true;
        }

        if (roundStart == 0) {
            roundStart = System.currentTimeMillis();
        }

        if (gameStarted) {
            ballLaunched = true;
        }

        // playTime keeps counting while paused so the menu slides stay timed.
        playTime = System.currentTimeMillis() - roundStart;

        // Physics runs only when started, with no goal pending and not paused.
        if (ballLaunched && !ball.scored && !paused) {
            if (!paused) {
                // Reaching roundLength flags the end, while this tick's physics still runs.
                elapsed = System.currentTimeMillis() - roundStart;
                if (elapsed >= roundLength) {
                    roundOver = true;
                }

                // Held keys add step to the velocity on each tick and releasing both keys of an
                // axis zeroes it; with step 2, three ticks of holding down give vy 6, and up plus
                // down together cancel.
                if (keyDown) {
                    teams[activeTeam].vy += teams[activeTeam].step;
                }
                if (keyUp) {
                    teams[activeTeam].vy -= teams[activeTeam].step;
                }
                if (!keyUp && !keyDown) {
                    teams[activeTeam].vy = 0;
                }
                if (keyLeft) {
                    teams[activeTeam].vx -= teams[activeTeam].step;
                }
                if (keyRight) {
                    teams[activeTeam].vx += teams[activeTeam].step;
                }
                if (!keyLeft && !keyRight) {
                    teams[activeTeam].vx = 0;
                }

                updateEdgeCollision();
                if (assistOn) {
                    aiMove(teams[1]);
                }

                // The step runs in this order: ball and teams move, the ball bounces off walls,
                // teams resolve contacts, goals are checked, teams are clamped, then posts. Any
                // exception is printed and the tick goes on.
                try {
                    ball.step(ticks);
                    teams[0].update(ticks);
                    teams[1].update(ticks);
                    ball.bounceWalls();
                    teams[0].collide();
                    teams[1].collide();
                    ball.checkGoals();
                    teams[0].clamp();
                    teams[1].clamp();
                    ball.checkPosts();
                    ballLaunched = false;
                    // Idle and stuck checks watch only live play; otherwise the stuck timer is
                    // cleared so a goal or pause does not count toward it.
                    if (!paused && !ball.scored) {
                        checkIdle();
                    } else {
                        stuckStart = 0;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else if (ball.scored) {
            if (canMove) {
                if (shotCountdown > 0) {
                    --shotCountdown;
                    if (ball.y > 110 << FixedPoint.SHIFT) {
                        ball.y += 256;
                    } else {
                        ball.y -= 256;
                    }
                } else if (ball.y > 110 << FixedPoint.SHIFT) {
                    animateShot(teams[0]);
                } else {
                    animateShot(teams[1]);
                }
            }
        }

        // The menu updates on each tick that gets here, paused or not; slide-in takes priority
        // over slide-out.
        menu.update(ticks);
        if (menuShown) {
            slideMenuIn();
        } else if (transitioning) {
            slideMenuOut();
        }
    }

    @Override
    public final void keyReleased(int key) {
        if (key == -2 || key == Canvas.KEY_NUM8) {
            keyDown = false;
        }
        if (key == -1 || key == Canvas.KEY_NUM2) {
            keyUp = false;
        }
        if (key == -3 || key == Canvas.KEY_NUM4) {
            keyLeft = false;
        }
        if (key == -4 || key == Canvas.KEY_NUM6) {
            keyRight = false;
        }
    }

    @Override
    public final void keyPressed(int key) {
        if (key == -5 || key == -6 || key == Canvas.KEY_NUM5) {
            if (paused) {
                if (menu.activeMenuId == gameMenu.activeMenuId) {
                    // Play resumes: roundStart is rebased to now minus elapsed so paused time is
                    // not counted; elapsed 50000 before a 10 s pause still reads 50000. The game
                    // menu then slides out and slideMenuOut swaps in pauseMenu.
                    if (menu.itemIndex == itemPlay) {
                        paused = false;
                        if (!ball.scored) {
                            stuckStart = System.currentTimeMillis();
                            idleStart = System.currentTimeMillis();
                            canMove = true;
                            roundStart = System.currentTimeMillis() - elapsed;
                            elapsed = System.currentTimeMillis() - roundStart;
                        }
                        nextMenu = pauseMenu;
                        transitioning = true;
                    } else if (menu.itemIndex == itemMenu) {
                        nextMenu = pauseMenu;
                        transitioning = true;
                        pendingExit = true;
                    } else if (menu.itemIndex == itemSound) {
                        toggleSound();
                    }
                }
                return;
            } else if (roundOver) {
                if (GameGlobals.tournamentMode) {
                    // The round's goals are added to the tournament totals before the winner is
                    // decided.
                    GameGlobals.wins += teams[0].score;
                    GameGlobals.losses += teams[1].score;

                    // A win raises the draws counter; in tournamentRound 2 it ends the tournament
                    // with a bonus of 5 times difficulty plus wins and draws minus losses, each
                    // scaled by difficulty.
                    if (teams[0].score > teams[1].score) {
                        GameGlobals.debugMode = true;
                        GameGlobals.draws++;
                        if (GameGlobals.tournamentRound == 2) {
                            saveSettings();
                            screens.show("WinLoseState", new Integer(2));
                            if (GameGlobals.soundOn) {
                                MusicPlayer.stop();
                                MusicPlayer.play(GameGlobals.menuMusicId);
                            }
                            GameGlobals.gameOver = true;
                            // With difficulty 2, wins 9, losses 4 and draws 3 the two additions
                            // give 10 and 18 - 8 + 12 = 22, so score grows by 32.
                            GameGlobals.score += 5 * GameGlobals.difficulty;
                            GameGlobals.score += GameGlobals.wins * GameGlobals.difficulty - GameGlobals.losses * GameGlobals.difficulty + GameGlobals.draws * GameGlobals.difficulty * 2;
                        } else {
                            screens.show("Tournament");
                            if (GameGlobals.soundOn) {
                                MusicPlayer.stop();
                                MusicPlayer.play(GameGlobals.menuMusicId);
                            }
                            GameGlobals.musicPaused = true;
                        }
                    } else {
                        // The left team did not win here, so >= means a tie: extra time starts
                        // with the scores kept, and the method returns.
                        if (teams[0].score >= teams[1].score) {
                            extraTime = true;
                            restartRound();
                            return;
                        }
                        // A loss ends the tournament without the 5 times difficulty bonus.
                        GameGlobals.gameOver = true;
                        GameGlobals.debugMode = false;
                        saveSettings();
                        screens.show("Statistic");
                        if (GameGlobals.soundOn) {
                            MusicPlayer.stop();
                            MusicPlayer.play(GameGlobals.menuMusicId);
                        }
                        GameGlobals.score += GameGlobals.wins * GameGlobals.difficulty - GameGlobals.losses * GameGlobals.difficulty + GameGlobals.draws * GameGlobals.difficulty * 2;
                    }
                } else {
                    // Outside tournaments debugMode is set on a win, cleared on a loss and left as
                    // is on a tie, then the main menu is shown.
                    if (teams[0].score > teams[1].score) {
                        GameGlobals.debugMode = true;
                        screens.show("Menu");
                        if (GameGlobals.soundOn) {
                            MusicPlayer.stop();
                            MusicPlayer.play(GameGlobals.menuMusicId);
                        }
                    } else if (teams[0].score < teams[1].score) {
                        GameGlobals.debugMode = false;
                        screens.show("Menu");
                        if (GameGlobals.soundOn) {
                            MusicPlayer.stop();
                            MusicPlayer.play(GameGlobals.menuMusicId);
                        }
                    } else {
                        screens.show("Menu");
                        if (GameGlobals.soundOn) {
                            MusicPlayer.stop();
                            MusicPlayer.play(GameGlobals.menuMusicId);
                        }
                    }
                }
            }
            // Fire dismisses a goal panel while shotCountdown is 8, clears the goal and rebases
            // the clock.
            if (ball.scored && shotCountdown == 8) {
                ball.scored = false;
                ball.stillFrames = 0;
                canMove = true;
                roundStart = System.currentTimeMillis() - elapsed;
                elapsed = System.currentTimeMillis() - roundStart;
            }
            // The first fire press starts play; roundStart is rebased so time before it is not
            // counted, and both watchdog timers are reset.
            if (!gameStarted) {
                gameStarted = !gameStarted;
                roundStart = System.currentTimeMillis() - elapsed;
                elapsed = System.currentTimeMillis() - roundStart;
                stuckStart = 0;
                idleStart = 0;
            }
        }

        if (key == -2 || key == Canvas.KEY_NUM8) {
            keyDown = true;
        }
        if (key == -1 || key == Canvas.KEY_NUM2) {
            keyUp = true;
        }
        if (key == -3 || key == Canvas.KEY_NUM4) {
            keyLeft = true;
        }
        if (key == -4 || key == Canvas.KEY_NUM6) {
            keyRight = true;
        }
        // -7 toggles pause while the round runs and no slide is under way. Pausing stops the goal
        // slide and brings gameMenu in; resuming rebases the clock and restarts both watchdog
        // timers from now before pauseMenu returns.
        if (key == -7 && !roundOver) {
            if (menuShown || transitioning) {
                return;
            }

            paused = !paused;
            if (!paused) {
                if (!ball.scored) {
                    stuckStart = System.currentTimeMillis();
                    idleStart = System.currentTimeMillis();
                    canMove = true;
                    roundStart = System.currentTimeMillis() - elapsed;
                    elapsed = System.currentTimeMillis() - roundStart;
                }
                nextMenu = pauseMenu;
                transitioning = true;
            } else {
                if (!ball.scored) {
                    shotCountdown = 8;
                    canMove = false;
                }
                nextMenu = gameMenu;
                transitioning = true;
            }
        }
        if (key == Canvas.KEY_STAR) {
            assistOn = !assistOn;
        }
    }

    @Override
    public final void paint(Graphics graphics) {
        if (loading) {
            return;
        }
        // Anchor 20 is TOP|LEFT; the away thumbnail uses 24, TOP|RIGHT, at 176 - margin.
        graphics.drawImage(background, 0, 0, 20);
        ball.draw(graphics);
        teams[0].draw(graphics);
        teams[1].draw(graphics);
        graphics.drawImage(homeThumb, margin, 0, 20);
        graphics.drawImage(awayThumb, 176 - margin, 0, 24);

        // Goal panel centred around y 110 and shifted by offsetY; anchor 17 is TOP|HCENTER for the
        // goal icon.
        if (ball.scored) {
            graphics.drawImage(GameGlobals.menuBackground, 0, 110 - GameGlobals.menuBackground.getHeight() / 2 + offsetY, 0);
            graphics.drawImage(goalIcon, centerX, 110 - GameGlobals.menuBackground.getHeight() / 2 + 10 + offsetY, 17);
            TextRenderer.instance().setFont(fontNormal);
            int lineHeight = TextRenderer.instance().heightOf(1);
            TextRenderer.instance().drawString(graphics, centerX - TextRenderer.instance().widthOf(Strings.winsLabel.length()) / 2, scoreY + lineHeight + 25 + offsetY, Strings.winsLabel);
            TextRenderer.instance().drawString(graphics, centerX - TextRenderer.instance().widthOf(Strings.lossesLabel.length()) / 2, scoreY + 2 * lineHeight + 4 + 25 + offsetY, Strings.lossesLabel);
            TextRenderer.instance().setFont(fontHighlight);
            // Label centred inside the left button frame, which sits on the bottom edge.
            int x = (GameGlobals.buttonSprite.frameWidth - TextRenderer.instance().widthOf(Strings.startLabel.length())) / 2;
            int y = 220 - GameGlobals.buttonSprite.frameHeight + (GameGlobals.buttonSprite.frameHeight - TextRenderer.instance().heightOf(1)) / 2;
            GameGlobals.buttonSprite.draw(graphics, 0, 220 - GameGlobals.buttonSprite.frameHeight, 0);
            TextRenderer.instance().drawString(graphics, x, y, Strings.startLabel);
        }

        // Overlay at the top edge, and its flipped copy anchored BOTTOM|HCENTER at y 220.
        if (overlayImage != null) {
            graphics.drawImage(overlayImage, 88, 0, 17);
            graphics.drawImage(scaledOverlay, 88, 220, 33);
        }
        drawTimer(graphics);
        drawScores(graphics);

        if (roundOver) {
            graphics.drawImage(GameGlobals.menuBackground, 0, 110 - GameGlobals.menuBackground.getHeight() / 2 + offsetY, 0);

            int lineHeight = TextRenderer.instance().heightOf(1);
            TextRenderer.instance().setFont(fontNormal);

            // Equal scores show the draw text 30 px lower, with the tournament wording in
            // tournament mode.
            if (teams[0].score == teams[1].score) {
                if (GameGlobals.tournamentMode) {
                    TextRenderer.instance().drawString(graphics, centerX - TextRenderer.instance().widthOf(Strings.tournamentDraw.length()) / 2, scoreY - (lineHeight + 2) + 30 + offsetY, Strings.tournamentDraw);
                } else {
                    TextRenderer.instance().drawString(graphics, centerX - TextRenderer.instance().widthOf(Strings.drawLabel.length()) / 2, scoreY - (lineHeight + 2) + 30 + offsetY, Strings.drawLabel);
                }
            } else if ((!GameGlobals.tournamentMode || teams[0].score >= teams[1].score)
                    && (teams[0].score <= teams[1].score || GameGlobals.tournamentRound != 2)) {
                TextRenderer.instance().drawString(graphics, centerX - TextRenderer.instance().widthOf(Strings.drawLabel.length()) / 2, scoreY - (lineHeight + 2) + offsetY, Strings.drawLabel);
            }

            if (teams[0].score > teams[1].score) {

                // Icon centred on the panel width and moved 5 px right, at y 95 plus offsetY.
                graphics.drawImage(GameGlobals.winIcon, GameGlobals.menuBackground.getWidth() / 2 - GameGlobals.winIcon.getWidth() / 2 + 5, 95 + offsetY, 0);

                // The final tournament win and any tournament loss get a headline line above
                // nextLabel; other results get one line.
                if (GameGlobals.tournamentMode && GameGlobals.tournamentRound == 2) {
                    TextRenderer.instance().drawString(graphics, centerX - TextRenderer.instance().widthOf(Strings.tournamentWin.length()) / 2, scoreY + offsetY - lineHeight - 2, Strings.tournamentWin);
                    TextRenderer.instance().drawString(graphics, centerX - TextRenderer.instance().widthOf(Strings.nextLabel.length()) / 2, scoreY + offsetY, Strings.nextLabel);
                } else {
                    TextRenderer.instance().drawString(graphics, centerX - TextRenderer.instance().widthOf(Strings.winLabel.length()) / 2, scoreY + offsetY, Strings.winLabel);
                }
            } else if (teams[0].score < teams[1].score) {

                graphics.drawImage(GameGlobals.lostIcon, GameGlobals.menuBackground.getWidth() / 2 - GameGlobals.lostIcon.getWidth() / 2 + 5, 95 + offsetY, 0);

                if (GameGlobals.tournamentMode) {
                    TextRenderer.instance().drawString(graphics, centerX - TextRenderer.instance().widthOf(Strings.tournamentLoss.length()) / 2, scoreY + offsetY - lineHeight - 2, Strings.tournamentLoss);
                    TextRenderer.instance().drawString(graphics, centerX - TextRenderer.instance().widthOf(Strings.nextLabel.length()) / 2, scoreY + offsetY, Strings.nextLabel);
                } else {
                    TextRenderer.instance().drawString(graphics, centerX - TextRenderer.instance().widthOf(Strings.lossLabel.length()) / 2, scoreY + offsetY, Strings.lossLabel);
                }
            }

            TextRenderer.instance().drawString(graphics, 88 - TextRenderer.instance().widthOf(Strings.winsLabel.length()) / 2 - 5, scoreY + lineHeight + offsetY - 10, Strings.blank);
            TextRenderer.instance().drawString(graphics, 88 - TextRenderer.instance().widthOf(Strings.lossesLabel.length()) / 2 - 5, scoreY + 2 * lineHeight + offsetY, Strings.blank);
            TextRenderer.instance().setFont(fontHighlight);
            int x = (GameGlobals.buttonSprite.frameWidth - TextRenderer.instance().widthOf(Strings.doneLabel.length())) / 2;
            int y = 220 - GameGlobals.buttonSprite.frameHeight + (GameGlobals.buttonSprite.frameHeight - TextRenderer.instance().heightOf(1)) / 2;
            GameGlobals.buttonSprite.draw(graphics, 0, 220 - GameGlobals.buttonSprite.frameHeight, 0);
            TextRenderer.instance().drawString(graphics, x, y, Strings.doneLabel);
        }

        // Card state 1 is drawn bottom-centred at bubbleX, bubbleY, other states at 20, 20.
        if (penaltyActive && !roundOver) {
            if (animState != 1) {
                cardSprites[animState].draw(graphics, 20, 20);
            } else {
                cardSprites[animState].draw(graphics, bubbleX, bubbleY, 33);
            }
        }

        TextRenderer.instance().setFont(fontNormal);
        if (extraTime) {
            TextRenderer.instance().drawString(graphics, titleX, 0, Strings.tournamentDraw);
        }

        if (!gameStarted) {
            TextRenderer.instance().setFont(fontHighlight);
            int x = (GameGlobals.buttonSprite.frameWidth - TextRenderer.instance().widthOf(Strings.startLabel.length())) / 2;
            int y = 220 - GameGlobals.buttonSprite.frameHeight + (GameGlobals.buttonSprite.frameHeight - TextRenderer.instance().heightOf(1)) / 2;
            GameGlobals.buttonSprite.draw(graphics, 0, 220 - GameGlobals.buttonSprite.frameHeight, 0);
            TextRenderer.instance().drawString(graphics, x, y, Strings.startLabel);
        }
        TextRenderer.instance().setFont(fontHighlight);
        // Pause label centred in the right button; the button is hidden once the round is over, as
        // keyPressed also ignores -7 then.
        int x = 176 - GameGlobals.buttonSprite.frameWidth + (GameGlobals.buttonSprite.frameWidth - TextRenderer.instance().widthOf(Strings.pauseLabel.length())) / 2;
        int y = 220 - GameGlobals.buttonSprite.frameHeight + (GameGlobals.buttonSprite.frameHeight - TextRenderer.instance().heightOf(1)) / 2;

        if (!roundOver) {
            GameGlobals.buttonSprite.draw(graphics, 176 - GameGlobals.buttonSprite.frameWidth, 220 - GameGlobals.buttonSprite.frameHeight, 0);
            TextRenderer.instance().drawString(graphics, x, y, Strings.pauseLabel);
        }
        // The menu panel shows while sliding out during play, while resting paused, or while the
        // quit slide runs; slideOffset moves it with the items.
        if (!paused && transitioning || paused && !transitioning || pendingExit) {
            graphics.drawImage(GameGlobals.menuBackground, GameGlobals.menuOffsetX + slideOffset, GameGlobals.menuTop, 0);
        }
        super.paint(graphics);
        menu.paint(graphics);
    }

    /**
     * Steers a team toward the ball by changing its velocity, choosing one of its bodies from the
     * ball's body index and branching on the parity of the ball's zone; frozen teams are left
     * alone.
     */
    private void aiMove(Team team) {
        byte bodyIndex;
        int partIndex;
        int part;
        if (team.frozen) {
            return;
        }
        // While forceReaction is set, the teams are pushed apart for 5 ticks, teams[0] upward and
        // teams[1] downward, with no steering.
        if (forceReaction) {
            reactionFrames = 5;
        }

        if (reactionFrames > 0) {
            --reactionFrames;
            teams[0].vy -= teams[0].step;
            teams[1].vy += teams[1].step;
            return;
        }

        // partIndex maps the ball's body index onto this team: side 0 uses (bodyIndex + 1) / 2 and
        // side 1 bodyIndex / 2, so bodyIndex 3 gives 2 and 1.
        bodyIndex = ball.bodyIndex();
        partIndex = (bodyIndex + (1 - team.side)) / 2;
        part = ball.zone() % 2;
        Object unused = null;

        // No steering while that body has no sprite at index 0.
        if (team.bodies[partIndex].spriteAt(0) == null) {
            return;
        }
        // Side 0 in an even zone: if the body has reached the ball's level and still has room
        // toward minY, it backs up, or slides along its own dir() when its part points -1 and it
        // is clearly below the ball.
        if (team.side == 0) {
            if (part == 0) {
                if (team.bodies[partIndex].y + GameGlobals.stepLarge >= ball.y - (ball.radius >> 1)
                        && team.bodies[partIndex].y - GameGlobals.stepLarge > team.bodies[partIndex].minY) {
                    if (team.bodies[partIndex].part().dir() == -1
                            && team.bodies[partIndex].y - GameGlobals.stepLarge > ball.y + ball.radius) {
                        team.vx += team.bodies[partIndex].dir() * team.step;
                        team.vy = 0;
                    } else {
                        team.vy -= team.step;
                    }
                } else {
                    Body part2;
                    if ((part2 = team.bodies[partIndex].part()).x + GameGlobals.stepLarge < ball.x + ball.radius
                            && part2.x > team.bodies[partIndex].minX) {
                        team.vx += team.step;
                        team.vy = 0;
                    } else if (part2.x - GameGlobals.stepLarge > ball.x - ball.radius
                            && part2.x < team.bodies[partIndex].maxX) {
                        team.vx -= team.step;
                        team.vy = 0;
                    } else {
                        // Aligned with the ball: the speed grows by step and is aimed at the ball;
                        // a velocity of length 5 with step 1 becomes length 6 along the line from
                        // the part to the ball.
                        vector.x = team.vx;
                        vector.y = team.vy;
                        int oldLength;
                        int newLength = (oldLength = vector.length()) + team.step;
                        vector.x = ball.x - part2.x;
                        vector.y = ball.y - part2.y;
                        vector.normalize();
                        vector.setLength(newLength);
                        team.vx = vector.x;
                        team.vy = vector.y;
                    }
                }
            } else {
                // Side 0 in an odd zone skips the back-up test and only tracks or chases.
                Body part2;
                if ((part2 = team.bodies[partIndex].part()).x + GameGlobals.stepLarge < ball.x + ball.radius
                        && part2.x > team.bodies[partIndex].minX) {
                    team.vx += team.step;
                    team.vy = 0;
                } else if (part2.x - GameGlobals.stepLarge > ball.x - ball.radius
                        && part2.x < team.bodies[partIndex].maxX) {
                    team.vx -= team.step;
                    team.vy = 0;
                } else {
                    vector.x = team.vx;
                    vector.y = team.vy;
                    int oldLength;
                    int newLength = (oldLength = vector.length()) + team.step;
                    vector.x = ball.x - part2.x;
                    vector.y = ball.y - part2.y;
                    vector.normalize();
                    vector.setLength(newLength);
                    team.vx = vector.x;
                    team.vy = vector.y;
                }
            }
        } else if (part == 1) {
            // Side 1 in an odd zone mirrors the side-0 back-up test toward maxY; a part pointing 1
            // slides along dir() instead.
            if (team.bodies[partIndex].y - GameGlobals.stepLarge <= ball.y + (ball.radius >> 1)
                    && team.bodies[partIndex].y + GameGlobals.stepLarge < team.bodies[partIndex].maxY) {
                if (team.bodies[partIndex].part().dir() == 1) {
                    team.vx += team.bodies[partIndex].dir() * team.step;
                    team.vy = 0;
                } else {
                    team.vy += team.step;
                    team.vx = 0;
                }
            } else {
                Body part2;
                if ((part2 = team.bodies[partIndex].part()).x + GameGlobals.stepLarge < ball.x + ball.radius
                        && part2.x > team.bodies[partIndex].minX) {
                    team.vx += team.step;
                    team.vy = 0;
                } else if (part2.x - GameGlobals.stepLarge > ball.x - ball.radius
                        && part2.x < team.bodies[partIndex].maxX) {
                    team.vx -= team.step;
                    team.vy = 0;
                } else {
                    vector.x = team.vx;
                    vector.y = team.vy;
                    int oldLength;
                    int newLength = (oldLength = vector.length()) + team.step;
                    vector.x = ball.x - part2.x;
                    vector.y = ball.y - part2.y;
                    vector.normalize();
                    vector.setLength(newLength);
                    team.vx = vector.x;
                    team.vy = vector.y;
                }
            }
        } else {
            // Side 1 in an even zone: while the ball's top is below the part's sprite top, the
            // part moves across away from the ball's side; otherwise it tracks or chases as above.
            Body part2 = team.bodies[partIndex].part();
            if (ball.y - ball.radius > part2.sprite.top) {
                if (ball.x > part2.x) {
                    team.vx -= team.step;
                } else {
                    team.vx += team.step;
                }
            } else if (part2.x + GameGlobals.stepLarge < ball.x + ball.radius
                    && part2.x > team.bodies[partIndex].minX) {
                team.vx += team.step;
                team.vy = 0;
            } else if (part2.x - GameGlobals.stepLarge > ball.x - ball.radius
                    && part2.x < team.bodies[partIndex].maxX) {
                team.vx -= team.step;
                team.vy = 0;
            } else {
                vector.x = team.vx;
                vector.y = team.vy;
                int oldLength;
                int newLength = (oldLength = vector.length()) + team.step;
                vector.x = ball.x - part2.x;
                vector.y = ball.y - part2.y;
                vector.normalize();
                vector.setLength(newLength);
                team.vx = vector.x;
                team.vy = vector.y;
            }
        }

        // occasional random sidestep so the computer player is not perfect
        if (screens.tick % 20 == 0) {
            // random.nextInt() % 7 lies in -6..6, so each of the two separate draws hits its value
            // in about 1 of 13 cases, tested on every 20th screen tick.
            if (random.nextInt() % 7 == 0) {
                team.vx += team.step;
            } else if (random.nextInt() % 7 == 1) {
                team.vx -= team.step;
            }
        }
    }

    /**
     * Watches a resting ball (stillFrames > 0) within two radii of a corner; the top corners
     * belong to teams[0], the bottom ones to teams[1]. If that team is human, edgeTicks counts
     * ticks and past 10 the team is frozen and its velocity changed by one step on each axis; a
     * non-human owner ends the check without counting.
     */
    private void updateEdgeCollision() {
        if (ball.stillFrames > 0) {
            // The right edge is leftEdge + rightEdge and the bottom is topPad + bottomEdge, both
            // shifted into fixed point before the two-radius margin is applied.
            if (ball.x > (GameGlobals.leftEdge + GameGlobals.rightEdge << FixedPoint.SHIFT) - 2 * ball.radius
                    && ball.y < (GameGlobals.topPad << FixedPoint.SHIFT) + 2 * ball.radius) {
                if (!teams[0].human) {
                    return;
                }
                ++edgeTicks;
                if (edgeTicks > 10) {
                    teams[0].frozen = true;
                    teams[0].vx -= teams[0].step;
                    teams[0].vy += teams[0].step;
                    return;
                }
            } else if (ball.x < (GameGlobals.leftEdge << FixedPoint.SHIFT) + 2 * ball.radius
                    && ball.y < (GameGlobals.topPad << FixedPoint.SHIFT) + 2 * ball.radius) {
                if (!teams[0].human) {
                    return;
                }
                ++edgeTicks;
                if (edgeTicks > 10) {
                    teams[0].frozen = true;
                    teams[0].vx += teams[0].step;
                    teams[0].vy += teams[0].step;
                    return;
                }
            } else if (ball.x < (GameGlobals.leftEdge << FixedPoint.SHIFT) + 2 * ball.radius
                    && ball.y > (GameGlobals.topPad + GameGlobals.bottomEdge << FixedPoint.SHIFT) - 2 * ball.radius) {
                if (!teams[1].human) {
                    return;
                }
                ++edgeTicks;
                if (edgeTicks > 10) {
                    teams[1].frozen = true;
                    teams[1].vx += teams[1].step;
                    teams[1].vy += teams[1].step;
                    return;
                }
            } else if (ball.x > (GameGlobals.leftEdge + GameGlobals.rightEdge << FixedPoint.SHIFT) - 2 * ball.radius
                    && ball.y > (GameGlobals.topPad + GameGlobals.bottomEdge << FixedPoint.SHIFT) - 2 * ball.radius) {
                if (!teams[1].human) {
                    return;
                }
                ++edgeTicks;
                if (edgeTicks > 10) {
                    teams[1].frozen = true;
                    teams[1].vx -= teams[1].step;
                    teams[1].vy += teams[1].step;
                    return;
                }
            } else {
                // A ball away from the corners, or a moving one, resets the counter and unfreezes
                // both teams.
                edgeTicks = 0;
                teams[0].frozen = false;
                teams[1].frozen = false;
                return;
            }
        } else {
            edgeTicks = 0;
            teams[0].frozen = false;
            teams[1].frozen = false;
        }
    }

    /**
     * Side 0 gets step scaleE and side 1 gets minStep and the human flag. Thumbnails load from "/"
     * + id + "tmb.png", so id 3 gives "/3tmb.png"; scores start at 0 and sideX is recomputed from
     * the away thumbnail width.
     */
    private void createTeams(int leftId, int rightId) throws IOException {
        teams[0] = new Team((byte) 0, leftId, screens);
        teams[1] = new Team((byte) 1, rightId, screens);
        teams[1].step = GameGlobals.minStep;
        teams[0].step = GameGlobals.scaleE;
        teams[1].human = true;
        homeThumb = Image.createImage(new StringBuffer().append("/").append(leftId).append("tmb.png").toString());
        awayThumb = Image.createImage(new StringBuffer().append("/").append(rightId).append("tmb.png").toString());
        teams[0].score = 0;
        teams[1].score = 0;
        sideX = margin + awayThumb.getWidth();
    }

    /**
     * Runs the card animation on wall-clock time. After animDuration ms it ends; for states other
     * than 1 and 2 a random body 1 or 2 of a random team kicks with a value 0 to 2, then the
     * default timings return and both watchdog timers restart.
     */
    private void updatePenaltyKick() {
        nowTime = System.currentTimeMillis();
        if (nowTime - animStart >= animDuration) {
            penaltyActive = false;
            if (animState != 1 && animState != 2) {
                teams[Math.abs(random.nextInt() % 2)].bodies[Math.abs(random.nextInt() % 2) + 1].kick(Math.abs(random.nextInt() % 3));
            }
            animDelay = 1000;
            animDuration = 4000;
            idleStart = 0;
            stuckStart = 0;
            return;
        }
        // State 1 advances on each call; other states step once per animDelay, and on frame 3, the
        // last of four, play(2) is called instead; 120 ms over 2000 ms gives about 16 steps.
        if (animState == 1) {
            if (cardSprites[animState].animating) {
                cardSprites[animState].play(2);
            } else {
                cardSprites[animState].next();
            }
        } else if (nowTime - lastAnimTick >= animDelay) {
            if (cardSprites[animState].frame != 3) {
                cardSprites[animState].next();
            } else {
                cardSprites[animState].play(2);
            }
            lastAnimTick = nowTime;
        }
    }

    private void checkIdle() {
        // Two watchdogs: a ball reporting zero stillFrames for over 7 s, or staying in one zone
        // for over 15 s, starts a kick turn; a zero stamp means not timing and is set on the first
        // qualifying call.
        if (ball.stillFrames == 0) {
            if (idleStart == 0) {
                idleStart = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - idleStart > idleLimit) {
                idleStart = 0;
                startKickTurn();
            }
        } else {
            idleStart = 0;
        }

        int zone;
        if ((zone = ball.zone()) == lastBallState) {
            if (stuckStart == 0) {
                stuckStart = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - stuckStart > stuckLimit) {
                stuckStart = 0;
                startKickTurn();
            }
        } else {
            stuckStart = 0;
        }
        lastBallState = zone;
    }

    private void startKickTurn() {
        // The zone indexes teams, so it is 0 or 1. The ball is centred across and placed at the
        // middle body of the other team, both teams are refreshed, and a random body 1 or 2 of
        // team zone kicks with a value 0 to 2; the card then runs in state 2 at 120 ms per frame
        // for 2 s.
        int side = ball.zone();
        ball.x = ((GameGlobals.rightEdge >> 1) + GameGlobals.leftEdge) << FixedPoint.SHIFT;
        if (side == 0) {
            ball.y = teams[1].bodies[1].minY + ball.radius;
        } else {
            ball.y = teams[0].bodies[1].maxY - ball.radius;
        }
        teams[0].refresh();
        teams[1].refresh();
        teams[side].bodies[Math.abs(random.nextInt() % 2) + 1].kick(Math.abs(random.nextInt() % 3));
        animState = 2;
        penaltyActive = true;
        animStart = System.currentTimeMillis();
        lastAnimTick = animStart;
        cardSprites[animState].play(0);
        animDelay = 120;
        animDuration = 2000;
        // One immediate animation step so the first frame is handled in this tick.
        updatePenaltyKick();
    }

    private void buildGameMenu() {
        // Five rows: the first at menuTop + 35, the next four each a text line plus 2; the column
        // spans margin to panel width minus margin. Play, sound and quit come first and their
        // indexes are kept for keyPressed; the two buttons added last are the pair shiftMenuItems
        // moves vertically.
        int lineHeight = TextRenderer.instance().heightOf(1);
        int[] offsets = {GameGlobals.margin, GameGlobals.menuBackground.getWidth() - GameGlobals.margin, -1};
        menu = MenuLayout.create(5, new int[]{GameGlobals.menuTop + 35, lineHeight + 2, lineHeight + 2, lineHeight + 2, lineHeight + 2, -1}, offsets, 176, 220, (byte) 1, (byte) 0);
        menu.listener = this;
        itemPlay = menu.addItem(4, 0, 1, 1, null, Strings.playLabel);

        if (GameGlobals.soundOn) {
            itemSound = menu.addItem(4, 1, 2, 1, null, new StringBuffer().append(Strings.soundLabel).append(" ").append(Strings.soundOn));
        } else {
            itemSound = menu.addItem(4, 1, 2, 1, null, new StringBuffer().append(Strings.soundLabel).append(" ").append(Strings.soundOff));
        }

        itemMenu = menu.addItem(4, 2, 3, 1, null, Strings.quitLabel);
        int arrowLeft = menu.addButton(2, GameGlobals.buttonSprite.frameWidth, GameGlobals.buttonSprite.frameHeight, -1, 5, 0, 33, 18, null, Strings.blank, 0, 0);
        menu.setStyles(arrowLeft, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");

        int arrowRight = menu.addButton(2, GameGlobals.buttonSprite.frameWidth, GameGlobals.buttonSprite.frameHeight, -1, 5, 2, 36, 18, null, Strings.blank, 0, 0);
        menu.setStyles(arrowRight, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
        gameMenu = menu;
    }

    private void buildPauseMenu() {
        int lineHeight = TextRenderer.instance().heightOf(1);
        int[] offsets = {GameGlobals.margin, GameGlobals.menuBackground.getWidth() - GameGlobals.margin, -1};
        // The rows split the panel: half its height minus two lines, two rows of two lines, and
        // again half minus two lines, summing to the panel height; a 120 px panel with 10 px lines
        // gives 40, 20, 20 and 40.
        menu = MenuLayout.create(4, new int[]{GameGlobals.menuTop, GameGlobals.menuBackground.getHeight() / 2 - 2 * lineHeight, 2 * lineHeight, 2 * lineHeight, GameGlobals.menuBackground.getHeight() / 2 - 2 * lineHeight, -1}, offsets, 176, 220, (byte) 1, (byte) 0);
        menu.listener = this;
        // Two blank items, then two buttons, the order shiftMenuItems relies on.
        menu.addItem(4, 0, 2, 1, null, Strings.blank);
        menu.addItem(4, 1, 3, 1, null, Strings.blank);
        int arrowLeft = menu.addButton(2, GameGlobals.buttonSprite.frameWidth, GameGlobals.buttonSprite.frameHeight, -1, 5, 0, 33, 18, null, Strings.blank, 0, 0);
        menu.setStyles(arrowLeft, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");

        int arrowRight = menu.addButton(2, GameGlobals.buttonSprite.frameWidth, GameGlobals.buttonSprite.frameHeight, -1, 5, 2, 36, 18, null, Strings.blank, 0, 0);
        menu.setStyles(arrowRight, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
        pauseMenu = menu;
    }

    private void toggleSound() {
        // Called only from the gameMenu branch of keyPressed, so menu is gameMenu here and
        // itemSound matches. Turning sound on starts the game track; off stops playback.
        GameGlobals.soundOn = !GameGlobals.soundOn;

        if (GameGlobals.soundOn) {
            menu.item(itemSound).label = new StringBuffer().append(Strings.soundLabel).append(" ").append(Strings.soundOn);
            MusicPlayer.play(GameGlobals.gameMusicId);
        } else {
            menu.item(itemSound).label = new StringBuffer().append(Strings.soundLabel).append(" ").append(Strings.soundOff);
            MusicPlayer.stop();
        }
    }

    private static void loadSettings() {
        Vector settingsList;
        try {
            // Probing with createIfNecessary false throws when "sett" is missing; that exception
            // is ignored and Storage.load runs either way, taking its first element as the
            // settings.
            RecordStore.openRecordStore("sett", false).closeRecordStore();
        } catch (RecordStoreException ex) {
        }
        try {
            settingsList = Storage.load("sett", Class.forName("unnamed.Settings"));
        } catch (ClassNotFoundException ex) {
            throw new RuntimeException("Impossible!");
        }
        settings = (Settings) settingsList.elementAt(0);
    }

    private void saveSettings() {
        // Reloads first so the write keeps the stored fields, sets lastMenu to 0, writes "sett"
        // and calls Util.commit.
        loadSettings();
        Settings.lastMenu = 0;
        Storage.save("sett", settings);
        Util.commit();
    }

    @Override
    public final void pollKeys() {
        // Forwards the screen manager's key state bits to the current menu on each poll.
        menu.handleKeys(this.screens.getKeyStates());
    }

    private void slideMenuIn() {
        // playTime is the clock: the first call stamps slideTick, and once more than 50 ms has
        // passed each call moves menu and panel by scrollStep until slideX reaches 0; a step of 16
        // takes 11 moves. slideTick is not re-stamped between moves.
        if (slideTick == 0) {
            slideTick = playTime;
        } else if (playTime - slideTick > slideInterval) {
            if (slideX > 0) {
                slideX -= GameGlobals.scrollStep;
                shiftMenuItems(-GameGlobals.scrollStep, menu);
                moveSlideOffset(-GameGlobals.scrollStep);
            } else {
                menuShown = false;
                slideTick = 0;
            }
        }
    }

    private void slideMenuOut() {
        // Mirror of slideMenuIn up to 176. At the end the next layout takes over and slides in
        // from the same slideX, which matches because the outgoing layout stops where the incoming
        // one was parked.
        if (slideTick == 0) {
            slideTick = playTime;
        } else if (playTime - slideTick > slideInterval) {
            if (slideX < 176) {
                slideX += GameGlobals.scrollStep;
                shiftMenuItems(GameGlobals.scrollStep, menu);
                moveSlideOffset(GameGlobals.scrollStep);
            } else {
                transitioning = false;
                slideTick = 0;
                if (pendingScreen != null) {
                    screens.show(pendingScreen);
                } else if (nextMenu != null) {
                    menu = nextMenu;
                    menuShown = true;
                }
                // Quit completes here: play stops and is saved, GameGlobals.paused is set,
                // startMode 1 is written to "sett" and the main menu is shown with its music.
                if (pendingExit) {
                    pendingExit = false;
                    gameStarted = false;
                    paused = false;
                    saveGame();
                    GameGlobals.paused = true;
                    loadSettings();
                    Settings.startMode = 1;
                    Storage.save("sett", settings);
                    screens.show("Menu");
                    if (GameGlobals.soundOn) {
                        MusicPlayer.stop();
                        MusicPlayer.play(GameGlobals.menuMusicId);
                    }
                }
            }
        }
    }

    @Override
    public final void release() {
        // Drops the round's images, ball and teams before a collection request; the menu layouts
        // and fonts stay, which is why enter rebuilds layouts only when menu is null.
        digitSprite = null;
        pointsBg = null;
        pointsBgFlipped = null;
        timerBg = null;
        ball.release();
        ball = null;
        goalIcon = null;
        scaledOverlay = null;
        teams[0] = null;
        teams[1] = null;
        homeThumb = null;
        awayThumb = null;
        background = null;
        pendingScreen = null;
        nextMenu = null;
        cardSprites[0] = null;
        cardSprites[1] = null;
        cardSprites[2] = null;
        System.gc();
    }

    private static void shiftMenuItems(int shift, MenuLayout menu) {
        // Moves every item except the last two horizontally by -shift and the last two, the
        // buttons, vertically by +shift, keeping the total in offsetX; parking by 176 turns an
        // offsetX of 0 into -176.
        for (int index = 0; index < menu.items.length - 2; ++index) {
            menu.items[index].x1 -= shift;
            menu.items[index].x2 -= shift;
        }
        menu.offsetX -= shift;
        menu.items[menu.items.length - 2].y1 += shift;
        menu.items[menu.items.length - 1].y1 += shift;
        menu.items[menu.items.length - 2].y2 += shift;
        menu.items[menu.items.length - 1].y2 += shift;
    }

    private void moveSlideOffset(int shift) {
        // slideOffset follows offsetX so the panel drawn in paint moves with the items.
        slideOffset -= shift;
    }

    @Override
    public final void onVisibilityChanged(boolean visible) {
        // When visible is true, pauseStart is stamped and music stops; when false, the time since
        // that stamp is added to roundStart, both watchdog timers are cleared and the menu track
        // plays.
        super.onVisibilityChanged(visible);
        if (visible) {
            pauseStart = System.currentTimeMillis();
        } else {
            roundStart += System.currentTimeMillis() - pauseStart;
            idleStart = 0;
            stuckStart = 0;
        }
        if (GameGlobals.soundOn) {
            if (visible) {
                MusicPlayer.stop();
            } else {
                MusicPlayer.play(GameGlobals.menuMusicId);
            }
        }
    }
}
