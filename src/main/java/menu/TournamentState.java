/*
 * Runs the knockout-tournament screen: it draws a random bracket of team IDs, decides each round's
 * results, keeps the bracket in static arrays and stores it in the "tour" and "sett" record
 * stores. The screen is a scrollable grid of avatars and connectors with a two-button menu below.
 * initialize loads or creates the "tour" record. It then starts a new bracket, applies the result
 * of the round just played, or restores the match score. Last it builds both menus and picks the
 * player's cell. update scrolls the grid while direction keys are held, keyPressed sets those
 * flags and switches state, and render draws everything. The static arrays and currentPhaze
 * outlive each instance and are copied to and from tourRecord by saveGame, saveNextGame and
 * loadGame.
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
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import root.GoolGlobals;

public class TournamentState extends AppState {

    private Image background;
    /**
     * First-round draw; slots (0,1), (2,3) and so on meet each other, and a slot becomes -1 once
     * its team is knocked out, which makes render draw the translucent overlay on that cell.
     */
    public static int teams[] = new int[GoolGlobals.TEAM_NUMBER];
    /**
     * Second-round field; the winner of first-round pair i and i+1 goes to index i/2, and losers
     * are again marked -1.
     */
    public static int teamsPhaze2[] = new int[(GoolGlobals.TEAM_NUMBER) / 2];
    public static int teamsPhaze3[] = new int[(GoolGlobals.TEAM_NUMBER) / 4];
    /**
     * Copy of the first-round draw taken before any slot is set to -1, so createTableMenu can
     * still place every original avatar when the grid is rebuilt.
     */
    public static int teamsOut[] = new int[GoolGlobals.TEAM_NUMBER];
    /**
     * Copy of teamsPhaze2 taken just after the first round resolves, before later rounds write -1
     * into it; createTableMenu uses it for the second-round avatars.
     */
    public static int teamsOut2[] = new int[(GoolGlobals.TEAM_NUMBER) / 2];
    public static int teamsOut3[] = new int[(GoolGlobals.TEAM_NUMBER) / 4];
    public int outIndex = 0;
    public Random rand = new Random();
    /**
     * Pool that startTournament draws from without replacement; the draw loop removes every
     * element, so it is empty again afterwards.
     */
    public Vector availbleTeams = new Vector();
    public SimpleSprite teamAvat[];
    public SimpleSprite kreski;
    public SimpleSprite kreski2;
    public SimpleSprite kreski3;
    public Image selectedFrame;
    public Image obfuscator;
    public SimpleSprite tmpObfuscator;
    public Image titleBG;
    /**
     * ARGB pixel buffer, one int per avatar pixel, used to build the translucent overlay.
     */
    public int rgb[];
    public MenuForm tableMenu;
    public MenuForm mainMenu;
    /**
     * Frame index of the scroll arrows; update flips it between 0 and 1 every blinkTime
     * milliseconds.
     */
    public int arrowFrame = 0;
    public long startBlink = 0L;
    public long blinkTime = 300L;
    /**
     * Zero means no direction key is held; otherwise it is the time of the last scroll step, and a
     * new 8-pixel step runs once more than menuMoveSpeed ms have passed.
     */
    public long menuMoveStart = 0L;
    public long menuMoveSpeed = 50L;
    /**
     * Width and height of the scroll range, set in createTableMenu and used as limits in update
     * and for the arrow checks in render.
     */
    private int menuWidth;
    private int menuHeight;
    private long currentTime;
    private boolean upPressed = false;
    private boolean downPressed = false;
    private boolean leftPressed = false;
    private boolean rightPressed = false;
    /**
     * Control IDs returned by tableMenu.createImage, indexed like the matching team arrays, so
     * phaze1ID[i] is the cell showing teams[i].
     */
    private int phaze1ID[] = new int[GoolGlobals.TEAM_NUMBER];
    private int kreski1ID[] = new int[(GoolGlobals.TEAM_NUMBER) / 2];
    private int phaze2ID[] = new int[(GoolGlobals.TEAM_NUMBER) / 2];
    /**
     * Connector cells between the second round and the semifinal; createTableMenu fills indices 0
     * and 1.
     */
    private int kreski2ID[] = new int[((GoolGlobals.TEAM_NUMBER) / 2) - 2];
    private int phaze3ID[] = new int[(GoolGlobals.TEAM_NUMBER) / 4];
    private int phaze4ID;
    /**
     * Round counter shared across instances and saved in tourRecord: 0 while the first round is
     * pending, raised by one in createPhazeResults after each round is resolved.
     */
    private static int currentPhaze = 0;
    private int kreski3ID;
    private int selectTeamTextX;
    private StringBuffer selectBuffer = Localizaton.TITLE_TOURNAMENT;
    /**
     * Control in tableMenu where render draws selectedFrame to mark the player's current cell.
     */
    private int selectedID;
    /**
     * Player's next opponent, recomputed after each draw or round and copied to
     * GoolGlobals.currentOpponentTeam in deinitialize.
     */
    private static int nextOpponent;
    /**
     * Index in mainMenu of the first button, whose visibility initialize sets.
     */
    private int continueID;
    private TextRenderer renderer = TextRenderer.getInstance();
    /**
     * Tournament record mirrored in the "tour" store; it must be set before createSave, saveGame
     * or saveNextGame runs.
     */
    public static RMSTournament tourRecord;
    public static RMSSettings settingsRecord;

    public TournamentState(String stateName, MainGameCanvas mainGameCanvas) {
		super(stateName, mainGameCanvas);
	}

    /**
     * Draws a random permutation of team IDs 0..TEAM_NUMBER-1 into teams, then finds the player's
     * first-round opponent and resets the round counter.
     */
    public void startTournament() {
        int i = 0;
        int chosen = 0;
        GoolGlobals.tournamentStarted = true;
        for (i = 0; i < GoolGlobals.TEAM_NUMBER; i++) {
            availbleTeams.addElement(new Integer(i));
        }
        for (i = 0; i < GoolGlobals.TEAM_NUMBER; i++) {
            // Picks a pool index from 0 to size-1; for example, with 3 teams left, a value of 7
            // gives 7 % 3 = 1, and that element is taken and removed so no team is drawn twice.
            chosen = Math.abs(rand.nextInt()) % availbleTeams.size();
            teams[i] = ((Integer) availbleTeams.elementAt(chosen)).intValue();
            availbleTeams.removeElementAt(chosen);
        }
        // Walks the pairs; if currentPlayerTeam is in neither slot of any pair, nextOpponent keeps
        // its previous value.
        for (i = 0; i < GoolGlobals.TEAM_NUMBER; i += 2) {
            if (teams[i] == GoolGlobals.currentPlayerTeam) {
                nextOpponent = teams[i + 1];
            } else {
                if (teams[i + 1] == GoolGlobals.currentPlayerTeam) {
                    nextOpponent = teams[i];
                }
            }
        }
        currentPhaze = 0;
    }

    /**
     * Creates the "tour" store and writes tourRecord into it; the caller must have set tourRecord
     * first.
     */
    public static void createSave() {
        RMSUtils.createRecordStore("tour");
        RMSUtils.storeRecord("tour", tourRecord);
    }

    // Loads the existing settings record from the database
    public static void saveSettings() {
        try {
            // Opening with create set to false throws RecordStoreException when "sett" does not
            // exist, so this line only tests for the store; in that case settingsRecord keeps
            // whatever value it already had.
            RecordStore.openRecordStore("sett", false).closeRecordStore();
            Vector tourVector;
            try {
                tourVector = RMSUtils.loadRecords("sett", Class.forName("menu.RMSSettings"));
            } catch (ClassNotFoundException exc) {
                throw new RuntimeException("Impossible!");
            } // end of try-catch
            // Only the first record in the store is used as the settings record.
            settingsRecord = (RMSSettings) tourVector.elementAt(0);
        }
        catch (RecordStoreException rse) {
        } // end of try-catch
    }

    /**
     * Stores a fresh tournament: raises the settings save flag, copies the first-round draw and
     * the player's team into tourRecord, and zeroes the match score both in the record and in
     * GoolGlobals.
     */
    public static void saveGame() {
        saveSettings();
        settingsRecord.save = 1;
        RMSUtils.updateRecord("sett", settingsRecord);
        MainMenu.createMenu();
        for (int i = 0; i < 8; i++) {
            // Team IDs are stored as bytes, so they must fit in -128..127; -1 for a knocked-out
            // team survives the cast.
            tourRecord.team[i] = (byte) teams[i];
        }
        for (int i = 0; i < 8; i++) {
            tourRecord.teamsOut[i] = (byte) teamsOut[i];
        }
        tourRecord.winGame = 0;
        tourRecord.goalEnemy = 0;
        tourRecord.goalPlayer = 0;
        tourRecord.currentPhase = (byte) currentPhaze;
        tourRecord.nextOpponent = (byte) nextOpponent;
        tourRecord.currentTeam = (byte) GoolGlobals.currentPlayerTeam;
        GoolGlobals.goalPlayer = 0;
        GoolGlobals.goalEnemy = 0;
        GoolGlobals.score = 0;
        GoolGlobals.winGame = 0;
        RMSUtils.updateRecord("tour", tourRecord);
    }

    /**
     * Stores the whole bracket, all three rounds plus their avatar copies, together with the
     * current round, opponent and match score, so loadGame can rebuild the screen exactly.
     */
    public static void saveNextGame() {
        for (int i = 0; i < 8; i++) {
            tourRecord.team[i] = (byte) teams[i];
            tourRecord.teamsOut[i] = (byte) teamsOut[i];
        }
        for (int i = 0; i < 4; i++) {
            tourRecord.teamsPhaze2[i] = (byte) teamsPhaze2[i];
            tourRecord.teamsOut2[i] = (byte) teamsOut2[i];
        }
        for (int i = 0; i < 2; i++) {
            tourRecord.teamsPhaze3[i] = (byte) teamsPhaze3[i];
            tourRecord.teamsOut3[i] = (byte) teamsOut3[i];
        }
        tourRecord.currentPhase = (byte) currentPhaze;
        tourRecord.nextOpponent = (byte) nextOpponent;
        tourRecord.winGame = (byte) GoolGlobals.winGame;
        tourRecord.goalEnemy = (byte) GoolGlobals.goalEnemy;
        tourRecord.goalPlayer = (byte) GoolGlobals.goalPlayer;
        RMSUtils.updateRecord("tour", tourRecord);
    }

    /**
     * Reverses saveNextGame; the bytes widen with sign extension, so a stored -1 comes back as -1.
     * The score is not restored here but in initialize's last branch.
     */
    public static void loadGame() {
        for (int i = 0; i < 8; i++) {
            teams[i] = tourRecord.team[i];
            teamsOut[i] = tourRecord.teamsOut[i];
        }
        nextOpponent = tourRecord.nextOpponent;
        currentPhaze = tourRecord.currentPhase;
        for (int i = 0; i < 4; i++) {
            teamsPhaze2[i] = tourRecord.teamsPhaze2[i];
            teamsOut2[i] = tourRecord.teamsOut2[i];
        }
        for (int i = 0; i < 2; i++) {
            teamsPhaze3[i] = tourRecord.teamsPhaze3[i];
            teamsOut3[i] = tourRecord.teamsOut3[i];
        }
    }

    /**
     * Sets the screen up on every entry and again after the star key. The order matters: images
     * before menus, the record before the bracket arrays, and the bracket before the menus that
     * read it.
     */
    public boolean initialize(Object o) {
        GoolGlobals.clearMenuImages();
        loadImages();
        // Open and load existing records
       try {
            // Opens and closes the store only to test whether it exists; a missing store throws
            // and leads to the catch branch below.
            RecordStore.openRecordStore("tour", false).closeRecordStore();
            Vector tourVector;
            try {
                tourVector = RMSUtils.loadRecords("tour", Class.forName("menu.RMSTournament"));
            } catch (ClassNotFoundException exc) {
                throw new RuntimeException("Impossible!");
            } // end of try-catch
            tourRecord = (RMSTournament) tourVector.elementAt(0);
            loadGame();
        }
        catch (RecordStoreException rse) {
            // No saved tournament yet, so an empty record is created and stored; the arrays keep
            // their current contents.
            tourRecord = new RMSTournament((byte) 0, (byte) 0, (byte) 0, (byte) 0);
            createSave();
        } // end of try-catch

        // Three cases: no tournament running (draw a new one), a match just finished (resolve the
        // round), or re-entering the same round (restore the score).
        if (!GoolGlobals.tournamentStarted) {
            startTournament();
            // Snapshot taken before createPhazeResults can write -1 into teams, so the grid keeps
            // every avatar.
            for (int i = 0; i < 8; i++) {
                teamsOut[i] = teams[i];
            }
            GoolGlobals.endTournament = false;
            saveGame();
            createTableMenu();
        } else if (GoolGlobals.nextPhaze) {
            // createPhazeResults writes into tableMenu.controls, so the grid must exist before it
            // runs.
            if (tableMenu == null) {
                createTableMenu();
            }
            createPhazeResults();
            // createPhazeResults has already raised currentPhaze, so 1 here means the first round
            // was just resolved and teamsPhaze2 now holds its winners.
            if (currentPhaze == 1) {
                for (int i = 0; i < 4; i++) {
                    teamsOut2[i] = teamsPhaze2[i];
                    System.out.println(teamsOut2[i]);
                }
            } else if (currentPhaze == 2) {
                for (int i = 0; i < 2; i++) {
                    teamsOut3[i] = teamsPhaze3[i];
                }
            }
            // After the final (phase 3), the settings save flag is cleared.
            if (currentPhaze == 3) {
                saveSettings();
                settingsRecord.save = 0;
                RMSUtils.updateRecord("sett", settingsRecord);
            }
            saveNextGame();
            GoolGlobals.nextPhaze = false;
        } else {
            // Re-entering without a finished match restores the running score from the saved
            // record.
            GoolGlobals.winGame = tourRecord.winGame;
            GoolGlobals.goalEnemy = tourRecord.goalEnemy;
            GoolGlobals.goalPlayer = tourRecord.goalPlayer;
        }
        // The player's team comes from the record even for a new tournament, because saveGame has
        // just written it there.
        GoolGlobals.currentPlayerTeam = tourRecord.currentTeam;
        if (tableMenu == null) {
                createTableMenu();
        }
        createMainMenu();

        // Marks the player's cell in the current round; if the team is not found in that round,
        // selectedID keeps its earlier value.
        if (currentPhaze == 0) {
            for (int i = 0; i < teams.length; i++) {
                if (GoolGlobals.currentPlayerTeam == teams[i]) {
                    selectedID = phaze1ID[i];
                }
            }
        } else if (currentPhaze == 1) {
            for (int i = 0; i < teamsPhaze2.length; i++) {
                if (GoolGlobals.currentPlayerTeam == teamsPhaze2[i]) {
                    selectedID = phaze2ID[i];
                }
            }
        } else if (currentPhaze == 2) {
            for (int i = 0; i < teamsPhaze3.length; i++) {
                if (GoolGlobals.currentPlayerTeam == teamsPhaze3[i]) {
                    selectedID = phaze3ID[i];
                }
            }
        } else if (GoolGlobals.playerWon) {
            selectedID = phaze4ID;
        }
        // The first button is shown only when the player has won, the first round is pending, or
        // GoolGlobals.tournamentStarted is set; keyPressed uses the same test before starting a
        // match.
        if (GoolGlobals.playerWon || currentPhaze == 0 || GoolGlobals.tournamentStarted) {
            mainMenu.controls[continueID].isVisible = true;
        } else {
            mainMenu.controls[continueID].isVisible = false;
        }
        return true;
    }

    /**
     * Ignores deltaTime and times everything with the system clock: it blinks the arrows and
     * scrolls the grid in fixed steps while a direction key is held.
     */
    public void update(int deltaTime) {
        currentTime = System.currentTimeMillis();
        // The first call only records a start time; with blinkTime at 300 the arrow frame then
        // flips about every 300 ms.
        if (startBlink == 0) {
            startBlink = currentTime;
        } else {
            if (currentTime - startBlink > blinkTime) {
                if (arrowFrame == 0) {
                    arrowFrame++;
                } else {
                    arrowFrame--;
                }
                startBlink = currentTime;
            }
        }
        // Releasing all four keys resets the timer, so the next press waits a full menuMoveSpeed
        // before the first step.
        if (!leftPressed && !rightPressed && !upPressed && !downPressed) {
            menuMoveStart = 0;
        } else {
            if (menuMoveStart == 0) {
                menuMoveStart = currentTime;
            } else if (currentTime - menuMoveStart > menuMoveSpeed) {
                // A negative offset raises absoluteX through changeMenuOffset, so left scrolling
                // stops once absoluteX reaches 0.
                if (leftPressed && tableMenu.absoluteX < 0) {
                    changeMenuOffset(-8, 0, tableMenu);
                }
                if (rightPressed) {
                    // Right scrolling lowers absoluteX in 8-pixel steps while it is above
                    // -(menuWidth - 240); for example, with menuWidth 400 it stops at -160, one
                    // screen width short of the grid's full width.
                    if (tableMenu.absoluteX > -(menuWidth - 240)) {
                        changeMenuOffset(8, 0, tableMenu);
                    }
                }
                if (upPressed && tableMenu.absoluteY < 0) {
                    changeMenuOffset(0, -8, tableMenu);
                }
                if (downPressed) {
                    // Vertical range is 0 down to -menuHeight; since the check comes before the
                    // step, a range that is not a multiple of 8 can be passed by up to 7 pixels.
                    if (tableMenu.absoluteY > -menuHeight) {
                        changeMenuOffset(0, 8, tableMenu);
                    }
                }
                menuMoveStart = currentTime;
            }
        }
    }

    /**
     * Sets the held-direction flags that update reads, and handles the state-changing keys. Each
     * key is tested on its own, so several branches can run for one key code if the constants
     * coincide.
     */
    public void keyPressed(int keyCode) {
         // down arrow or 8
         if (keyCode == MainGameCanvas.KEY_DOWN_ARROW) {
             downPressed = true;
         }
         if (keyCode == MainGameCanvas.KEY_NUM8) {
             downPressed = true;
         }
         // up arrow or 2
         if (keyCode == MainGameCanvas.KEY_UP_ARROW) {
             upPressed = true;
         }
         if (keyCode == MainGameCanvas.KEY_NUM2) {
             upPressed = true;
         }
         // left arrow or 4
         if (keyCode == MainGameCanvas.KEY_NUM4) {
             leftPressed = true;
         }
         if (keyCode == MainGameCanvas.KEY_LEFT_ARROW) {
             leftPressed = true;
         }
         // right arrow or 6
         if (keyCode == MainGameCanvas.KEY_RIGHT_ARROW) {
             rightPressed = true;
         }
         if (keyCode == MainGameCanvas.KEY_NUM6) {
             rightPressed = true;
         }

         // '*' marks the player as the winner of the current match
         if (keyCode == MainGameCanvas.KEY_STAR) {
             // Marks the player as winner and runs initialize again, which reloads images and
             // rebuilds both menus.
             GoolGlobals.playerWon = true;
             initialize(null);
         }
         // right soft key returns to the main menu
         if (keyCode == MainGameCanvas.SOFTKEY_RIGHT) {
            // Clears the continue flag in memory and in the "sett" record before switching to the
            // "Menu" state.
            GoolGlobals.continueTheGame = false;
            saveSettings();
            settingsRecord.continueGame = 0;
            RMSUtils.updateRecord("sett", settingsRecord);
            mainGameCanvas.requestAppStateChange("Menu");
         }

         // left soft key, fire or 5 starts the next match
         if (keyCode == MainGameCanvas.SOFTKEY_LEFT || keyCode == MainGameCanvas.KEY_FIRE || keyCode == MainGameCanvas.KEY_NUM5) {
                    // Same condition that makes the Play button visible; a finished tournament
                    // also blocks the switch to "Game".
                    if (GoolGlobals.playerWon || currentPhaze == 0 || GoolGlobals.tournamentStarted) {
                        if (!GoolGlobals.endTournament) {
                            mainGameCanvas.requestAppStateChange("Game");
                        }
                    }
                }
    }

     /**
      * Clears the flags set in keyPressed; once all four are false, update stops scrolling and
      * resets its timer.
      */
     public void keyReleased(int keyCode) {
          if (keyCode == MainGameCanvas.KEY_DOWN_ARROW) {
             downPressed = false;
         }
         if (keyCode == MainGameCanvas.KEY_NUM8) {
             downPressed = false;
         }
         if (keyCode == MainGameCanvas.KEY_UP_ARROW) {
             upPressed = false;
         }
         if (keyCode == MainGameCanvas.KEY_NUM2) {
             upPressed = false;
         }
         if (keyCode == MainGameCanvas.KEY_NUM4) {
             leftPressed = false;
         }
         if (keyCode == MainGameCanvas.KEY_LEFT_ARROW) {
             leftPressed = false;
         }
         if (keyCode == MainGameCanvas.KEY_RIGHT_ARROW) {
             rightPressed = false;
         }
         if (keyCode == MainGameCanvas.KEY_NUM6) {
             rightPressed = false;
         }
    }

    /**
     * Draw order sets the stacking: background, grid, overlays on knocked-out cells, selection
     * frame, scroll arrows, buttons, then the title strip and text on top. Positions assume a 240
     * by 320 screen.
     */
    public void render(Graphics g) {
        g.drawImage(background, 0, 0, 0);
        tableMenu.drawMenu(g);
        int i = 0;
        // Overlays for a round appear only after that round has been resolved; before that its
        // slots never hold -1.
        if (currentPhaze > 0) {
            for (i = 0; i < phaze1ID.length; i++) {
                if (teams[i] == -1) {
                    g.drawImage(obfuscator, tableMenu.controls[phaze1ID[i]].pozX, tableMenu.controls[phaze1ID[i]].pozY, Graphics.VCENTER | Graphics.HCENTER);
                }
            }
        }
        if (currentPhaze > 1) {
            for (i = 0; i < phaze2ID.length; i++) {
                if (teamsPhaze2[i] == -1) {
                    g.drawImage(obfuscator, tableMenu.controls[phaze2ID[i]].pozX, tableMenu.controls[phaze2ID[i]].pozY, Graphics.VCENTER | Graphics.HCENTER);
                }
            }
        }
        if (currentPhaze > 2) {
            for (i = 0; i < phaze3ID.length; i++) {
                if (teamsPhaze3[i] == -1) {
                    g.drawImage(obfuscator, tableMenu.controls[phaze3ID[i]].pozX, tableMenu.controls[phaze3ID[i]].pozY, Graphics.VCENTER | Graphics.HCENTER);
                }
            }
        }

        g.drawImage(selectedFrame, tableMenu.controls[selectedID].pozX, tableMenu.controls[selectedID].pozY, Graphics.VCENTER | Graphics.HCENTER);

        if (tableMenu.absoluteY < 0) {
            // The up arrow sits just below the title strip and is shown only when the grid has
            // been scrolled down; the left arrow is the same sprite rotated 270 degrees.
            GoolGlobals.smUpArrow.paintWithAnchor(g, 120, titleBG.getHeight() + 2, arrowFrame, Graphics.TOP | Graphics.HCENTER);
        }
        if (tableMenu.absoluteX < 0) {
            GoolGlobals.smUpArrow.paintWithAnchor(g, 0, 160, arrowFrame, Sprite.TRANS_ROT270, Graphics.VCENTER | Graphics.LEFT);
        }
        // Down and right arrows appear while more grid remains in that direction, using the same
        // limits as update.
        if (tableMenu.absoluteY > -menuHeight) {
            GoolGlobals.smDownArrow.paintWithAnchor(g, 120, 320, arrowFrame, Graphics.BOTTOM | Graphics.HCENTER);
        }
        if (tableMenu.absoluteX > -(menuWidth - 240)) {
            GoolGlobals.smDownArrow.paintWithAnchor(g, 240, 160, arrowFrame, Sprite.TRANS_ROT270, Graphics.VCENTER | Graphics.RIGHT);
        }
        mainMenu.drawMenu(g);

        // Number of tiles needed to span 240 pixels; for example, a 50-pixel tile gives 240 / 50 +
        // 1 = 5 tiles covering 250 pixels.
        int titleCount = (240 / (titleBG.getWidth()) + 1);
        for (int col = 0; col < titleCount; col++) {
            g.drawImage(titleBG, col * (titleBG.getWidth()), 0, Graphics.LEFT | Graphics.TOP);
        }

        renderer.renderText(g, selectTeamTextX, 0, Localizaton.TITLE_TOURNAMENT);
    }

    /**
     * Drops image references so they can be collected, and passes the round and opponent to
     * GoolGlobals for the match that follows.
     */
    public void deinitialize() {

        background = null;
        teamAvat = null;
        selectedFrame = null;
        kreski = null;
        kreski2 = null;
        kreski3 = null;
        rgb = null;
        obfuscator = null;
        titleBG = null;
        tmpObfuscator = null;
        GoolGlobals.currentTournamentPhaze = currentPhaze;
        GoolGlobals.currentOpponentTeam = nextOpponent;
        if (!GoolGlobals.playerWon && currentPhaze > 0) {
        }
        // Reset on every exit, so a win counts only for the next initialize after the match.
        GoolGlobals.playerWon = false;

        System.gc();
    }

    /**
     * Loads the background, one single-frame sprite per team avatar, three-frame connector sprites
     * and the title tile. Then it builds the overlay from the size of avatar 0.
     */
    private void loadImages() {
        try {
            background = Image.createImage("/background2.jpg");
            teamAvat = new SimpleSprite[GoolGlobals.TEAM_NUMBER];
            for (int i = 0; i < GoolGlobals.TEAM_NUMBER; i++) {
                Image temp = Image.createImage("/teams/0" + i + "_avatar.png");
                teamAvat[i] = new SimpleSprite(temp, 1);
            }
            selectedFrame = Image.createImage("/teams/selected.png");
            Image temp = Image.createImage("/kreski.png");
            kreski = new SimpleSprite(temp, 3);
            temp = Image.createImage("/kreski2.png");
            kreski2 = new SimpleSprite(temp, 3);
            temp = Image.createImage("/kreski3.png");
            kreski3 = new SimpleSprite(temp, 3);
            obfuscator = Image.createImage("/panel.png");
            titleBG = Image.createImage("/teams/title_bg.png");
            // Centres the title on a 240-pixel-wide screen: half the text width is taken from x =
            // 120.
            selectTeamTextX = 120 - (renderer.getStringWidth(Localizaton.TITLE_TOURNAMENT.length()) / 2);

        } catch (Exception e) {
            System.out.println("blad podczas wczytywania tej calej masy obrazkow");
            e.printStackTrace();
        }
        // half-transparent black overlay for eliminated teams
        rgb = new int[teamAvat[0].frameWidth * teamAvat[0].frameHeight];
        for (int pixel = 0; pixel < rgb.length; pixel++) {
            rgb[pixel] = 0x80000000;
        }
        // The panel image is wrapped for placeholder cells before the field is replaced; swapping
        // these two lines would wrap the overlay instead.
        tmpObfuscator = new SimpleSprite(obfuscator, 1);
        // processAlpha is true, so the 0x80 alpha byte in each pixel is kept and the overlay is
        // half transparent.
        obfuscator = Image.createRGBImage(rgb, teamAvat[0].frameWidth, teamAvat[0].frameHeight, true);
    }

    /**
     * Lays the bracket out left to right. cols alternates avatar and connector widths, and rows
     * alternates avatar height with a 20 px selectedFrame. In createImage the third argument is the row and
     * the fourth the column. First-round avatars sit in column 1, rows 1 to 15. Each later column
     * sits at the row midway between the pair it joins.
     */
    private void createTableMenu() {
        int upBorder = 20;
        // The grid is one screen width plus one connector column and one avatar column wide, which
        // gives a horizontal scroll range of those two columns.
        menuWidth = 240 + kreski.frameWidth + teamAvat[0].frameWidth;
        int cols[] = {
            -1,
            teamAvat[0].frameWidth,
            kreski.frameWidth,
            teamAvat[0].frameWidth,
            kreski.frameWidth,
            teamAvat[0].frameWidth,
            kreski.frameWidth,
            teamAvat[0].frameWidth,
            -1
        };
        int rows[] = {
            titleBG.getHeight() * 2,
            teamAvat[0].frameHeight,
            upBorder,
            teamAvat[0].frameHeight,
            upBorder,
            teamAvat[0].frameHeight,
            upBorder,
            teamAvat[0].frameHeight,
            upBorder,
            teamAvat[0].frameHeight,
            upBorder,
            teamAvat[0].frameHeight,
            upBorder,
            teamAvat[0].frameHeight,
            upBorder,
            teamAvat[0].frameHeight,
            -1
        };
        // Vertical scroll range is the grid height minus the 320-pixel screen; for example,
        // 30-pixel avatars and a 20-pixel title give 270 + 40 + 140 - 320 = 130.
        menuHeight = teamAvat[0].frameHeight * 9 + titleBG.getHeight() * 2 + upBorder * 7 - 320;
        // 22 controls in all: 8 first-round cells, 4 connectors, 4 second-round cells, 2
        // connectors, 2 semifinal cells, 1 connector and 1 final cell.
        tableMenu = MenuForm.createMenuForm(
                22,
                rows,
                cols,
                menuWidth,
                640,
                MenuForm.PIXEL_SPACING,
                MenuForm.KEYS_UPDOWN
                );
        phaze1ID[0] = tableMenu.createImage(teamAvat[0].frameWidth, teamAvat[0].frameHeight, 1, 1, 18, teamAvat[teamsOut[0]]);
        phaze1ID[1] = tableMenu.createImage(teamAvat[0].frameWidth, teamAvat[0].frameHeight, 3, 1, 18, teamAvat[teamsOut[1]]);
        phaze1ID[2] = tableMenu.createImage(teamAvat[0].frameWidth, teamAvat[0].frameHeight, 5, 1, 18, teamAvat[teamsOut[2]]);
        phaze1ID[3] = tableMenu.createImage(teamAvat[0].frameWidth, teamAvat[0].frameHeight, 7, 1, 18, teamAvat[teamsOut[3]]);
        phaze1ID[4] = tableMenu.createImage(teamAvat[0].frameWidth, teamAvat[0].frameHeight, 9, 1, 18, teamAvat[teamsOut[4]]);
        phaze1ID[5] = tableMenu.createImage(teamAvat[0].frameWidth, teamAvat[0].frameHeight, 11, 1, 18, teamAvat[teamsOut[5]]);
        phaze1ID[6] = tableMenu.createImage(teamAvat[0].frameWidth, teamAvat[0].frameHeight, 13, 1, 18, teamAvat[teamsOut[6]]);
        phaze1ID[7] = tableMenu.createImage(teamAvat[0].frameWidth, teamAvat[0].frameHeight, 15, 1, 18, teamAvat[teamsOut[7]]);
        // Each connector sits on the row midway between the two cells it joins (rows 1 and 3 give
        // row 2); createPhazeResults later sets its frame state.
        kreski1ID[0] = tableMenu.createImage(kreski.frameWidth, kreski.frameHeight, 2, 2, 18, kreski);
        kreski1ID[1] = tableMenu.createImage(kreski.frameWidth, kreski.frameHeight, 6, 2, 18, kreski);
        kreski1ID[2] = tableMenu.createImage(kreski.frameWidth, kreski.frameHeight, 10, 2, 18, kreski);
        kreski1ID[3] = tableMenu.createImage(kreski.frameWidth, kreski.frameHeight, 14, 2, 18, kreski);
        // Before the first round is resolved, second-round cells show the panel placeholder;
        // afterwards they show the saved winners from teamsOut2.
        if (currentPhaze < 1) {
            phaze2ID[0] = tableMenu.createImage(teamAvat[0].frameWidth, teamAvat[0].frameHeight, 2, 3, 18, tmpObfuscator);
            phaze2ID[1] = tableMenu.createImage(teamAvat[0].frameWidth, teamAvat[0].frameHeight, 6, 3, 18, tmpObfuscator);
            phaze2ID[2] = tableMenu.createImage(teamAvat[0].frameWidth, teamAvat[0].frameHeight, 10, 3, 18, tmpObfuscator);
            phaze2ID[3] = tableMenu.createImage(teamAvat[0].frameWidth, teamAvat[0].frameHeight, 14, 3, 18, tmpObfuscator);
        } else {
            phaze2ID[0] = tableMenu.createImage(teamAvat[0].frameWidth, teamAvat[0].frameHeight, 2, 3, 18, teamAvat[teamsOut2[0]]);
            phaze2ID[1] = tableMenu.createImage(teamAvat[0].frameWidth, teamAvat[0].frameHeight, 6, 3, 18, teamAvat[teamsOut2[1]]);
            phaze2ID[2] = tableMenu.createImage(teamAvat[0].frameWidth, teamAvat[0].frameHeight, 10, 3, 18, teamAvat[teamsOut2[2]]);
            phaze2ID[3] = tableMenu.createImage(teamAvat[0].frameWidth, teamAvat[0].frameHeight, 14, 3, 18, teamAvat[teamsOut2[3]]);
        }
        kreski2ID[0] = tableMenu.createImage(kreski.frameWidth, kreski.frameHeight, 4, 4, 18, kreski2);
        kreski2ID[1] = tableMenu.createImage(kreski.frameWidth, kreski.frameHeight, 12, 4, 18, kreski2);
        if (currentPhaze < 2) {
            phaze3ID[0] = tableMenu.createImage(teamAvat[0].frameWidth, teamAvat[0].frameHeight, 4, 5, 18, tmpObfuscator);
            phaze3ID[1] = tableMenu.createImage(teamAvat[0].frameWidth, teamAvat[0].frameHeight, 12, 5, 18, tmpObfuscator);
        } else {
            phaze3ID[0] = tableMenu.createImage(teamAvat[0].frameWidth, teamAvat[0].frameHeight, 4, 5, 18, teamAvat[teamsOut3[0]]);
            phaze3ID[1] = tableMenu.createImage(teamAvat[0].frameWidth, teamAvat[0].frameHeight, 12, 5, 18, teamAvat[teamsOut3[1]]);
        }
        kreski3ID = tableMenu.createImage(kreski.frameWidth, kreski.frameHeight, 8, 6, 18, kreski3);
        // The final cell starts with the placeholder; createPhazeResults replaces its image when
        // the final is resolved.
        phaze4ID = tableMenu.createImage(teamAvat[0].frameWidth, teamAvat[0].frameHeight, 8, 7, 18, tmpObfuscator);
        System.out.println("end");
    }

    /**
     * Builds the two-button bar: a Play button, or an empty label once the tournament has ended,
     * followed by a Back button. continueID keeps the first button's index.
     */
    private void createMainMenu() {
        int cols[] = {
            -1};
        int rows[] = {
            -1
        };
        mainMenu = MenuForm.createMenuForm(2, rows, cols, 240, 320, MenuForm.PIXEL_SPACING, MenuForm.KEYS_LEFTRIGHT);

        if (!GoolGlobals.endTournament) {
            continueID = mainMenu.createControl(MenuControl.LABEL, GoolGlobals.button.frameWidth, GoolGlobals.button.frameHeight, -1, 0, 0, 33, 18, GoolGlobals.button, Localizaton.PLAY, 0, 0);
            mainMenu.setRendererFonts(continueID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
        } else {
            continueID = mainMenu.createControl(MenuControl.LABEL, GoolGlobals.button.frameWidth, GoolGlobals.button.frameHeight, -1, 0, 0, 33, 18, null, Localizaton.EMPTY, 0, 0);
        }
        int tempID = mainMenu.createControl(MenuControl.LABEL, GoolGlobals.button.frameWidth, GoolGlobals.button.frameHeight, -1, 0, 0, 36, 18, GoolGlobals.button, Localizaton.BACK, 0, 0);
        mainMenu.setRendererFonts(tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
    }

    /**
     * Writes -1 over every entry equal to team and leaves the array unchanged if the team is
     * absent. It is used to mark a loser's cells in earlier rounds so render overlays them too.
     */
    public void clearTeam(int[] table, int team) {
        for (int i = 0; i < table.length; i++) {
            if (table[i] == team) {
                table[i] = -1;
            }
        }
    }

    /**
     * Resolves the round named by currentPhaze and moves winners one round on. The player's match
     * follows GoolGlobals.playerWon, and the other matches are decided at random. Each match sets
     * the connector state (1 when the upper slot wins, 2 when the lower one does) and the next
     * cell's avatar, then raises currentPhaze.
     */
    public void createPhazeResults() {
        int i = 0;
        if (currentPhaze == 0) {
            for (i = 0; i < teams.length; i += 2) {
                if (GoolGlobals.currentPlayerTeam == teams[i] || GoolGlobals.currentPlayerTeam == teams[i + 1]) {
                    if (GoolGlobals.playerWon) {
                        teamsPhaze2[i / 2] = GoolGlobals.currentPlayerTeam;
                        if (GoolGlobals.currentPlayerTeam == teams[i]) {
                            teams[i + 1] = -1;
                            // Example: player in slot 2 wins against slot 3, so teamsPhaze2[1]
                            // becomes the player, teams[3] becomes -1 and kreski1ID[1] takes state
                            // 1.
                            tableMenu.controls[kreski1ID[i / 2]].state = 1;
                            tableMenu.controls[phaze2ID[i / 2]].image = teamAvat[teams[i]];
                        } else {
                            teams[i] = -1;
                            tableMenu.controls[kreski1ID[i / 2]].state = 2;
                            tableMenu.controls[phaze2ID[i / 2]].image = teamAvat[teams[i + 1]];
                        }
                    } else {
                        // On a loss the winner is taken from GoolGlobals.currentOpponentTeam
                        // rather than from the pair itself.
                        teamsPhaze2[i / 2] = GoolGlobals.currentOpponentTeam;
                        if (GoolGlobals.currentPlayerTeam == teams[i]) {
                            teams[i] = -1;
                            tableMenu.controls[kreski1ID[i / 2]].state = 2;
                            tableMenu.controls[phaze2ID[i / 2]].image = teamAvat[teams[i + 1]];
                        } else {
                            teams[i + 1] = -1;
                            tableMenu.controls[kreski1ID[i / 2]].state = 1;
                            tableMenu.controls[phaze2ID[i / 2]].image = teamAvat[teams[i]];
                        }
                    }
                } else {
                    // rand.nextInt() % 2 is -1, 0 or 1, so only even values take this branch; odd
                    // values of either sign let the upper slot win.
                    if (rand.nextInt() % 2 == 0) {
                        teamsPhaze2[i / 2] = teams[i + 1];
                        teams[i] = -1;
                        tableMenu.controls[kreski1ID[i / 2]].state = 2;
                        tableMenu.controls[phaze2ID[i / 2]].image = teamAvat[teams[i + 1]];
                    } else {
                        teamsPhaze2[i / 2] = teams[i];
                        teams[i + 1] = -1;
                        tableMenu.controls[kreski1ID[i / 2]].state = 1;
                        tableMenu.controls[phaze2ID[i / 2]].image = teamAvat[teams[i]];
                    }
                }
            }
            // Finds the player's second-round opponent; if the player was knocked out,
            // nextOpponent keeps its old value.
            for (i = 0; i < teamsPhaze2.length; i += 2) {
                if (teamsPhaze2[i] == GoolGlobals.currentPlayerTeam) {
                    nextOpponent = teamsPhaze2[i + 1];
                } else {
                    if (teamsPhaze2[i + 1] == GoolGlobals.currentPlayerTeam) {
                        nextOpponent = teamsPhaze2[i];
                    }
                }
            }
        } else if (currentPhaze == 1) {
            for (i = 0; i < teamsPhaze2.length; i += 2) {
                if (GoolGlobals.currentPlayerTeam == teamsPhaze2[i] || GoolGlobals.currentPlayerTeam == teamsPhaze2[i + 1]) {
                    if (GoolGlobals.playerWon) {
                        teamsPhaze3[i / 2] = GoolGlobals.currentPlayerTeam;
                        if (GoolGlobals.currentPlayerTeam == teamsPhaze2[i]) {
                            // clearTeam must run before the slot is overwritten with -1, otherwise
                            // it would search teams for -1 instead of the loser's ID.
                            clearTeam(teams, teamsPhaze2[i + 1]);
                            teamsPhaze2[i + 1] = -1;
                            tableMenu.controls[kreski2ID[i / 2]].state = 1;
                            tableMenu.controls[phaze3ID[i / 2]].image = teamAvat[teamsPhaze2[i]];
                        } else {
                            clearTeam(teams, teamsPhaze2[i]);
                            teamsPhaze2[i] = -1;
                            tableMenu.controls[kreski2ID[i / 2]].state = 2;
                            tableMenu.controls[phaze3ID[i / 2]].image = teamAvat[teamsPhaze2[i + 1]];
                        }
                    } else {
                        teamsPhaze3[i / 2] = GoolGlobals.currentOpponentTeam;
                        if (GoolGlobals.currentPlayerTeam == teamsPhaze2[i]) {
                            clearTeam(teams, teamsPhaze2[i]);
                            teamsPhaze2[i] = -1;
                            tableMenu.controls[kreski2ID[i / 2]].state = 2;
                            tableMenu.controls[phaze3ID[i / 2]].image = teamAvat[teamsPhaze2[i + 1]];
                        } else {
                            clearTeam(teams, teamsPhaze2[i + 1]);
                            teamsPhaze2[i + 1] = -1;
                            tableMenu.controls[kreski2ID[i / 2]].state = 1;
                            tableMenu.controls[phaze3ID[i / 2]].image = teamAvat[teamsPhaze2[i]];
                        }
                    }
                } else {
                    if (rand.nextInt() % 2 == 0) {
                        teamsPhaze3[i / 2] = teamsPhaze2[i];
                        clearTeam(teams, teamsPhaze2[i + 1]);
                        teamsPhaze2[i + 1] = -1;
                        tableMenu.controls[kreski2ID[i / 2]].state = 1;
                        tableMenu.controls[phaze3ID[i / 2]].image = teamAvat[teamsPhaze2[i]];
                    } else {
                        teamsPhaze3[i / 2] = teamsPhaze2[i + 1];
                        clearTeam(teams, teamsPhaze2[i]);
                        teamsPhaze2[i] = -1;

                        tableMenu.controls[kreski2ID[i / 2]].state = 2;
                        tableMenu.controls[phaze3ID[i / 2]].image = teamAvat[teamsPhaze2[i + 1]];
                    }
                }

            }
            // teamsPhaze3 holds only the two finalists, so this loop runs once and sets the final
            // opponent.
            for (i = 0; i < teamsPhaze3.length; i += 2) {
                if (teamsPhaze3[i] == GoolGlobals.currentPlayerTeam) {
                    nextOpponent = teamsPhaze3[i + 1];
                } else {
                    if (teamsPhaze3[i + 1] == GoolGlobals.currentPlayerTeam) {
                        nextOpponent = teamsPhaze3[i];
                    }
                }
            }
        } else if (currentPhaze == 2) {
            // For the final the losing finalist is cleared from teamsPhaze2, which hides its
            // second-round cell. When the player is in neither slot, the outcome follows the
            // playerWon and slot-0 tests only.
            if (GoolGlobals.playerWon) {
                if (teamsPhaze3[0] == GoolGlobals.currentPlayerTeam) {
                    tableMenu.controls[phaze4ID].image = teamAvat[teamsPhaze3[0]];
                    tableMenu.controls[kreski3ID].state = 1;
                    clearTeam(teamsPhaze2, teamsPhaze3[1]);
                    teamsPhaze3[1] = -1;
                } else {
                    tableMenu.controls[phaze4ID].image = teamAvat[teamsPhaze3[1]];
                    clearTeam(teamsPhaze2, teamsPhaze3[0]);
                    teamsPhaze3[0] = -1;
                    tableMenu.controls[kreski3ID].state = 2;
                }
            } else {
                if (teamsPhaze3[0] == GoolGlobals.currentPlayerTeam) {
                    tableMenu.controls[phaze4ID].image = teamAvat[teamsPhaze3[1]];
                    clearTeam(teamsPhaze2, teamsPhaze3[0]);
                    teamsPhaze3[0] = -1;
                    tableMenu.controls[kreski3ID].state = 2;
                } else {
                    tableMenu.controls[phaze4ID].image = teamAvat[teamsPhaze3[0]];
                    clearTeam(teamsPhaze2, teamsPhaze3[1]);
                    teamsPhaze3[1] = -1;
                    tableMenu.controls[kreski3ID].state = 1;
                }
            }
        }
        // Runs on every call, including one made after the final, when it only raises the counter.
        currentPhaze++;
    }

    /**
     * Scrolls a form by moving each control's picture and text position against the offset and
     * keeping the total in absoluteX and absoluteY. For example, two calls with xOffset 8 lower
     * absoluteX by 16 and every pozX by 16.
     */
    public void changeMenuOffset(int xOffset, int yOffset, MenuForm menu) {
        for (int i = 0; i < menu.controls.length; i++) {
            menu.controls[i].textPozX -= xOffset;
            menu.controls[i].pozX -= xOffset;
            menu.controls[i].textPozY -= yOffset;
            menu.controls[i].pozY -= yOffset;
        }
        menu.absoluteX -= xOffset;
        menu.absoluteY -= yOffset;
    }

	/**
	 * Stops the music on pause and restarts the menu track on resume, but only when
	 * GoolGlobals.playMusic is set.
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
