/*
 * Runs a knockout bracket screen that draws teams into first-round pairs, plays the bracket one
 * round at a time and keeps it in the "tour" record store between sessions. canHandle is the entry
 * point: it loads images, restores or creates the stored record, then draws a new bracket,
 * advances one round with rollForward when a resume is requested, or just restores counters,
 * before rebuilding the panels. Bracket state lives in static arrays indexed by slot, where -1
 * marks an eliminated team, while instance arrays hold the tourPanel item indices used to draw
 * each slot. onTick and the key handlers scroll the map and leave for the "Game" or "Menu"
 * screens, and paint layers overlays, the player's highlight and arrows over the panel.
 * prepareTournamentGFX needs loadGFX to have run first, and must run before rollForward, which
 * writes into its items.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class TournamentCanvas extends Element {

    private Image bg;
    /**
     * Team ids in first-round draw order; slots 2k and 2k+1 form match k. rollForward and
     * removeTeamFromTournament overwrite losers with -1, which paint uses to dim their panels.
     */
    public static int[] SLOTIDS_ROUNDONE = new int[GameConstants.teamCount];
    /**
     * Winner of each first-round match, index k for slots 2k and 2k+1; an entry becomes -1 once
     * that team loses in round two.
     */
    public static int[] WINNERS_ROUNDONE = new int[GameConstants.teamCount / 2];
    /**
     * Winners of the two second-round matches; the loser of the final is set to -1 here.
     */
    public static int[] WINNERS_ROUNDTWO = new int[GameConstants.teamCount / 4];
    /**
     * Copy of the original draw that never receives -1, so prepareTournamentGFX can still pick
     * each first-round avatar after teams are eliminated.
     */
    public static int[] SEEDS = new int[GameConstants.teamCount];
    /**
     * Second-round entrants, copied from WINNERS_ROUNDONE by canHandle once rollForward leaves
     * phase 0; prepareTournamentGFX shows them when phase is at least 1.
     */
    public static int[] SLOTIDS_ROUNDTWO = new int[GameConstants.teamCount / 2];
    /**
     * Finalists, copied from WINNERS_ROUNDTWO by canHandle once rollForward leaves phase 1.
     */
    public static int[] SLOTIDS_ROUNDTHREE = new int[GameConstants.teamCount / 4];
    /**
     * Shared source for the draw in randomizeTeams and the computer results in rollForward.
     */
    public Random generator = new Random();
    /**
     * Pool for randomizeTeams: filled with 0 to teamCount-1 and drained one element per draw, so
     * it is empty again afterwards.
     */
    public Vector keys = new Vector();
    public SpriteSheet[] avatars;
    public SpriteSheet divLong;
    public SpriteSheet divMed;
    public SpriteSheet divShort;
    public Image panelSelector;
    public Image emptyPanel;
    public SpriteSheet emptyPanelSprite;
    public Image titleSprite;
    public int[] fillPixels;
    public ComponentPanel tourPanel;
    public ComponentPanel menuPanel;
    /**
     * Arrow animation frame index, flipped between 0 and 1 by onTick.
     */
    public int bitcoin = 0;
    public long lastBitcoinSwap = 0L;
    /**
     * Milliseconds between bitcoin flips.
     */
    public long bitcoinSwapDelay = 300L;
    public long lastKeyReset = 0L;
    /**
     * Milliseconds between 8 px scroll steps while a direction key is held; lastKeyReset is 0
     * while no direction is held.
     */
    public long keyReset = 50L;
    /**
     * Scroll extent set by prepareTournamentGFX; onTick keeps tourPanel.offsetX from going below
     * -(MAPWIDTH - 128) or above 0 and offsetY below -MAPHEIGHT or above 0, and paint uses the
     * same limits for its arrows.
     */
    private int MAPWIDTH;
    private int MAPHEIGHT;
    private long timeDummy;
    private boolean keyUp = false;
    private boolean keyDown = false;
    private boolean keyLeft = false;
    private boolean keyRight = false;
    /**
     * tourPanel item indices of the first-round panels, parallel to SLOTIDS_ROUNDONE.
     */
    private int[] SLOTIDS_ROUNDONE_ROUNDONE = new int[GameConstants.teamCount];
    /**
     * Item indices of the first-round connector sprites; rollForward sets their variant to 1 or 2
     * depending on which entrant advanced.
     */
    private int[] miniLogoIDS_ROUNDONE = new int[GameConstants.teamCount / 2];
    /**
     * Item indices of the first-round winner panels, parallel to WINNERS_ROUNDONE.
     */
    private int[] WINNERIDS_ROUNDONE = new int[GameConstants.teamCount / 2];
    private int[] miniLogoIDS_ROUNDTWO = new int[GameConstants.teamCount / 2 - 2];
    private int[] WINNERIDS_ROUNDTWO = new int[GameConstants.teamCount / 4];
    /**
     * Item index of the champion panel.
     */
    private int WINNER;
    /**
     * Number of rounds already played, from 0 to 3; static like the bracket arrays, and persisted
     * in levelC.
     */
    private static int phase = 0;
    private int miniLogoIDS_ROUNDTHREE;
    private int titleX;
    /**
     * Item index where paint draws panelSelector, chosen per phase in canHandle.
     */
    private int playerLogoID;
    /**
     * Opponent of selectedTeam in the current round, worked out by randomizeTeams and rollForward;
     * onShow hands it to GameConstants.savedChampion.
     */
    private static int playerTeam;
    private int menuButtonID;
    private FontRenderer fontBase = FontRenderer.getInstance();
    /**
     * Record read from and written to the "tour" store; its buffers and level fields carry the
     * bracket between sessions.
     */
    public static v tourBlock;
    /**
     * Record of the "sett" store, reloaded by loadSett before each update.
     */
    public static x musicBlock;

    public TournamentCanvas(String name, Activatable screen) {
        super(name, screen);
    }

    /**
     * Draws a random permutation: each pass picks a remaining id from keys at random and removes
     * it, so every id lands in exactly one slot. The pair scan then finds the opponent: with slots
     * starting 5, 2 and selectedTeam 2, playerTeam becomes 5. Setting tourStarted keeps canHandle
     * from drawing again.
     */
    private void randomizeTeams() {
        int i = 0, j = 0;
        GameConstants.tourStarted = true;
        // ustawiam teamsi do losowania
        for (i = 0; i < GameConstants.teamCount; i++) {
            keys.addElement(new Integer(i));
        }
        for (i = 0; i < GameConstants.teamCount; i++) {
            // The index is taken modulo the current pool size, which shrinks by one each pass.
            j = Math.abs(generator.nextInt()) % keys.size();
            SLOTIDS_ROUNDONE[i] = ((Integer) keys.elementAt(j)).intValue();
            keys.removeElementAt(j);
        }
        for (i = 0; i < GameConstants.teamCount; i += 2) {
            if (SLOTIDS_ROUNDONE[i] == GameConstants.selectedTeam) {
                playerTeam = SLOTIDS_ROUNDONE[i + 1];
            } else if (SLOTIDS_ROUNDONE[i + 1] == GameConstants.selectedTeam) {
                playerTeam = SLOTIDS_ROUNDONE[i];
            }
        }
        phase = 0;
    }

    /**
     * Creates the "tour" store and saves tourBlock as its record; canHandle calls this only when
     * the store could not be opened.
     */
    private static void saveTour() {
        RecordStoreUtil.createRecordStore("tour");
        RecordStoreUtil.saveRecord("tour", tourBlock);
    }

    /**
     * Reloads musicBlock from the first record of the "sett" store. Opening with create set to
     * false throws when the store is absent; that exception is caught, so musicBlock then keeps
     * whatever it held before.
     */
    private static void loadSett() {
        Vector vector = null;
        try {
            RecordStore.openRecordStore("sett", false).closeRecordStore();
            try {
                vector = RecordStoreUtil.loadRecords("sett", Class.forName("unnamed.x"));
            } catch (ClassNotFoundException cnf) {
                throw new RuntimeException("Impossible!");
            }
            musicBlock = (x) vector.elementAt(0);
        } catch (RecordStoreException rse) {
        }

    }

    /**
     * Persists a freshly drawn bracket: sets lives to 1 in the settings record, reinitialises the
     * main menu, writes the draw, phase, opponent and selected team into tourBlock, and zeroes the
     * saved score, flags, level and lives both in the record and in GameConstants.
     */
    private static void passToVal() {
        loadSett();
        musicBlock.lives = 1;
        RecordStoreUtil.updateRecord("sett", musicBlock);

        MainMenuScreen.initMainMenu();
        // Copies slots 0 to 7, the same range saveRMS and loadRMS use.
        for (int i = 0; i < 8; i++) {
            tourBlock.bufferA[i] = (byte) SLOTIDS_ROUNDONE[i];
        }
        for (int i = 0; i < 8; i++) {
            tourBlock.bufferD[i] = (byte) SEEDS[i];
        }
        tourBlock.lives = 0;
        tourBlock.flags = 0;
        tourBlock.score = 0;
        tourBlock.levelC = (byte) phase;
        tourBlock.levelB = (byte) playerTeam;
        // levelA is written only here; loadRMS never reads it, and canHandle restores selectedTeam
        // from it directly.
        tourBlock.levelA = (byte) GameConstants.selectedTeam;
        GameConstants.savedScore = 0;
        GameConstants.savedFlags = 0;
        GameConstants.savedLevel = 0;
        GameConstants.savedLives = 0;
        RecordStoreUtil.updateRecord("tour", tourBlock);
    }

    /**
     * Writes the whole bracket and counters back into tourBlock and updates the store. Entries of
     * -1 survive the byte cast, since (byte) -1 widens back to -1 in loadRMS; every stored value
     * has to fit the signed byte range of -128 to 127.
     */
    private static void saveRMS() {
        for (int i = 0; i < 8; i++) {
            tourBlock.bufferA[i] = (byte) SLOTIDS_ROUNDONE[i];
            tourBlock.bufferD[i] = (byte) SEEDS[i];
        }
        for (int i = 0; i < 4; i++) {
            tourBlock.bufferB[i] = (byte) WINNERS_ROUNDONE[i];
            tourBlock.bufferE[i] = (byte) SLOTIDS_ROUNDTWO[i];
        }
        for (int i = 0; i < 2; i++) {
            tourBlock.bufferC[i] = (byte) WINNERS_ROUNDTWO[i];
            tourBlock.bufferF[i] = (byte) SLOTIDS_ROUNDTHREE[i];
        }
        tourBlock.levelC = (byte) phase;
        tourBlock.levelB = (byte) playerTeam;
        tourBlock.lives = (byte) GameConstants.savedLives;
        tourBlock.flags = (byte) GameConstants.savedFlags;
        tourBlock.score = (byte) GameConstants.savedScore;
        RecordStoreUtil.updateRecord("tour", tourBlock);
    }

    /**
     * Inverse of saveRMS: fills the static bracket arrays, playerTeam and phase from tourBlock.
     * selectedTeam and the saved counters are restored separately in canHandle.
     */
    private static void loadRMS() {
        for (int i = 0; i < 8; i++) {
            SLOTIDS_ROUNDONE[i] = tourBlock.bufferA[i];
            SEEDS[i] = tourBlock.bufferD[i];
        }
        playerTeam = tourBlock.levelB;
        phase = tourBlock.levelC;
        for (int i = 0; i < 4; i++) {
            WINNERS_ROUNDONE[i] = tourBlock.bufferB[i];
            SLOTIDS_ROUNDTWO[i] = tourBlock.bufferE[i];
        }
        for (int i = 0; i < 2; i++) {
            WINNERS_ROUNDTWO[i] = tourBlock.bufferC[i];
            SLOTIDS_ROUNDTHREE[i] = tourBlock.bufferF[i];
        }
    }

    /**
     * Runs whenever the screen is offered, and again from the star key. It reloads images, then
     * opens the "tour" store, loading the record into the arrays if present or creating a zeroed
     * record if not. One of three branches follows: no tournament yet, so draw and persist a new
     * bracket; a resume request, so play the next round and save; or neither, so copy the stored
     * counters into GameConstants. It then rebuilds the menu, picks the highlighted panel and
     * always returns true.
     */
    public final boolean canHandle(Object source) {
        GameConstants.resetFlags();
        loadGFX();
        try {
            // Opening without create throws a RecordStoreException when the store is missing,
            // sending control to the fresh-record branch below.
            RecordStore.openRecordStore("tour", false).closeRecordStore();
            Vector vector = null;
            try {
                vector = RecordStoreUtil.loadRecords("tour", Class.forName("unnamed.v"));
            } catch (ClassNotFoundException cnf) {
                throw new RuntimeException("Impossible!");
            }
            tourBlock = (v) vector.elementAt(0);
            loadRMS();
        } catch (RecordStoreException rse) {
            tourBlock = new v((byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00);
            saveTour();
        }
        if (!GameConstants.tourStarted) {
            randomizeTeams();
            // SEEDS keeps this draw unchanged for prepareTournamentGFX, since SLOTIDS_ROUNDONE
            // later receives -1 entries.
            for (int i = 0; i < 8; i++) {
                SEEDS[i] = SLOTIDS_ROUNDONE[i];
            }
            GameConstants.menuLocked = false;
            // passToVal must run after SEEDS is filled, as it writes SEEDS into bufferD.
            passToVal();
            prepareTournamentGFX();
        } else if (GameConstants.resumeRequested) {
            // rollForward writes into tourPanel items, so the panel must exist first.
            if (tourPanel == null) {
                prepareTournamentGFX();
            }
            // rollForward increments phase, so the checks below see the round just played: after
            // the first round phase is 1 and the first-round winners become the second-round
            // entrants.
            rollForward();
            if (phase == 1) {
                for (int i = 0; i < 4; i++) {
                    SLOTIDS_ROUNDTWO[i] = WINNERS_ROUNDONE[i];
                    System.out.println(SLOTIDS_ROUNDTWO[i]);
                }
            } else if (phase == 2) {
                for (int i = 0; i < 2; i++) {
                    SLOTIDS_ROUNDTHREE[i] = WINNERS_ROUNDTWO[i];
                }
            }
            // Phase 3 means the final has been played.
            if (phase == 3) {
                loadSett();
                musicBlock.lives = 0;
                RecordStoreUtil.updateRecord("sett", musicBlock);
            }
            // The advanced bracket is persisted before the resume flag is cleared.
            saveRMS();
            GameConstants.resumeRequested = false;
        } else {
            // Plain re-entry: the running counters are restored from the record.
            GameConstants.savedLives = tourBlock.lives;
            GameConstants.savedFlags = tourBlock.flags;
            GameConstants.savedScore = tourBlock.score;
        }
        // selectedTeam comes from the stored record in every branch, so a new draw uses the value
        // passToVal just wrote.
        GameConstants.selectedTeam = tourBlock.levelA;
        // An existing panel is kept, so scroll offsets and the winner sprites set by rollForward
        // persist across repeated calls.
        if (tourPanel == null) {
            prepareTournamentGFX();
        }
        // The menu is rebuilt on every call, so the play button's label follows the current
        // menuLocked value.
        prepareMenuGFX();
        // Highlights the panel holding selectedTeam in the latest filled column: its first-round
        // slot in phase 0, its first- or second-round winner panel in phases 1 and 2. In phase 3
        // the champion panel is chosen only when playerChose is set; otherwise playerLogoID keeps
        // its earlier value.
        if (phase == 0) {
            for (int j = 0; j < SLOTIDS_ROUNDONE.length; j++) {
                if (GameConstants.selectedTeam == SLOTIDS_ROUNDONE[j]) {
                    playerLogoID = SLOTIDS_ROUNDONE_ROUNDONE[j];
                }
            }
        } else if (phase == 1) {
            for (int j = 0; j < WINNERS_ROUNDONE.length; j++) {
                if (GameConstants.selectedTeam == WINNERS_ROUNDONE[j]) {
                    playerLogoID = WINNERIDS_ROUNDONE[j];
                }
            }
        } else if (phase == 2) {
            for (int j = 0; j < WINNERS_ROUNDTWO.length; j++) {
                if (GameConstants.selectedTeam == WINNERS_ROUNDTWO[j]) {
                    playerLogoID = WINNERIDS_ROUNDTWO[j];
                }
            }
        } else {
            if (GameConstants.playerChose) {
                playerLogoID = WINNER;
            }
        }
        // The play button is disabled only when all three hold: no result chosen, a round already
        // played and tourStarted false; every other case enables it.
        if (!GameConstants.playerChose && phase != 0 && !GameConstants.tourStarted) {
            menuPanel.items[menuButtonID].enabled = false;
        } else {
            menuPanel.items[menuButtonID].enabled = true;
        }
        return true;
    }

    /**
     * Runs two timers from the wall clock. bitcoin flips every bitcoinSwapDelay ms after a first
     * tick that only records the time. While a direction key is held, the first tick only stores
     * the time, then every keyReset ms each held direction moves the map 8 px unless its limit has
     * been reached.
     */
    public final void onTick(int frametime) {
        timeDummy = System.currentTimeMillis();
        if (lastBitcoinSwap != 0) {
            if (timeDummy - lastBitcoinSwap > bitcoinSwapDelay) {
                if (bitcoin == 0) {
                    bitcoin++;
                } else {
                    bitcoin--;
                }
                lastBitcoinSwap = timeDummy;
            }
        } else {
            lastBitcoinSwap = timeDummy;
        }
        // Releasing every direction resets the repeat timer, so the next press waits a full
        // keyReset before moving.
        if (!keyLeft && !keyRight && !keyUp && !keyDown) {
            lastKeyReset = 0;
        } else {
            if (lastKeyReset == 0) {
                lastKeyReset = timeDummy;
            } else {
                if (timeDummy - lastKeyReset > keyReset) {
                    if (keyLeft) {
                        // Left moves the content right, raising offsetX toward 0; right lowers it
                        // toward -(MAPWIDTH - 128).
                        if (tourPanel.offsetX < 0) {
                            scrollTourMap(-8, 0, tourPanel);
                        }
                    }
                    if (keyRight) {
                        if (tourPanel.offsetX > -(MAPWIDTH - 128)) {
                            scrollTourMap(+8, 0, tourPanel);
                        }
                    }
                    if (keyUp) {
                        if (tourPanel.offsetY < 0) {
                            scrollTourMap(0, -8, tourPanel);
                        }
                    }
                    if (keyDown) {
                        if (tourPanel.offsetY > -MAPHEIGHT) {
                            scrollTourMap(0, +8, tourPanel);
                        }
                    }
                    lastKeyReset = timeDummy;
                }
            }
        }
    }

    /**
     * Each key test is separate, so direction flags, the star action, the exit and the play action
     * are checked independently. Direction keys only set flags for onTick. The star key marks the
     * player's match as won and runs canHandle again. Code -7 zeroes the score in the settings
     * record and leaves for "Menu"; codes -6, -5 and the 5 key leave for "Game" under the
     * conditions that enable the play button, unless menuLocked is set.
     */
    public final void onKeyPressed(int keyCode) {
        if (keyCode == -2 || keyCode == Canvas.KEY_NUM8) {
            keyDown = true;
        }
        if (keyCode == -1 || keyCode == Canvas.KEY_NUM2) {
            keyUp = true;
        }
        if (keyCode == -3 || keyCode == Canvas.KEY_NUM4) {
            keyLeft = true;
        }
        if (keyCode == -4 || keyCode == Canvas.KEY_NUM6) {
            keyRight = true;
        }
        if (keyCode == Canvas.KEY_STAR) {
            GameConstants.playerChose = true;
            canHandle(null);
        }
        if (keyCode == -7) {
            GameConstants.scoreSaved = false;
            loadSett();
            musicBlock.score = 0;
            RecordStoreUtil.updateRecord("sett", musicBlock);
            navigator.navigate("Menu");
        }
        if (keyCode == -6
                || keyCode == -5
                || keyCode == Canvas.KEY_NUM5) {
            if (GameConstants.playerChose || phase == 0 || GameConstants.tourStarted) {
                if (!GameConstants.menuLocked) {
                    navigator.navigate("Game");
                }
            }
        }
    }

    /**
     * Clears the flags set in onKeyPressed; onTick stops scrolling once all four are false.
     */
    public final void onKeyReleased(int keyCode) {
        if (keyCode == -2 || keyCode == Canvas.KEY_NUM8) {
            keyDown = false;
        }
        if (keyCode == -1 || keyCode == Canvas.KEY_NUM2) {
            keyUp = false;
        }
        if (keyCode == -3 || keyCode == Canvas.KEY_NUM4) {
            keyLeft = false;
        }
        if (keyCode == -4 || keyCode == Canvas.KEY_NUM6) {
            keyRight = false;
        }
    }

    /**
     * Draw order matters: background, bracket, overlays on eliminated slots of rounds already
     * played, the player's highlight, scroll arrows, menu, then the title strip and text on top.
     * Item x and y already include scrolling, because scrollTourMap moves the items themselves.
     */
    public final void paint(Graphics g) {
        g.drawImage(bg, 0, 0, 0);
        tourPanel.paint(g);
        int i = 0;

        // polaczenia slot w ramke / drawu
        if (phase > 0) {
            // An overlay is drawn over each slot whose team id is -1; emptyPanel here is the
            // translucent image built in loadGFX, not panel.png.
            for (i = 0; i < SLOTIDS_ROUNDONE_ROUNDONE.length; i++) {
                if (SLOTIDS_ROUNDONE[i] == -1) {
                    g.drawImage(emptyPanel, tourPanel.items[SLOTIDS_ROUNDONE_ROUNDONE[i]].x, tourPanel.items[SLOTIDS_ROUNDONE_ROUNDONE[i]].y, Graphics.VCENTER | Graphics.HCENTER);
                }
            }
        }
        if (phase > 1) {
            for (i = 0; i < WINNERIDS_ROUNDONE.length; i++) {
                if (WINNERS_ROUNDONE[i] == -1) {
                    g.drawImage(emptyPanel, tourPanel.items[WINNERIDS_ROUNDONE[i]].x, tourPanel.items[WINNERIDS_ROUNDONE[i]].y, Graphics.VCENTER | Graphics.HCENTER);
                }
            }
        }
        if (phase > 2) {
            for (i = 0; i < WINNERIDS_ROUNDTWO.length; i++) {
                if (WINNERS_ROUNDTWO[i] == -1) {
                    g.drawImage(emptyPanel, tourPanel.items[WINNERIDS_ROUNDTWO[i]].x, tourPanel.items[WINNERIDS_ROUNDTWO[i]].y, Graphics.VCENTER | Graphics.HCENTER);
                }
            }
        }
        // rysuje miniLogoIDS gracza wzw na zolte tlo
        g.drawImage(panelSelector, tourPanel.items[playerLogoID].x, tourPanel.items[playerLogoID].y, Graphics.VCENTER | Graphics.HCENTER);

        //rysuje strzalki
        if (tourPanel.offsetY < 0) {
            // Each arrow shows only while more map lies that way, using the limits from onTick;
            // bitcoin picks its frame.
            GameConstants.arrowSpriteA.drawFrameTransformed(g, 64, titleSprite.getHeight() + 2, bitcoin, Graphics.TOP | Graphics.HCENTER);
        }
        if (tourPanel.offsetX < 0) {
            GameConstants.arrowSpriteA.drawFrameOffset(g, 0, 80, bitcoin, 6, 6);
        }
        if (tourPanel.offsetY > -MAPHEIGHT) {
            GameConstants.arrowSpriteB.drawFrameTransformed(g, 64, 160, bitcoin, Graphics.BOTTOM | Graphics.HCENTER);
        }
        if (tourPanel.offsetX > -(MAPWIDTH - 128)) {
            GameConstants.arrowSpriteB.drawFrameOffset(g, 128, 80, bitcoin, 6, 10);
        }

        //bottompanel paint
        menuPanel.paint(g);

        //rysuje kolorowy pasek na gore
        i = 128 / titleSprite.getWidth();
        // One tile more than fits in 128 px covers the remainder: a 30 px tile gives 128 / 30 = 4,
        // plus one makes 5 tiles, 150 px.
        i++;
        for (int j = 0; j < i; j++) {
            g.drawImage(titleSprite, j * titleSprite.getWidth(), 0, 20); //20 = Graphics.LEFT|Graphics.TOP
        }
        //rysuje tytul
        fontBase.drawString(g, titleX, 0, Strings.titleLabel);
    }

    /**
     * Drops the image references set by loadGFX, which canHandle loads again, and publishes phase
     * and playerTeam to GameConstants.savedStage and savedChampion; rollForward reads
     * savedChampion as the winner of a match the player did not win. playerChose is cleared so the
     * next result must be set again.
     */
    public final void onShow() {
        bg = null;
        avatars = null;
        panelSelector = null;
        divLong = null;
        divMed = null;
        divShort = null;
        fillPixels = null;
        emptyPanel = null;
        titleSprite = null;
        emptyPanelSprite = null;
        GameConstants.savedStage = phase;
        GameConstants.savedChampion = playerTeam;
        GameConstants.playerChose = false;
        System.gc();
    }

    /**
     * Loads all images; any exception is printed and the method carries on. Avatar paths are built
     * as "/teams/0" + index + "_avatar.png", so index 3 gives /teams/03_avatar.png. The order at
     * the end matters: emptyPanelSprite wraps panel.png before emptyPanel is replaced with a fill
     * of one avatar's size, so bracket placeholders show panel.png while paint's overlay uses the
     * fill.
     */
    private void loadGFX() {
        try {
            bg = Image.createImage("/background2.jpg");
            avatars = new SpriteSheet[GameConstants.teamCount];
            for (int i = 0; i < GameConstants.teamCount; i++) {
                Image temp = Image.createImage(new StringBuffer().append("/teams/0").append(i).append("_avatar.png").toString());
                avatars[i] = new SpriteSheet(temp, 1);
            }
            panelSelector = Image.createImage("/teams/selected.png");
            Image temp = Image.createImage("/kreski.png");
            divLong = new SpriteSheet(temp, 3);
            temp = Image.createImage("/kreski2.png");
            divMed = new SpriteSheet(temp, 3);
            temp = Image.createImage("/kreski3.png");
            divShort = new SpriteSheet(temp, 3);
            emptyPanel = Image.createImage("/panel.png");
            titleSprite = Image.createImage("/teams/title_bg.png");
            // Centres the title on a 128 px width: a text width of 60 gives 64 - 30 = 34.
            // textWidth receives the character count.
            titleX = 64 - fontBase.textWidth(Strings.titleLabel.length()) / 2;

        } catch (Exception e) {
            System.out.println("blad podczas wczytywania tej calej masy obrazkow");
            e.printStackTrace();
        }
        // tworzy kwadrat o rozmiarze avatar - polprzezroczysty
        fillPixels = new int[avatars[0].frameWidth * avatars[0].frameHeight];
        for (int i = 0; i < fillPixels.length; i++) {
            fillPixels[i] = 0x80000000;
        }
        // zmienia go na "grafike" dla loadera
        emptyPanelSprite = new SpriteSheet(emptyPanel, 1);
        emptyPanel = Image.createRGBImage(fillPixels, avatars[0].frameWidth, avatars[0].frameHeight, true);
    }

    /**
     * Builds the bracket panel, sized for the 22 addItem calls below: eight first-round panels,
     * four connectors, four winner panels, two connectors, two winner panels, one connector and
     * the champion. Winner panels show placeholders until their round is played, or entrant
     * avatars when the restored phase says it was. Item indices go into the ID arrays that
     * rollForward and paint use.
     */
    private void prepareTournamentGFX() {
        MAPWIDTH = 128 + divLong.frameWidth + avatars[0].frameWidth;
        // colW alternates avatar and connector widths in entries 1 to 7; rowH alternates avatar
        // height and 20 in entries 1 to 15, after a header of twice the title height.
        int[] colW = new int[]{-1, avatars[0].frameWidth, divLong.frameWidth, avatars[0].frameWidth, divLong.frameWidth, avatars[0].frameWidth, divLong.frameWidth, avatars[0].frameWidth, -1};
        int[] rowH = new int[]{titleSprite.getHeight() * 2, avatars[0].frameHeight, 20, avatars[0].frameHeight, 20, avatars[0].frameHeight, 20, avatars[0].frameHeight, 20, avatars[0].frameHeight, 20, avatars[0].frameHeight, 20, avatars[0].frameHeight, 20, avatars[0].frameHeight, -1};
        // With avatar height 20 and title height 10, MAPHEIGHT is 180 + 20 + 140 - 160 = 180.
        MAPHEIGHT = avatars[0].frameHeight * 9 + titleSprite.getHeight() * 2 + 140 - 160;
        tourPanel = ComponentPanel.create(22, rowH, colW, MAPWIDTH, 320, (byte) 1, (byte) 0);
        // Round one takes avatars from SEEDS; its third addItem argument steps 1, 3, ... 15, and
        // each later item takes the midpoint of the two it follows (1 and 3 give 2, 2 and 6 give
        // 4, 4 and 12 give 8), while the fourth argument rises by one per column.
        SLOTIDS_ROUNDONE_ROUNDONE[0] = tourPanel.addItem(avatars[0].frameWidth, avatars[0].frameHeight, 1, 1, 18, avatars[SEEDS[0]]);
        SLOTIDS_ROUNDONE_ROUNDONE[1] = tourPanel.addItem(avatars[0].frameWidth, avatars[0].frameHeight, 3, 1, 18, avatars[SEEDS[1]]);
        SLOTIDS_ROUNDONE_ROUNDONE[2] = tourPanel.addItem(avatars[0].frameWidth, avatars[0].frameHeight, 5, 1, 18, avatars[SEEDS[2]]);
        SLOTIDS_ROUNDONE_ROUNDONE[3] = tourPanel.addItem(avatars[0].frameWidth, avatars[0].frameHeight, 7, 1, 18, avatars[SEEDS[3]]);
        SLOTIDS_ROUNDONE_ROUNDONE[4] = tourPanel.addItem(avatars[0].frameWidth, avatars[0].frameHeight, 9, 1, 18, avatars[SEEDS[4]]);
        SLOTIDS_ROUNDONE_ROUNDONE[5] = tourPanel.addItem(avatars[0].frameWidth, avatars[0].frameHeight, 11, 1, 18, avatars[SEEDS[5]]);
        SLOTIDS_ROUNDONE_ROUNDONE[6] = tourPanel.addItem(avatars[0].frameWidth, avatars[0].frameHeight, 13, 1, 18, avatars[SEEDS[6]]);
        SLOTIDS_ROUNDONE_ROUNDONE[7] = tourPanel.addItem(avatars[0].frameWidth, avatars[0].frameHeight, 15, 1, 18, avatars[SEEDS[7]]);
        miniLogoIDS_ROUNDONE[0] = tourPanel.addItem(divLong.frameWidth, divLong.frameHeight, 2, 2, 18, divLong);
        miniLogoIDS_ROUNDONE[1] = tourPanel.addItem(divLong.frameWidth, divLong.frameHeight, 6, 2, 18, divLong);
        miniLogoIDS_ROUNDONE[2] = tourPanel.addItem(divLong.frameWidth, divLong.frameHeight, 10, 2, 18, divLong);
        miniLogoIDS_ROUNDONE[3] = tourPanel.addItem(divLong.frameWidth, divLong.frameHeight, 14, 2, 18, divLong);
        if (phase < 1) {
            WINNERIDS_ROUNDONE[0] = tourPanel.addItem(avatars[0].frameWidth, avatars[0].frameHeight, 2, 3, 18, emptyPanelSprite);
            WINNERIDS_ROUNDONE[1] = tourPanel.addItem(avatars[0].frameWidth, avatars[0].frameHeight, 6, 3, 18, emptyPanelSprite);
            WINNERIDS_ROUNDONE[2] = tourPanel.addItem(avatars[0].frameWidth, avatars[0].frameHeight, 10, 3, 18, emptyPanelSprite);
            WINNERIDS_ROUNDONE[3] = tourPanel.addItem(avatars[0].frameWidth, avatars[0].frameHeight, 14, 3, 18, emptyPanelSprite);
        } else {
            WINNERIDS_ROUNDONE[0] = tourPanel.addItem(avatars[0].frameWidth, avatars[0].frameHeight, 2, 3, 18, avatars[SLOTIDS_ROUNDTWO[0]]);
            WINNERIDS_ROUNDONE[1] = tourPanel.addItem(avatars[0].frameWidth, avatars[0].frameHeight, 6, 3, 18, avatars[SLOTIDS_ROUNDTWO[1]]);
            WINNERIDS_ROUNDONE[2] = tourPanel.addItem(avatars[0].frameWidth, avatars[0].frameHeight, 10, 3, 18, avatars[SLOTIDS_ROUNDTWO[2]]);
            WINNERIDS_ROUNDONE[3] = tourPanel.addItem(avatars[0].frameWidth, avatars[0].frameHeight, 14, 3, 18, avatars[SLOTIDS_ROUNDTWO[3]]);
        }
        miniLogoIDS_ROUNDTWO[0] = tourPanel.addItem(divLong.frameWidth, divLong.frameHeight, 4, 4, 18, divMed);
        miniLogoIDS_ROUNDTWO[1] = tourPanel.addItem(divLong.frameWidth, divLong.frameHeight, 12, 4, 18, divMed);
        if (phase < 2) {
            WINNERIDS_ROUNDTWO[0] = tourPanel.addItem(avatars[0].frameWidth, avatars[0].frameHeight, 4, 5, 18, emptyPanelSprite);
            WINNERIDS_ROUNDTWO[1] = tourPanel.addItem(avatars[0].frameWidth, avatars[0].frameHeight, 12, 5, 18, emptyPanelSprite);
        } else {
            WINNERIDS_ROUNDTWO[0] = tourPanel.addItem(avatars[0].frameWidth, avatars[0].frameHeight, 4, 5, 18, avatars[SLOTIDS_ROUNDTHREE[0]]);
            WINNERIDS_ROUNDTWO[1] = tourPanel.addItem(avatars[0].frameWidth, avatars[0].frameHeight, 12, 5, 18, avatars[SLOTIDS_ROUNDTHREE[1]]);
        }
        miniLogoIDS_ROUNDTHREE = tourPanel.addItem(divLong.frameWidth, divLong.frameHeight, 8, 6, 18, divShort);
        // The champion always starts as a placeholder; rollForward sets its sprite once the final
        // is played.
        WINNER = tourPanel.addItem(avatars[0].frameWidth, avatars[0].frameHeight, 8, 7, 18, emptyPanelSprite);
        System.out.println("end");
    }

    /**
     * Creates a two-button menu: a play button, which under menuLocked has no sprite, the locked
     * label and no highlight style, and a back button. menuButtonID records the play button so
     * canHandle can enable or disable it.
     */
    private void prepareMenuGFX() {
        menuPanel = ComponentPanel.create(2, new int[]{-1}, new int[]{-1}, 128, 160, (byte) 1, (byte) 1);
        if (!GameConstants.menuLocked) {
            menuButtonID = menuPanel.addButton(2, GameConstants.buttonSprite.frameWidth, GameConstants.buttonSprite.frameHeight, -1, 0, 0, 33, 18, GameConstants.buttonSprite, Strings.playLabel, 0, 0);
            menuPanel.setStyle(menuButtonID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
        } else {
            menuButtonID = menuPanel.addButton(2, GameConstants.buttonSprite.frameWidth, GameConstants.buttonSprite.frameHeight, -1, 0, 0, 33, 18, null, Strings.lockedLabel, 0, 0);
        }
        int i = menuPanel.addButton(2, GameConstants.buttonSprite.frameWidth, GameConstants.buttonSprite.frameHeight, -1, 0, 0, 36, 18, GameConstants.buttonSprite, Strings.backLabel, 0, 0);
        menuPanel.setStyle(i, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
    }

    /**
     * Plays the round given by phase and increments phase. The player's match goes to selectedTeam
     * when playerChose is set, else to savedChampion; other matches go to the second entrant when
     * generator.nextInt() % 2 == 0, else to the first. The loser is marked -1, the connector
     * variant becomes 1 when the first entrant advances and 2 when the second does, and the winner
     * panel gets the winner's avatar. In phase 3 or later only phase changes.
     */
    private void rollForward() {
        int winnerID = 0;
        if (phase == 0) {
            for (int i = 0; i < SLOTIDS_ROUNDONE.length; i += 2) {
                // ktos ma byc graczem
                if (GameConstants.selectedTeam == SLOTIDS_ROUNDONE[i] || GameConstants.selectedTeam == SLOTIDS_ROUNDONE[i + 1]) {
                    if (!GameConstants.playerChose) {
                        // Without a chosen result the player's match goes to savedChampion, the
                        // opponent published by onShow, and the player's own slot is cleared.
                        WINNERS_ROUNDONE[i / 2] = GameConstants.savedChampion;
                        // zwyciestwo avataraB
                        if (GameConstants.selectedTeam == SLOTIDS_ROUNDONE[i]) {
                            SLOTIDS_ROUNDONE[i] = -1;
                            tourPanel.items[miniLogoIDS_ROUNDONE[i / 2]].variant = 2;
                            tourPanel.items[WINNERIDS_ROUNDONE[i / 2]].sprite = avatars[SLOTIDS_ROUNDONE[i + 1]];
                        }
                        // zwyciestwo avataraA
                        else {
                            SLOTIDS_ROUNDONE[i + 1] = -1;
                            tourPanel.items[miniLogoIDS_ROUNDONE[i / 2]].variant = 1;
                            tourPanel.items[WINNERIDS_ROUNDONE[i / 2]].sprite = avatars[SLOTIDS_ROUNDONE[i]];
                        }
                    }
                    else {
                        WINNERS_ROUNDONE[i / 2] = GameConstants.selectedTeam;
                        // zwyciestwo avataraA
                        if (GameConstants.selectedTeam == SLOTIDS_ROUNDONE[i]) {
                            SLOTIDS_ROUNDONE[i + 1] = -1;
                            tourPanel.items[miniLogoIDS_ROUNDONE[i / 2]].variant = 1;
                            tourPanel.items[WINNERIDS_ROUNDONE[i / 2]].sprite = avatars[SLOTIDS_ROUNDONE[i]];
                        }
                        // zwyciestwo avataraB
                        else {
                            SLOTIDS_ROUNDONE[i] = -1;
                            tourPanel.items[miniLogoIDS_ROUNDONE[i / 2]].variant = 2;
                            tourPanel.items[WINNERIDS_ROUNDONE[i / 2]].sprite = avatars[SLOTIDS_ROUNDONE[i + 1]];
                        }
                    }
                }
                // KOMPUTERY
                else {
                    // nextInt() % 2 is 0 for even values and 1 or -1 for odd ones, so each entrant
                    // advances for about half the values.
                    if (generator.nextInt() % 2 == 0) {
                        WINNERS_ROUNDONE[i / 2] = SLOTIDS_ROUNDONE[i + 1];
                        SLOTIDS_ROUNDONE[i] = -1;
                        tourPanel.items[miniLogoIDS_ROUNDONE[i / 2]].variant = 2;
                        tourPanel.items[WINNERIDS_ROUNDONE[i / 2]].sprite = avatars[SLOTIDS_ROUNDONE[i + 1]];
                    } else {
                        WINNERS_ROUNDONE[i / 2] = SLOTIDS_ROUNDONE[i];
                        SLOTIDS_ROUNDONE[i + 1] = -1;
                        tourPanel.items[miniLogoIDS_ROUNDONE[i / 2]].variant = 1;
                        tourPanel.items[WINNERIDS_ROUNDONE[i / 2]].sprite = avatars[SLOTIDS_ROUNDONE[i]];
                    }
                }
            }
            // Finds selectedTeam's next opponent among the new pairs: winners 3, 7, 1, 4 with
            // selectedTeam 1 give playerTeam 4. If selectedTeam is out, playerTeam keeps its
            // value.
            for (int i = 0; i < WINNERS_ROUNDONE.length; i += 2) {
                if (WINNERS_ROUNDONE[i] == GameConstants.selectedTeam) {
                    playerTeam = WINNERS_ROUNDONE[i + 1];
                } else if (WINNERS_ROUNDONE[i + 1] == GameConstants.selectedTeam) {
                    playerTeam = WINNERS_ROUNDONE[i];
                }
            }
        } else if (phase == 1) {
            // ROUNDTWO
            for (int i = 0; i < WINNERS_ROUNDONE.length; i += 2) {
                // ktos ma byc graczem
                if (GameConstants.selectedTeam == WINNERS_ROUNDONE[i] || GameConstants.selectedTeam == WINNERS_ROUNDONE[i + 1]) {
                    if (!GameConstants.playerChose) {
                        WINNERS_ROUNDTWO[i / 2] = GameConstants.savedChampion;
                        // zwyciestwo avataraB
                        if (GameConstants.selectedTeam == WINNERS_ROUNDONE[i]) {
                            // From round two on, the loser is also cleared from the earlier
                            // round's array, so paint dims its first-round panel as well as its
                            // winner panel.
                            removeTeamFromTournament(SLOTIDS_ROUNDONE, WINNERS_ROUNDONE[i]);
                            WINNERS_ROUNDONE[i] = -1;
                            tourPanel.items[miniLogoIDS_ROUNDTWO[i / 2]].variant = 2;
                            tourPanel.items[WINNERIDS_ROUNDTWO[i / 2]].sprite = avatars[WINNERS_ROUNDONE[i + 1]];
                        } // zwyciestwo avataraA
                        else {
                            removeTeamFromTournament(SLOTIDS_ROUNDONE, WINNERS_ROUNDONE[i + 1]);
                            WINNERS_ROUNDONE[i + 1] = -1;
                            tourPanel.items[miniLogoIDS_ROUNDTWO[i / 2]].variant = 1;
                            tourPanel.items[WINNERIDS_ROUNDTWO[i / 2]].sprite = avatars[WINNERS_ROUNDONE[i]];
                        }
                    }
                    else {
                        WINNERS_ROUNDTWO[i / 2] = GameConstants.selectedTeam;
                        // zwyciestwo avataraA
                        if (GameConstants.selectedTeam == WINNERS_ROUNDONE[i]) {
                            removeTeamFromTournament(SLOTIDS_ROUNDONE, WINNERS_ROUNDONE[i + 1]);
                            WINNERS_ROUNDONE[i + 1] = -1;
                            tourPanel.items[miniLogoIDS_ROUNDTWO[i / 2]].variant = 1;
                            tourPanel.items[WINNERIDS_ROUNDTWO[i / 2]].sprite = avatars[WINNERS_ROUNDONE[i]];
                        } // zwyciestwo avataraB
                        else {
                            removeTeamFromTournament(SLOTIDS_ROUNDONE, WINNERS_ROUNDONE[i]);
                            WINNERS_ROUNDONE[i] = -1;
                            tourPanel.items[miniLogoIDS_ROUNDTWO[i / 2]].variant = 2;
                            tourPanel.items[WINNERIDS_ROUNDTWO[i / 2]].sprite = avatars[WINNERS_ROUNDONE[i + 1]];
                        }
                    }
                } // KOMPUTERY
                else {
                    if (generator.nextInt() % 2 == 0) {
                        WINNERS_ROUNDTWO[i / 2] = WINNERS_ROUNDONE[i];
                        removeTeamFromTournament(SLOTIDS_ROUNDONE, WINNERS_ROUNDONE[i + 1]);
                        WINNERS_ROUNDONE[i + 1] = -1;
                        tourPanel.items[miniLogoIDS_ROUNDTWO[i / 2]].variant = 1;
                        tourPanel.items[WINNERIDS_ROUNDTWO[i / 2]].sprite = avatars[WINNERS_ROUNDONE[i]];
                    } else {
                        WINNERS_ROUNDTWO[i / 2] = WINNERS_ROUNDONE[i + 1];
                        removeTeamFromTournament(SLOTIDS_ROUNDONE, WINNERS_ROUNDONE[i]);
                        WINNERS_ROUNDONE[i] = -1;
                        tourPanel.items[miniLogoIDS_ROUNDTWO[i / 2]].variant = 2;
                        tourPanel.items[WINNERIDS_ROUNDTWO[i / 2]].sprite = avatars[WINNERS_ROUNDONE[i + 1]];
                    }
                }
            }
            for (int i = 0; i < WINNERS_ROUNDTWO.length; i += 2) {
                if (WINNERS_ROUNDTWO[i] == GameConstants.selectedTeam) {
                    playerTeam = WINNERS_ROUNDTWO[i + 1];
                } else if (WINNERS_ROUNDTWO[i + 1] == GameConstants.selectedTeam) {
                    playerTeam = WINNERS_ROUNDTWO[i];
                }
            }
        } else if (phase == 2) {
            // FINALE
            if (GameConstants.playerChose) {
                // With playerChose set, slot 0 wins only when it holds selectedTeam; any other
                // case gives the title to slot 1. The loser is cleared from WINNERS_ROUNDONE
                // before its entry here is set to -1.
                if (WINNERS_ROUNDTWO[0] == GameConstants.selectedTeam) {
                    tourPanel.items[WINNER].sprite = avatars[WINNERS_ROUNDTWO[0]];
                    tourPanel.items[miniLogoIDS_ROUNDTHREE].variant = 1;
                    removeTeamFromTournament(WINNERS_ROUNDONE, WINNERS_ROUNDTWO[1]);
                    WINNERS_ROUNDTWO[1] = -1;
                }
                else {
                    tourPanel.items[WINNER].sprite = avatars[WINNERS_ROUNDTWO[1]];
                    removeTeamFromTournament(WINNERS_ROUNDONE, WINNERS_ROUNDTWO[0]);
                    WINNERS_ROUNDTWO[0] = -1;
                    tourPanel.items[miniLogoIDS_ROUNDTHREE].variant = 2;
                }
            }
            else {
                // A final between two computer teams goes by a coin flip, as their other matches do.
                if (WINNERS_ROUNDTWO[0] == GameConstants.selectedTeam
                        || (WINNERS_ROUNDTWO[1] != GameConstants.selectedTeam && generator.nextInt() % 2 == 0)) {
                    // Slot 1 takes the title here because slot 0 holds the player, who did not
                    // win, or the computer draw came up even.
                    tourPanel.items[WINNER].sprite = avatars[WINNERS_ROUNDTWO[1]];
                    removeTeamFromTournament(WINNERS_ROUNDONE, WINNERS_ROUNDTWO[0]);
                    WINNERS_ROUNDTWO[0] = -1;
                    tourPanel.items[miniLogoIDS_ROUNDTHREE].variant = 2;
                }
                else {
                    tourPanel.items[WINNER].sprite = avatars[WINNERS_ROUNDTWO[0]];
                    removeTeamFromTournament(WINNERS_ROUNDONE, WINNERS_ROUNDTWO[1]);
                    WINNERS_ROUNDTWO[1] = -1;
                    tourPanel.items[miniLogoIDS_ROUNDTHREE].variant = 1;
                }
            }
        }
        // Incremented in every case, so canHandle and paint read the round just completed.
        phase++;
    }

    /**
     * Sets every entry equal to key to -1: with keys 4, -1, 4 and key 4 the array becomes all -1.
     */
    private static void removeTeamFromTournament(int[] keys, int key) {
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == key) {
                keys[i] = -1;
            }
        }
    }

    /**
     * Shifts every item by -dx and -dy and moves the offsets the same way, so paint needs no
     * separate offset: dx 8 moves items 8 px left and takes 8 from offsetX.
     */
    private static void scrollTourMap(int dx, int dy, ComponentPanel tp) {  // scroll o wartosc
        for (int i = 0; i < tp.items.length; i++) {
            tp.items[i].x2 -= dx;
            tp.items[i].x -= dx;
            tp.items[i].y2 -= dy;
            tp.items[i].y -= dy;
        }
        tp.offsetX -= dx;
        tp.offsetY -= dy;
    }

    /**
     * super.setActive runs first; then, with sound on, activation stops the MIDI player and
     * deactivation starts menu music, and with sound off neither call is made.
     */
    public final void setActive(boolean active) {
        super.setActive(active);
        if (GameConstants.soundOn) {
            if (active) {
                MidiLoader.stop();
            } else {
                MidiLoader.play(GameConstants.menuMusic);
            }
        }
    }
}
