/*
 * Runs the front-end menu screen as a set of ComponentPanel menus; this screen paints, ticks and
 * feeds keys only to the one held in mainMenu. On first show, onShow loads the "sett" record store
 * settings, or creates defaults. It then builds every panel and parks each one by 128: moved left,
 * with its two buttons moved down. Setting sliding makes onTick bring the active panel back into
 * place. Choosing an entry sets exiting plus pendingScreen or nextMenu, and the exit slide then
 * navigates away or swaps that panel in and slides it in. Sound, language and speed changes go
 * into GameConstants and CompactState and are saved at once.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import root.GoolMidlet;

/**
 * Panel fields are static, so the built panels and their item ids outlast this instance, and a
 * non-null mainMenu tells onShow that building is already done.
 */
public final class MainMenuScreen extends AppState implements InputListener {
    /**
     * The active panel, used by onTick, paint, handleKeys, onKeyPressed, changeLanguage and
     * changeSpeed; every init method except initProfileMenu overwrites it while building, so
     * callers reassign it afterwards.
     */
    public static ComponentPanel mainMenu;
    public static ComponentPanel teamMenu;
    public static ComponentPanel modeMenu;
    public static ComponentPanel gameMenu;
    public static ComponentPanel optionsMenu;
    public static ComponentPanel startMenu;
    public ComponentPanel profileMenu;
    /**
     * Panel that fadeIn makes active when the exit slide ends, unless pendingScreen is set; onShow
     * and onHide clear it.
     */
    public static ComponentPanel nextMenu;
    /**
     * Settings record read from the "sett" store; every settings change below saves it through
     * RecordStoreUtil.updateRecord straight away.
     */
    public static CompactState settings;

    /**
     * Distance of the active panel from its place: 128 when parked and 0 in place. fadeOut counts
     * it down and fadeIn counts it up, each in steps of GameConstants.transitionStep.
     */
    private int slideOffset;
    /**
     * Ids returned by addItem; handleCommand compares them with the active panel's selected value.
     */
    private static int gameItemId;
    private static int teamItemId;
    private static int profileItemId;
    private static int aboutItemId;
    private static int helpItemId;
    private static int highScoresItemId;
    private static int teamSelectItemId;
    private static int teamTournamentItemId;
    private static int modeItemId;
    private static int gameModeItemId;
    private static int clearScoresItemId;
    /**
     * Screen name handed to navigator once the exit slide ends; when set it takes precedence over
     * nextMenu.
     */
    private String pendingScreen;
    private int soundItemId;
    private int languageItemId;
    private int speedItemId;
    private int tutorialItemId;
    private int resetItemId;
    /**
     * One-character buffer; changeLanguage replaces its character to build the language label.
     */
    private StringBuffer levelBuffer = new StringBuffer("1");
    /**
     * changeLanguage wraps the language within 1..maxLanguage, and changeSpeed wraps the speed
     * within minSpeed..maxSpeed.
     */
    private int maxLanguage = 3;
    private int minSpeed = 1;
    private int maxSpeed = 5;
    /**
     * True while panels are rebuilt, so paint skips mainMenu, which during that window is
     * whichever panel was built last.
     */
    private boolean inTransition = false;
    /**
     * Argument passed with pendingScreen; only the game entry sets it (Integer 1), and onShow
     * clears it.
     */
    private Object pendingArg = null;

    public MainMenuScreen(String name, Activatable host) {
        super(name, host);
    }

    /**
     * Each tick runs at most one slide, and the entry slide (sliding) is checked before the exit
     * slide (exiting).
     */
    public final void onTick(int delta) {
        mainMenu.select(delta);
        super.onTick(delta);

        if(sliding) {
            this.fadeOut();
        } else if(exiting) {
            this.fadeIn();
        }

    }

    /**
     * Keys are ignored during either slide, so a panel is never left half moved by a new command.
     * Panels are matched by id in a fixed order, and modeMenu is null-checked because onShow
     * builds it only when settings.ready is 1. Key -7 quits from the start, game and mode panels
     * and steps back from the others. Keys -6, -5 and KEY_NUM5 all pass the current selection to
     * handleCommand.
     */
    public final void onKeyPressed(int keyCode) {
        if(!(sliding || exiting)) {
            if(mainMenu.id == MainMenuScreen.startMenu.id) {
                if(keyCode == -7) {
                    // The instance is fetched before the static shutdown. mainMenu is then nulled,
                    // so a later onShow reloads settings and rebuilds every panel.
                    FontRenderer.getInstance();
                    FontRenderer.shutdown();
                    GoolMidlet.midlet.destroyApp(false);
                    mainMenu = null;
                } else if(keyCode == -6 || keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
                    this.handleCommand(MainMenuScreen.mainMenu.id, MainMenuScreen.mainMenu.selected);
                }
            } else if(mainMenu.id == MainMenuScreen.teamMenu.id) {
                if(keyCode == -7) {
                    // Back from the team panel returns to the start panel through the normal exit
                    // slide.
                    nextMenu = MainMenuScreen.startMenu;
                    this.exiting = true;
                } else if(keyCode == -6 || keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
                    this.handleCommand(MainMenuScreen.mainMenu.id, MainMenuScreen.mainMenu.selected);
                }
            } else if(mainMenu.id == MainMenuScreen.gameMenu.id) {
                if(keyCode == -7) {
                    FontRenderer.getInstance();
                    FontRenderer.shutdown();
                    GoolMidlet.midlet.destroyApp(false);
                    mainMenu = null;
                } else if(keyCode == -6 || keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
                    this.handleCommand(MainMenuScreen.mainMenu.id, MainMenuScreen.mainMenu.selected);
                }
            } else if(mainMenu.id == MainMenuScreen.optionsMenu.id) {
                if(keyCode == -7) {
                    // Back from the options panel returns to the profile panel.
                    nextMenu = this.profileMenu;
                    this.exiting = true;
                } else if(keyCode == -6 || keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
                    this.handleCommand(MainMenuScreen.mainMenu.id, MainMenuScreen.mainMenu.selected);
                }
            } else if(MainMenuScreen.modeMenu != null && mainMenu.id == MainMenuScreen.modeMenu.id) {
                if(keyCode == -7) {
                    FontRenderer.getInstance();
                    FontRenderer.shutdown();
                    GoolMidlet.midlet.destroyApp(false);
                    mainMenu = null;
                } else if(keyCode == -6 || keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
                    this.handleCommand(MainMenuScreen.mainMenu.id, MainMenuScreen.mainMenu.selected);
                }
            } else if(mainMenu.id == this.profileMenu.id) {
                if(keyCode == -7) {
                    nextMenu = MainMenuScreen.startMenu;
                    this.exiting = true;
                } else if(keyCode == -6 || keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
                    this.handleCommand(MainMenuScreen.mainMenu.id, MainMenuScreen.mainMenu.selected);
                } else if(keyCode == -4 || keyCode == Canvas.KEY_NUM6) {
                    if(MainMenuScreen.mainMenu.selected == 0 || MainMenuScreen.mainMenu.selected == 1 || MainMenuScreen.mainMenu.selected == 2) {
                        if(MainMenuScreen.mainMenu.selected == 0) {
                            this.toggleSound();
                        }

                        if(MainMenuScreen.mainMenu.selected == 1) {
                            this.changeLanguage(1);
                        }

                        if(MainMenuScreen.mainMenu.selected == 2) {
                            this.changeSpeed(1);
                        }
                    }
                } else if(keyCode == -3 || keyCode == Canvas.KEY_NUM4) {
                    if(MainMenuScreen.mainMenu.selected == 0 || MainMenuScreen.mainMenu.selected == 1 || MainMenuScreen.mainMenu.selected == 2) {
                        if(MainMenuScreen.mainMenu.selected == 0) {
                            this.toggleSound();
                        }

                        if(MainMenuScreen.mainMenu.selected == 1) {
                            this.changeLanguage(-1);
                        }

                        if(MainMenuScreen.mainMenu.selected == 2) {
                            this.changeSpeed(-1);
                        }
                    }
                }
            }

        }
    }

    /**
     * The base class paints first so the menu is drawn over it; inTransition hides mainMenu while
     * a rebuild is in progress.
     */
    public final void paint(Graphics g) {
        super.paint(g);
        if(!this.inTransition) {
            MainMenuScreen.mainMenu.paint(g);
        }
    }

    /**
     * Builds the start panel with two columns, margin and width minus margin, and ten row entries;
     * each layout list here ends with -1. If scale(1) is 12, the entry rows are 12 and then 14
     * each. This method is static and, unlike the other init methods, sets no owner.
     */
    public static void initMainMenu() {
        int fh = FontRenderer.getInstance().scale(1);
        int[] cols = new int[3];
        int[] rows = new int[10];

        cols[0] = GameConstants.margin;
        cols[1] = GameConstants.screenImage.getWidth() - GameConstants.margin;
        cols[2] = -1;

        rows[0] = GameConstants.menuX - GameConstants.columnGap;
        rows[1] = fh;
        rows[2] = fh + 2;
        rows[3] = fh + 2;
        rows[4] = fh + 2;
        rows[5] = fh + 2;
        rows[6] = fh + 2;
        rows[7] = fh + 2;
        rows[8] = fh + 2;
        rows[9] = -1;

        // The count of 9 matches six entries, the separator and two buttons. shiftMenu needs the
        // two buttons to be added last.
        mainMenu = ComponentPanel.create(9, rows, cols, 128, 160, (byte) 1, (byte) 0);
        // When CompactState.lives is not 1, the game entry gets -1 and inactive fonts, and the
        // other entries take positions 0..4 instead of 1..5.
        if(CompactState.lives == 1) {
            gameItemId = mainMenu.addItem(4, 0, 3, 1, null, Strings.game);
            teamItemId = mainMenu.addItem(4, 1, 4, 1, null, Strings.team);
            profileItemId = mainMenu.addItem(4, 2, 5, 1, null, Strings.tournament);
            // handleCommand routes by these ids, so each id must keep the label of its screen.
            highScoresItemId = mainMenu.addItem(4, 3, 6, 1, null, Strings.highScores);
            helpItemId = mainMenu.addItem(4, 4, 7, 1, null, Strings.help);
            aboutItemId = mainMenu.addItem(4, 5, 8, 1, null, Strings.about);
        } else {
            gameItemId = mainMenu.addItem(4, -1, 3, 1, null, Strings.game);
            mainMenu.setFonts(gameItemId, "FONT_INACTIVE", "FONT_INACTIVE", "FONT_INACTIVE");
            teamItemId = mainMenu.addItem(4, 0, 4, 1, null, Strings.team);
            profileItemId = mainMenu.addItem(4, 1, 5, 1, null, Strings.tournament);
            highScoresItemId = mainMenu.addItem(4, 2, 6, 1, null, Strings.highScores);
            helpItemId = mainMenu.addItem(4, 3, 7, 1, null, Strings.help);
            aboutItemId = mainMenu.addItem(4, 4, 8, 1, null, Strings.about);
        }

        mainMenu.addItem(4, -1, 9, 1, null, Strings.separator);
        // The Ok and Back buttons are the panel's last two items, which shiftMenu moves vertically
        // rather than horizontally.
        int buttonId = mainMenu.addItem(2, GameConstants.buttonBounds.width, GameConstants.buttonBounds.height, -1, 9, 0, 33, 18, GameConstants.buttonBounds, Strings.btnOk, 0, 0);
        mainMenu.setFonts(buttonId, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
        buttonId = mainMenu.addItem(2, GameConstants.buttonBounds.width, GameConstants.buttonBounds.height, -1, 9, 2, 36, 18, GameConstants.buttonBounds, Strings.btnBack, 0, 0);
        mainMenu.setFonts(buttonId, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
        // startMenu keeps this panel after mainMenu is reassigned by the next init method.
        startMenu = mainMenu;
    }

    /**
     * Builds the two-entry team panel and stores it in teamMenu. rows[1] and rows[4] pad the space
     * above and below the entries. For a screen image 160 high and scale(1) of 12, each pad is
     * 160/2 - 24 = 56.
     */
    private void initTeamMenu() {
        int buttonHeight = FontRenderer.getInstance().scale(1);
        int[] cols = new int[3];
        cols[0] = GameConstants.margin;
        cols[1] = GameConstants.screenImage.getWidth() - GameConstants.margin;
        cols[2] = -1;

        int[] rows = new int[6];
        rows[0] = GameConstants.menuX + 8;
        rows[1] = GameConstants.screenImage.getHeight() / 2 - 2 * buttonHeight;
        rows[2] = buttonHeight + 2;
        rows[3] = buttonHeight + 2;
        rows[4] = GameConstants.screenImage.getHeight() / 2 - 2 * buttonHeight;
        rows[5] = -1;

        // Four items: two entries, then the Ok and Exit buttons.
        mainMenu = ComponentPanel.create(4, rows, cols, 128, 160, (byte) 1, (byte) 0);
        mainMenu.owner = this;

        teamTournamentItemId = mainMenu.addItem(4, 0, 2, 1, null, Strings.teamTournamentLabel);
        teamSelectItemId = mainMenu.addItem(4, 1, 3, 1, null, Strings.teamSelectLabel);

        int btnId = mainMenu.addItem(2, GameConstants.buttonBounds.width, GameConstants.buttonBounds.height, -1, 5, 0, 33, 18, GameConstants.buttonBounds, Strings.btnOk, 0, 0);
        mainMenu.setFonts(btnId, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
        btnId = mainMenu.addItem(2, GameConstants.buttonBounds.width, GameConstants.buttonBounds.height, -1, 5, 2, 36, 18, GameConstants.buttonBounds, Strings.btnExit, 0, 0);
        mainMenu.setFonts(btnId, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
        teamMenu = mainMenu;
    }

    /**
     * Builds the control mode panel shown when settings.ready is 1. Only the second entry's id is
     * kept, so handleCommand treats every other selection, buttons included, as the first choice.
     */
    private void initModeMenu() {
        int buttonHeight = FontRenderer.getInstance().scale(1);
        int[] cols = new int[3];
        cols[0] = GameConstants.margin;
        cols[1] = GameConstants.screenImage.getWidth() - GameConstants.margin;
        cols[2] = -1;

        int[] rows = new int[6];
        rows[0] = GameConstants.menuX + 8;
        rows[1] = GameConstants.screenImage.getHeight() / 2 - 2 * buttonHeight;
        rows[2] = buttonHeight + 2;
        rows[3] = buttonHeight + 2;
        rows[4] = GameConstants.screenImage.getHeight() / 2 - 2 * buttonHeight;
        rows[5] = -1;

        mainMenu = ComponentPanel.create(5, rows, cols, 128, 160, (byte) 1, (byte) 0);
        mainMenu.owner = this;

        mainMenu.addItem(4, 0, 2, 1, null, Strings.modeTitleA);
        modeItemId = mainMenu.addItem(4, 1, 3, 1, null, Strings.modeTitleB);
        // Title item, placed with -1 like the separator and drawn in normal fonts in every state.
        int itemId = mainMenu.addItem(2, -1, 1, 1, null, Strings.teamTitle);
        mainMenu.setFonts(itemId, "FONT_NORMAL", "FONT_NORMAL", "FONT_NORMAL");

        itemId = mainMenu.addItem(2, GameConstants.buttonBounds.width, GameConstants.buttonBounds.height, -1, 5, 0, 33, 18, GameConstants.buttonBounds, Strings.btnOk, 0, 0);
        mainMenu.setFonts(itemId, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
        itemId = mainMenu.addItem(2, GameConstants.buttonBounds.width, GameConstants.buttonBounds.height, -1, 5, 2, 36, 18, GameConstants.buttonBounds, Strings.btnBack, 0, 0);
        mainMenu.setFonts(itemId, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
        modeMenu = mainMenu;
    }

    /**
     * Builds the sound question panel. handleCommand turns sound on only for gameModeItemId, the
     * optionYes entry, and off for anything else.
     */
    private void initGameMenu() {
        int buttonHeight = FontRenderer.getInstance().scale(1);
        int[] cols = new int[3];
        cols[0] = GameConstants.margin;
        cols[1] = GameConstants.screenImage.getWidth() - GameConstants.margin;
        cols[2] = -1;

        int[] rows = new int[6];
        rows[0] = GameConstants.menuX + 8;
        rows[1] = GameConstants.screenImage.getHeight() / 2 - 2 * buttonHeight;
        rows[2] = buttonHeight + 2;
        rows[3] = buttonHeight + 2;
        rows[4] = GameConstants.screenImage.getHeight() / 2 - 2 * buttonHeight;
        rows[5] = -1;

        mainMenu = ComponentPanel.create(5, rows, cols, 128, 160, (byte) 1, (byte) 0);
        mainMenu.owner = this;

        gameModeItemId = mainMenu.addItem(4, 0, 2, 1, null, Strings.optionYes);
        mainMenu.addItem(4, 1, 3, 1, null, Strings.gameModeB);
        int itemId = mainMenu.addItem(2, -1, 1, 1, null, Strings.gameModeA);
        mainMenu.setFonts(itemId, "FONT_NORMAL", "FONT_NORMAL", "FONT_NORMAL");

        itemId = mainMenu.addItem(2, GameConstants.buttonBounds.width, GameConstants.buttonBounds.height, -1, 5, 0, 33, 18, GameConstants.buttonBounds, Strings.btnOk, 0, 0);
        mainMenu.setFonts(itemId, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
        itemId = mainMenu.addItem(2, GameConstants.buttonBounds.width, GameConstants.buttonBounds.height, -1, 5, 2, 36, 18, GameConstants.buttonBounds, Strings.btnBack, 0, 0);
        mainMenu.setFonts(itemId, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
        gameMenu = mainMenu;
    }

    /**
     * Builds the clear-scores panel, reached from the profile tutorial entry. Unlike the team
     * layout, rows[4] here is another scale(1) + 2 row instead of a half-screen pad.
     */
    private void initOptionsMenu() {
        int buttonHeight = FontRenderer.getInstance().scale(1);
        int[] cols = new int[3];
        cols[0] = GameConstants.margin;
        cols[1] = GameConstants.screenImage.getWidth() - GameConstants.margin;
        cols[2] = -1;

        int[] rows = new int[6];
        rows[0] = GameConstants.menuX + 8;
        rows[1] = GameConstants.screenImage.getHeight() / 2 - 2 * buttonHeight;
        rows[2] = buttonHeight + 2;
        rows[3] = buttonHeight + 2;
        rows[4] = buttonHeight + 2;
        rows[5] = -1;

        mainMenu = ComponentPanel.create(5, rows, cols, 128, 160, (byte) 1, (byte) 0);
        mainMenu.owner = this;

        clearScoresItemId = mainMenu.addItem(4, 0, 3, 1, null, Strings.optionYes);
        mainMenu.addItem(4, 1, 4, 1, null, Strings.gameModeB);
        // Slider width is 128 - 2h - h/2, where h is scale(1); with h = 12 that gives 128 - 24 - 6
        // = 98. Its height comes from scale(10).
        int itemId = mainMenu.addItem(1, 128 - 2 * buttonHeight - buttonHeight / 2, FontRenderer.getInstance().scale(10), -1, 1, 1, 10, 10, null, Strings.slider, 0, 0);
        mainMenu.setFonts(itemId, "FONT_NORMAL", "FONT_NORMAL", "FONT_NORMAL");

        itemId = mainMenu.addItem(2, GameConstants.buttonBounds.width, GameConstants.buttonBounds.height, -1, 5, 0, 33, 18, GameConstants.buttonBounds, Strings.btnOk, 0, 0);
        mainMenu.setFonts(itemId, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
        itemId = mainMenu.addItem(2, GameConstants.buttonBounds.width, GameConstants.buttonBounds.height, -1, 5, 2, 36, 18, GameConstants.buttonBounds, Strings.btnExit, 0, 0);
        mainMenu.setFonts(itemId, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
        optionsMenu = mainMenu;
    }

    /**
     * Creates the "sett" store and saves a CompactState built from zeros, with its high flag,
     * level and mid flag then set to 1, so loadSettings has a first record to read.
     */
    private static void createDefaultSettings() {
        RecordStoreUtil.createRecordStore("sett");
        settings = new CompactState((byte) 0, (byte) 0, (byte) 0, (byte) 0);
        settings.setFlagHigh((byte) 1);
        settings.setLevel((byte) 1);
        settings.setFlagMid((byte) 1);
        RecordStoreUtil.saveRecord("sett", settings);
    }

    /**
     * Opens "sett" without creating it, only to test that it exists. Any RecordStoreException,
     * including a missing store, leads to defaults being written before loading.
     */
    private static void loadSettings() {
        try {
            RecordStore.openRecordStore("sett", false).closeRecordStore();
        } catch(RecordStoreException e) {
            // settings store doesn't exist - create it
            createDefaultSettings();
        }

        Vector vec = null;

        try {
            // The class object lets RecordStoreUtil.loadRecords build CompactState records from
            // the store.
            Class settingsClass = Class.forName("unnamed.CompactState");
            vec = RecordStoreUtil.loadRecords("sett", settingsClass);
        } catch(ClassNotFoundException e) {
            throw new RuntimeException("Impossible!");
        }

        // Only the first record is used. gameAvailable then decides in handleCommand whether the
        // game entry opens Game or Tournament.
        settings = (CompactState) vec.elementAt(0);
        GameConstants.gameAvailable = CompactState.score == 1;
    }

    /**
     * Copies saved values into GameConstants before building the eight-item profile panel, so its
     * labels show stored settings. CompactState.volume goes into speed, CompactState.speed goes
     * into language, and bufferB 1 means sound on. langOffset is 64 plus 64 per language, so
     * language 2 gives 192.
     */
    private void initProfileMenu() {
        GameConstants.speed = CompactState.volume;
        GameConstants.language = CompactState.speed;
        GameConstants.langOffset = 64 + GameConstants.language * 64;
        if(CompactState.bufferB == 1) {
            GameConstants.soundOn = true;
        } else {
            GameConstants.soundOn = false;
        }

        int buttonHeight = FontRenderer.getInstance().scale(1);
        int[] cols = new int[3];
        cols[0] = GameConstants.margin;
        cols[1] = GameConstants.screenImage.getWidth() - GameConstants.margin;
        cols[2] = -1;

        int[] rows = new int[10];
        rows[0] = GameConstants.menuX;
        // rows[1] is a quarter of scale(1), and rows[8] is h + 4 + h/2. With h = 12 these are 3
        // and 22.
        rows[1] = buttonHeight / 4;
        rows[2] = buttonHeight + 2;
        rows[3] = buttonHeight + 2;
        rows[4] = buttonHeight + 2;
        rows[5] = buttonHeight + 2;
        rows[6] = buttonHeight + 2;
        rows[7] = buttonHeight + 2;
        rows[8] = buttonHeight + 4 + buttonHeight / 2;
        rows[9] = -1;

        ComponentPanel profilePanel = ComponentPanel.create(8, rows, cols, 128, 160, (byte) 1, (byte) 0);
        profilePanel.owner = this;

        String valueText;
        if(GameConstants.soundOn) {
            valueText = "" + Strings.soundOn;
        } else {
            valueText = "" + Strings.soundOff;
        }

        // Each label is built as label, space and value; changeLanguage, changeSpeed and
        // toggleSound rebuild them in the same shape.
        soundItemId = profilePanel.addItem(4, 0, 3, 1, null, new StringBuffer().append(Strings.soundLabel).append(" ").append(valueText));
        languageItemId = profilePanel.addItem(4, 1, 4, 1, null, new StringBuffer().append(Strings.languageLabel).append(" ").append(CompactState.speed));
        valueText = "" + CompactState.volume + Strings.speedSuffix;
        this.speedItemId = profilePanel.addItem(4, 2, 5, 1, null, new StringBuffer().append(Strings.speedLabel).append(" ").append(valueText));
        tutorialItemId = profilePanel.addItem(4, 3, 6, 1, null, Strings.tutorialLabel);
        resetItemId = profilePanel.addItem(4, 4, 7, 1, null, Strings.resetLabel);
        profilePanel.addItem(4, -1, 7, 1, null, Strings.separator);
        // The buttons are added last, Exit before Ok, so shiftMenu treats them as the panel's
        // final two items.
        int cancelButtonId = profilePanel.addItem(4, GameConstants.buttonBounds.width, GameConstants.buttonBounds.height, -1, 9, 3, 36, 18, GameConstants.buttonBounds, Strings.btnExit, 0, 0);
        profilePanel.setFonts(cancelButtonId, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
        cancelButtonId = profilePanel.addItem(4, GameConstants.buttonBounds.width, GameConstants.buttonBounds.height, -1, 9, 0, 33, 18, GameConstants.buttonBounds, Strings.btnOk, 0, 0);
        profilePanel.setFonts(cancelButtonId, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");

        profilePanel.owner = this;
        // profileMenu is an instance field, and this method leaves mainMenu untouched.
        profileMenu = profilePanel;
    }

    public final boolean onShow(Object arg) {
        super.onShow(arg);
        this.pendingArg = null;
        // mainMenu is null on the first show and after the quit key cleared it; only then are
        // settings loaded and panels built.
        if(mainMenu == null) {
            loadSettings();
            // Strings are reloaded when the stored bufferC and the current Strings.controlMode
            // form the pair (1, 1) or (0, 2).
            if(CompactState.bufferC == 1 && Strings.controlMode == 1 || CompactState.bufferC == 0 && Strings.controlMode == 2) {
                Strings.reload();
            }

            // Every init below except initProfileMenu overwrites mainMenu. inTransition keeps
            // paint off it until the panel to show is picked.
            this.inTransition = true;
            this.initTeamMenu();
            this.initOptionsMenu();
            this.initProfileMenu();
            initMainMenu();
            this.initGameMenu();
            mainMenu = gameMenu;
            // When settings.ready is 1, the mode panel is shown instead of the game panel.
            // Settings are reset and saved straight after it is built.
            if(settings.ready == 1) {
                this.initModeMenu();
                settings.reset();
                RecordStoreUtil.updateRecord("sett", settings);
                mainMenu = modeMenu;
            }

            this.inTransition = false;
        }

        // Parks every panel still in place: x >= 0 marks a panel not yet shifted, so none is
        // shifted twice. A panel at x = 0 ends at -128 with its buttons 128 lower, and fadeOut
        // later brings back only mainMenu.
        this.slideOffset = 128;
        if(MainMenuScreen.startMenu.x >= 0) {
            shiftMenu(this.slideOffset, MainMenuScreen.startMenu);
        }

        if(MainMenuScreen.gameMenu.x >= 0) {
            shiftMenu(this.slideOffset, MainMenuScreen.gameMenu);
        }

        if(MainMenuScreen.optionsMenu.x >= 0) {
            shiftMenu(this.slideOffset, MainMenuScreen.optionsMenu);
        }

        if(MainMenuScreen.modeMenu != null && MainMenuScreen.modeMenu.x >= 0) {
            shiftMenu(this.slideOffset, MainMenuScreen.modeMenu);
        }

        if(MainMenuScreen.teamMenu.x >= 0) {
            shiftMenu(this.slideOffset, MainMenuScreen.teamMenu);
        }

        if(this.profileMenu.x >= 0) {
            shiftMenu(this.slideOffset, this.profileMenu);
        }

        // scrollOffset is lowered by the same 128, and fadeOut raises it back step by step with
        // the panel.
        if(scrollOffset >= 0) {
            this.scrollMenu(this.slideOffset);
        }

        // sliding starts the entry slide on the next tick, and stale navigation targets from an
        // earlier visit are dropped.
        this.sliding = true;
        this.pendingScreen = null;
        nextMenu = null;

        return true;
    }

    /**
     * itemId is the active panel's selected value, matched against the ids saved by the init
     * methods. Most branches only set exiting and a target, leaving the move to fadeIn. The team
     * select, reset and tutorial entries act at once.
     */
    private void handleCommand(int panelId, int itemId) {
        if(panelId == MainMenuScreen.startMenu.id) {
            if(itemId == gameItemId) {
                // dirtyA is set true here and set false by the team tournament entry. With
                // gameAvailable, Game opens with Integer 1 as its argument; otherwise Tournament
                // opens.
                GameConstants.dirtyA = true;
                if(GameConstants.gameAvailable) {
                    this.pendingArg = new Integer(1);
                    this.pendingScreen = "Game";
                } else {
                    this.pendingScreen = "Tournament";
                }

                this.exiting = true;
            }

            if(itemId == aboutItemId) {
                this.pendingScreen = "About";
                this.exiting = true;
                return;
            }

            if(itemId == helpItemId) {
                this.pendingScreen = "Help";
                this.exiting = true;
                return;
            }

            if(itemId == teamItemId) {
                nextMenu = MainMenuScreen.teamMenu;
                this.exiting = true;
                return;
            }

            if(itemId == profileItemId) {
                nextMenu = this.profileMenu;
                this.exiting = true;
                return;
            }

            if(itemId == highScoresItemId) {
                this.pendingScreen = "HighScores";
                this.exiting = true;
                return;
            }
        } else if(panelId == MainMenuScreen.teamMenu.id) {
            if(itemId == teamSelectItemId) {
                // Navigates at once, with this screen as the argument, and skips the exit slide.
                navigator.navigate("SelectTeam", this);
                return;
            }

            if(itemId == teamTournamentItemId) {
                GameConstants.dirtyA = false;
                this.pendingScreen = "SelectTeam";
                this.exiting = true;
                return;
            }
        } else {
            if(panelId == MainMenuScreen.gameMenu.id) {
                // soundOn is preset to the opposite of the choice because toggleSound flips it.
                // gameModeItemId presets false and ends with sound on, while any other id, buttons
                // included, ends with sound off. toggleSound also updates the label, the music and
                // the store.
                if(itemId != gameModeItemId) {
                    GameConstants.soundOn = true;
                } else {
                    GameConstants.soundOn = false;
                }

                this.toggleSound();
                this.exiting = true;
                nextMenu = MainMenuScreen.startMenu;
                return;
            }

            if(panelId == MainMenuScreen.optionsMenu.id) {
                if(itemId == clearScoresItemId) {
                    // The "highs" store is cleared only if it exists, while the in-memory scores
                    // are always cleared; any selection then returns to the profile panel.
                    if(RecordStoreUtil.recordStoreExists("highs")) {
                        RecordStoreUtil.clearRecords("highs");
                    }

                    HighScoresState.clearScores();
                }

                this.exiting = true;
                nextMenu = this.profileMenu;
                return;
            }

            if(MainMenuScreen.modeMenu != null && panelId == MainMenuScreen.modeMenu.id) {
                // modeItemId picks controlMode 1 with bufferC 1, and anything else picks
                // controlMode 2 with bufferC 0. The choice is saved and strings reloaded before
                // the panels are rebuilt, so they take the new text.
                if(itemId == modeItemId) {
                    Strings.controlMode = 1;
                    CompactState.bufferC = 1;
                } else {
                    Strings.controlMode = 2;
                    CompactState.bufferC = 0;
                }

                RecordStoreUtil.updateRecord("sett", settings);
                Strings.reload();
                this.inTransition = true;
                // With slideOffset already at 128 and every new panel parked, fadeIn has nothing
                // to move. After its delay it swaps gameMenu in, which then slides in.
                this.slideOffset = 128;
                this.initTeamMenu();
                if(MainMenuScreen.teamMenu.x >= 0) {
                    shiftMenu(this.slideOffset, MainMenuScreen.teamMenu);
                }

                initMainMenu();
                if(MainMenuScreen.startMenu.x >= 0) {
                    shiftMenu(this.slideOffset, MainMenuScreen.startMenu);
                }

                // initProfileMenu leaves mainMenu alone, so after this block mainMenu is the new
                // gameMenu built last.
                this.initProfileMenu();
                if(this.profileMenu.x >= 0) {
                    shiftMenu(this.slideOffset, this.profileMenu);
                }

                this.initGameMenu();
                if(MainMenuScreen.gameMenu.x >= 0) {
                    shiftMenu(this.slideOffset, MainMenuScreen.gameMenu);
                }

                if(scrollOffset >= 0) {
                    this.scrollMenu(this.slideOffset);
                }

                this.inTransition = false;
                this.exiting = true;
                nextMenu = MainMenuScreen.gameMenu;
                return;
            }

            if(panelId == this.profileMenu.id) {
                // Choosing one of these rows steps its value up by one, like key -4 or KEY_NUM6.
                if(itemId == languageItemId) {
                    this.changeLanguage(1);
                    return;
                }

                if(itemId == speedItemId) {
                    this.changeSpeed(1);
                    return;
                }

                if(itemId == soundItemId) {
                    this.toggleSound();
                    return;
                }

                if(itemId == resetItemId) {
                    // Reloads strings and stores bufferC from the resulting controlMode, 1 for
                    // mode 2 and 0 otherwise. It then rebuilds the team, options, start and
                    // profile panels; the game panel is kept as it was.
                    Strings.reload();
                    if(Strings.controlMode == 2) {
                        CompactState.bufferC = 1;
                    } else {
                        CompactState.bufferC = 0;
                    }

                    RecordStoreUtil.updateRecord("sett", settings);
                    this.inTransition = true;
                    this.slideOffset = 128;
                    this.initTeamMenu();
                    if(MainMenuScreen.teamMenu.x >= 0) {
                        shiftMenu(this.slideOffset, MainMenuScreen.teamMenu);
                    }

                    this.initOptionsMenu();
                    if(MainMenuScreen.optionsMenu.x >= 0) {
                        shiftMenu(this.slideOffset, MainMenuScreen.optionsMenu);
                    }

                    initMainMenu();
                    if(MainMenuScreen.startMenu.x >= 0) {
                        shiftMenu(this.slideOffset, MainMenuScreen.startMenu);
                    }

                    this.initProfileMenu();
                    // The new profile panel is not parked and slideOffset is 0, so it becomes
                    // mainMenu directly with no slide. The selection moves to index 4, the fifth
                    // item added, which is the reset entry.
                    if(this.profileMenu.selected >= 0) {
                        this.profileMenu.items[this.profileMenu.selected].textWidthCache = 0;
                    }

                    GameConstants.dirtyB = true;
                    GameConstants.dirtyC = true;
                    GameConstants.dirtyD = true;
                    this.profileMenu.items[4].textWidthCache = 1;
                    this.profileMenu.selected = 4;
                    this.inTransition = false;
                    this.slideOffset = 0;
                    nextMenu = this.profileMenu;
                    mainMenu = nextMenu;
                    return;
                }

                if(itemId == tutorialItemId) {
                    // Switches to the options panel without a slide. optionsMenu is moved back by
                    // 128 if parked, profileMenu is parked if in place, and mainMenu is then set
                    // directly.
                    this.slideOffset = 128;
                    if(optionsMenu.x < 0) {
                        shiftMenu(-this.slideOffset, optionsMenu);
                    }

                    if(profileMenu.x >= 0) {
                        shiftMenu(this.slideOffset, profileMenu);
                    }

                    this.slideOffset = 0;
                    nextMenu = optionsMenu;
                    mainMenu = nextMenu;
                }
            }
        }

    }

    /**
     * Wraps within 1..maxLanguage, so 3 + 1 gives 1 and 1 - 1 gives 3. The label is reached
     * through mainMenu, which is the profile panel from both callers.
     */
    private void changeLanguage(int step) {
        GameConstants.language += step;
        if(GameConstants.language < 1) {
            GameConstants.language = this.maxLanguage;
        } else if(GameConstants.language > this.maxLanguage) {
            GameConstants.language = 1;
        }

        // The label character is read from GoolMidlet.alphabet at an offset of 4 from the language
        // number.
        levelBuffer.setCharAt(0, GoolMidlet.alphabet[GameConstants.language + 4]);
        mainMenu.getItem(languageItemId).text = new StringBuffer().append(Strings.languageLabel).append(" ").append(levelBuffer);
        // Stored in CompactState.speed, the field initProfileMenu reads back into language. It is
        // saved at once, then langOffset is recomputed with the same 64-per-language formula.
        CompactState.speed = (byte) GameConstants.language;
        RecordStoreUtil.updateRecord("sett", settings);
        GameConstants.langOffset = 64 + GameConstants.language * 64;
    }

    /**
     * Wraps within minSpeed..maxSpeed, so 5 + 1 gives 1 and 1 - 1 gives 5. The value is stored in
     * CompactState.volume, which initProfileMenu reads back into GameConstants.speed.
     */
    private void changeSpeed(int step) {
        GameConstants.speed += step;
        if(GameConstants.speed < this.minSpeed) {
            GameConstants.speed = this.maxSpeed;
        } else if(GameConstants.speed > this.maxSpeed) {
            GameConstants.speed = this.minSpeed;
        }

        CompactState.volume = (byte) GameConstants.speed;
        RecordStoreUtil.updateRecord("sett", settings);
        String speedText = "" + GameConstants.speed + Strings.speedSuffix;
        mainMenu.getItem(this.speedItemId).text = new StringBuffer().append(Strings.speedLabel).append(" ").append(speedText);
    }

    /**
     * The label goes through profileMenu rather than mainMenu, so this also works when called from
     * the game panel. bufferB mirrors soundOn, 1 for on and 0 for off, and is saved either way.
     * Turning sound on loads GameConstants.musicTrack, and turning it off stops playback.
     */
    private void toggleSound() {
        GameConstants.soundOn = !GameConstants.soundOn;
        if(GameConstants.soundOn) {
            profileMenu.getItem(this.soundItemId).text = new StringBuffer().append(Strings.soundLabel).append(" ").append(Strings.soundOn);
            CompactState.bufferB = 1;

            MidiLoader.load(GameConstants.musicTrack);
            RecordStoreUtil.updateRecord("sett", settings);
        } else {
            profileMenu.getItem(this.soundItemId).text = new StringBuffer().append(Strings.soundLabel).append(" ").append(Strings.soundOff);
            CompactState.bufferB = 0;
            MidiLoader.stop();
            RecordStoreUtil.updateRecord("sett", settings);
        }

    }

    /**
     * Key states from the navigator go only to the active panel.
     */
    public final void handleKeys() {
        mainMenu.handleKeys(navigator.getKeyStates());
    }

    /**
     * Brings mainMenu back in. The first call only records startTime. Once transitionDelay has
     * passed, each call moves the panel one step and raises scrollOffset by that step, until
     * slideOffset is no longer positive. With transitionStep 16, 128 takes eight moving calls.
     * startTime is then reset to 0 for the next slide.
     */
    private void fadeOut() {
        if(startTime == 0L) {
            startTime = currentTime;
            return;
        }

        if(currentTime - startTime > transitionDelay) {
            if(this.slideOffset > 0) {
                this.slideOffset -= GameConstants.transitionStep;
                shiftMenu(-GameConstants.transitionStep, mainMenu);
                this.scrollMenu(-GameConstants.transitionStep);
                return;
            }

            this.sliding = false;
            startTime = 0L;
        }

    }

    /**
     * Mirror of fadeOut: it moves mainMenu out until slideOffset reaches 128, then clears exiting.
     * If pendingScreen is set it navigates there with pendingArg; otherwise it makes nextMenu
     * active and starts sliding it in. With neither set, the panel stays parked.
     */
    private void fadeIn() {
        if(startTime == 0L) {
            startTime = currentTime;
            return;
        }

        if(currentTime - startTime > transitionDelay) {
            if(this.slideOffset < 128) {
                this.slideOffset += GameConstants.transitionStep;
                shiftMenu(GameConstants.transitionStep, mainMenu);
                this.scrollMenu(GameConstants.transitionStep);
                return;
            }

            this.exiting = false;
            startTime = 0L;
            if(this.pendingScreen != null) {
                navigator.navigate(this.pendingScreen, this.pendingArg);
                return;
            }

            if(nextMenu != null) {
                mainMenu = nextMenu;
                this.sliding = true;
            }
        }

    }

    /**
     * Clears navigation targets so a later onShow does not act on them, then requests garbage
     * collection.
     */
    public final void onHide() {
        this.pendingScreen = null;
        nextMenu = null;
        System.gc();
    }

    // moves all items but the last two horizontally and the last two (the buttons) vertically
    private static void shiftMenu(int offset, ComponentPanel panel) {
        int i;
        for(i = 0; i < panel.items.length - 2; ++i) {
            panel.items[i].textX -= offset;
            panel.items[i].drawX -= offset;
        }

        panel.x -= offset;
        panel.items[panel.items.length - 2].textY += offset;
        panel.items[panel.items.length - 1].textY += offset;
        panel.items[panel.items.length - 2].drawY += offset;
        panel.items[panel.items.length - 1].drawY += offset;
    }

    /**
     * scrollOffset comes from AppState. onShow subtracts 128 from it, and the slides change it in
     * step with the panel.
     */
    private void scrollMenu(int offset) {
        scrollOffset -= offset;
    }
}
