/*
 * Runs the front-end menu state. It loads or creates the "sett" record store, builds the main,
 * single player, options, sound, reset and (on a first run) language MenuForm screens into static
 * fields, and shows one of them at a time through currentMenu. Key presses go through keyPressed
 * to selectControl, which picks either another form (nextMenu) or another app state (nextState)
 * and raises out. update then runs out() to slide the form and background away, and enter() to
 * slide the next form in. Hidden forms sit one 240-pixel screen to the left, and option changes go
 * into GoolGlobals and are written back to the settings record at once.
 */
package menu;

import containers.Localizaton;

import framework.MainGameCanvas;
import framework.graphics.TextRenderer;
import framework.menu.IMenuFormListener;
import framework.menu.MenuControl;
import framework.menu.MenuForm;
import framework.sound.Music;
import framework.utils.rms.RMSUtils;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import root.GoolGlobals;
import root.GoolMidlet;

/**
 * This class represents the MainMenu
 * 
 */
public class MainMenu extends GoolMenu implements IMenuFormListener{
    
    /**
     * The form that is drawn and fed input. It is static, so it outlives this state between
     * initialize calls; null means the forms still have to be built, and the exit key sets it back
     * to null.
     */
    static MenuForm currentMenu;
    /**
     * Each builder below reassigns currentMenu while it works and stores the finished form in one
     * of these fields; keyPressed and selectControl tell forms apart by comparing their id with
     * these.
     */
    public static MenuForm spMenu;
    public static MenuForm qMenu;
    /**
     * Built only when the stored firstTime flag is 1, so it may be null; every use of it below is
     * guarded by a null check.
     */
    public static MenuForm langMenu;
    public static MenuForm soundMenu;
    public static MenuForm resetMenu;
    
    /**
     * Static because createMenu is static and cannot store into instance fields; optionsMenu below
     * is built by an instance method and belongs to this instance.
     */
    static MenuForm mainMenu;
    MenuForm optionsMenu;
    /**
     * Filled by loadSettings; every option setter changes a field here and writes the whole object
     * back to the "sett" store with RMSUtils.updateRecord.
     */
    public static RMSSettings settingsRecord = null;
    
    /**
     * Form to show after the out slide ends; it is ignored when nextState is also set.
     */
    public static MenuForm nextMenu;
    /**
     * Distance in pixels of the current form from its home position: 240 while off-screen, 0 when
     * shown. enter counts it down and out counts it up.
     */
    private int menuOffset;
    /**
     * Control IDs returned by createControl. selectControl compares the focused ID with them, so
     * they are refreshed each time the builders run again.
     */
    private static int continueID, singleID, multiID, optionsID, aboutID, helpID, hsID, tournamentID;
    private static int singleMatchID, langPolID, langEngID;
    private static int soundYesID;
    private static int resetYesID;
    
    /**
     * App state name requested when the out slide ends; null keeps the user inside these menu
     * forms.
     */
    private String nextState;
    
    /**
     * IDs of the options and quick form controls, filled by createOptionsMenu and createQuickMenu.
     */
    private int musicID, onOffID, sensitivityID, sensNumID, matchTimeID, minsID, clearHSID, languageID, continue2ID, music2ID, exit2ID;
    
    /**
     * Only its first character is rewritten, by changeSensitivity; the options label is first
     * built from settingsRecord.speed, so this buffer matters only after a change.
     */
    private StringBuffer sensitivityBuff = new StringBuffer("1");
    /**
     * Inclusive wrap-around limits: sensitivity cycles from 1 to 3 and match time from 1 to 5.
     */
    private int maxSensitivity = 3, minTime = 1, maxTime = 5;
    
    /**
     * True while forms are being rebuilt; render then draws only the superclass content.
     */
    private boolean pauseMenu = false;
    
    /**
    * Optional parameter passed to AppState change
    */
    private Object optionalParam = null;
    
    /**Constructor from superclass*/
    public MainMenu(String stateName, MainGameCanvas mainGameCanvas) {
        super(stateName, mainGameCanvas);
                
    }
    
    /**Update the menu, update the superclass and handle state change*/
    public void update(int deltaTime) {
        // The form is updated before the superclass, and the slide runs after both, with at most
        // one step of enter or out per call.
        currentMenu.update(deltaTime);
        super.update(deltaTime);
        // Only one slide runs per call; enter is checked first.
        if(enter)enter(deltaTime);
        else if(out)out(deltaTime);
    }
    
    /**When a key is pressed call the notifyKeypressed method*/
    public void keyPressed(int keyCode) {
        // Keys are ignored while a slide is running, so a form cannot be left twice or used while
        // it moves.
        if (!enter && !out) {
            if (currentMenu.id == mainMenu.id) {
                // On the main, sound and language forms the right soft key closes the MIDlet. On
                // the single player, reset and options forms it returns to the previous form.
                if (keyCode == MainGameCanvas.SOFTKEY_RIGHT) {
                    // Tears down the text renderer and the MIDlet, then nulls currentMenu so a
                    // later initialize would rebuild every form.
                    TextRenderer.getInstance().destroy();
                    GoolMidlet.midlet.destroyApp(false);
                    currentMenu = null;
                } else if (keyCode == MainGameCanvas.SOFTKEY_LEFT || keyCode == MainGameCanvas.KEY_FIRE || keyCode == Canvas.KEY_NUM5) {
                    // The left soft key, fire and 5 all select the focused control; the focused
                    // index is passed as the control ID.
                    selectControl(currentMenu.id, currentMenu.focusedID);
                }
            } else if (currentMenu.id == spMenu.id) {
                if (keyCode == MainGameCanvas.SOFTKEY_RIGHT) {
                    // Back from single player: out slides this form off, then out() makes mainMenu
                    // current and starts enter.
                    nextMenu = mainMenu;
                    out = true;
                } else if (keyCode == MainGameCanvas.SOFTKEY_LEFT || keyCode == MainGameCanvas.KEY_FIRE || keyCode == Canvas.KEY_NUM5) {
                    selectControl(currentMenu.id, currentMenu.focusedID);
                }
            } else if (currentMenu.id == soundMenu.id) {
                if (keyCode == MainGameCanvas.SOFTKEY_RIGHT) {
                    TextRenderer.getInstance().destroy();
                    GoolMidlet.midlet.destroyApp(false);
                    currentMenu = null;
                } else if (keyCode == MainGameCanvas.SOFTKEY_LEFT || keyCode == MainGameCanvas.KEY_FIRE || keyCode == Canvas.KEY_NUM5) {
                    selectControl(currentMenu.id, currentMenu.focusedID);
                }
            }
            else if (currentMenu.id == resetMenu.id) {
                if (keyCode == MainGameCanvas.SOFTKEY_RIGHT) {
                    // Back from the reset confirmation returns to the options form, not to the
                    // main form.
                    nextMenu = optionsMenu;
                    out = true;
                } else if (keyCode == MainGameCanvas.SOFTKEY_LEFT || keyCode == MainGameCanvas.KEY_FIRE || keyCode == Canvas.KEY_NUM5) {
                    selectControl(currentMenu.id, currentMenu.focusedID);
                } 
            }
            else if (langMenu != null && currentMenu.id == langMenu.id) {
                if (keyCode == MainGameCanvas.SOFTKEY_RIGHT) {
                    TextRenderer.getInstance().destroy();
                    GoolMidlet.midlet.destroyApp(false);
                    currentMenu = null;
                } else if (keyCode == MainGameCanvas.SOFTKEY_LEFT || keyCode == MainGameCanvas.KEY_FIRE || keyCode == Canvas.KEY_NUM5) {
                    selectControl(currentMenu.id, currentMenu.focusedID);
                }
            } else if (currentMenu.id == optionsMenu.id) {
                if (keyCode == MainGameCanvas.SOFTKEY_RIGHT) {
                    nextMenu = mainMenu;
                    out = true;
                } else if (keyCode == MainGameCanvas.SOFTKEY_LEFT || keyCode == MainGameCanvas.KEY_FIRE || keyCode == Canvas.KEY_NUM5) {
                    selectControl(currentMenu.id, currentMenu.focusedID);
                } else if (keyCode == MainGameCanvas.KEY_RIGHT_ARROW || keyCode == Canvas.KEY_NUM6) {
                    // Left and right change the focused option in place instead of opening
                    // anything. Focus 0 is music, 1 is sensitivity and 2 is match time, matching
                    // the focus indexes given when the options form is built.
                    if (currentMenu.focusedID == 0 || currentMenu.focusedID == 1 || currentMenu.focusedID == 2) {
                        if (currentMenu.focusedID == 0) {
                            changeMusic();
                        }
                        if (currentMenu.focusedID == 1) {
                            changeSensitivity(1);
                        }
                        if (currentMenu.focusedID == 2) {
                            changeTime(1);
                        }
                    }
                } else if (keyCode == MainGameCanvas.KEY_LEFT_ARROW || keyCode == Canvas.KEY_NUM4) {
                    // Same as the right arrow but stepping down; music is a toggle, so both
                    // directions flip it.
                    if (currentMenu.focusedID == 0 || currentMenu.focusedID == 1 || currentMenu.focusedID == 2) {
                        if (currentMenu.focusedID == 0) {
                            changeMusic();
                        }
                        if (currentMenu.focusedID == 1) {
                            changeSensitivity(-1);
                        }
                        if (currentMenu.focusedID == 2) {
                            changeTime(-1);
                        }
                    }
                }
            }
        }
    }

    /*Render the superclass and the menu*/
    public void render(Graphics g) {

        super.render(g);
        // Nothing but the superclass is drawn while pauseMenu is set, because currentMenu may
        // point at a form still being filled.
        if (pauseMenu) {
            return;
        }
        currentMenu.drawMenu(g);
    }

    /**
     * Create main menu
     */
    public static void createMenu(){
        // Rows are a top margin followed by one row of font height plus 2 per entry, and both
        // arrays end with -1. The form is created for 9 controls, matching the 9 built below.
        int fontSize = TextRenderer.getInstance().getStringHeight(1);
        int[] cols = {GoolGlobals.MAINMENU_MARGIN, GoolGlobals.menuBackground.getWidth()-GoolGlobals.MAINMENU_MARGIN, -1};
        int[] rows = {GoolGlobals.MAINMENU_BG_Y-GoolGlobals.MAINMENU_TXT_DY, fontSize, fontSize+2, fontSize+2, fontSize+2, fontSize+2, fontSize+2, fontSize+2, fontSize+2, -1};
        
        currentMenu = MenuForm.createMenuForm(9, rows, cols, 240, 320, MenuForm.PIXEL_SPACING, MenuForm.KEYS_UPDOWN);
        
        // With a saved game (RMSSettings.save 1), Continue takes focus index 0 and the other
        // entries follow from 1 to 5. Without one, Continue gets -1 like the other non-selectable
        // controls here, plus inactive fonts, and the other entries start at 0.
        if (RMSSettings.save == 1) {
            continueID = currentMenu.createControl(MenuControl.BUTTON, 0, 3, 1, null, Localizaton.MENU_CONTINUE);
            singleID = currentMenu.createControl(MenuControl.BUTTON, 1, 4, 1, null, Localizaton.MENU_SINGLE);
            optionsID = currentMenu.createControl(MenuControl.BUTTON, 2, 5, 1, null, Localizaton.MENU_OPTIONS);
            hsID = currentMenu.createControl(MenuControl.BUTTON, 3, 6, 1, null, Localizaton.MENU_HS);
            helpID = currentMenu.createControl(MenuControl.BUTTON, 4, 7, 1, null, Localizaton.MENU_HELP);
            aboutID = currentMenu.createControl(MenuControl.BUTTON, 5, 8, 1, null, Localizaton.MENU_ABOUT);
        } else {
            continueID = currentMenu.createControl(MenuControl.BUTTON, -1, 3, 1, null, Localizaton.MENU_CONTINUE);
            currentMenu.setRendererFonts(continueID, "FONT_INACTIVE", "FONT_INACTIVE", "FONT_INACTIVE");
            singleID = currentMenu.createControl(MenuControl.BUTTON, 0, 4, 1, null, Localizaton.MENU_SINGLE);
            optionsID = currentMenu.createControl(MenuControl.BUTTON, 1, 5, 1, null, Localizaton.MENU_OPTIONS);
            hsID = currentMenu.createControl(MenuControl.BUTTON, 2, 6, 1, null, Localizaton.MENU_HS);
            helpID = currentMenu.createControl(MenuControl.BUTTON, 3, 7, 1, null, Localizaton.MENU_HELP);
            aboutID = currentMenu.createControl(MenuControl.BUTTON, 4, 8, 1, null, Localizaton.MENU_ABOUT);
        }

        // Placeholder with empty text on row 9, given -1 like the labels.
        multiID = currentMenu.createControl(MenuControl.BUTTON, -1, 9, 1, null, Localizaton.EMPTY);
        
        // The last two controls of every form are the soft-key labels. changeMenuOffset moves them
        // vertically instead of sideways, so they must stay last.
        int tempID = currentMenu.createControl(MenuControl.LABEL, GoolGlobals.button.frameWidth, GoolGlobals.button.frameHeight, -1, 9, 0, 33, 18, GoolGlobals.button, Localizaton.SELECT, 0, 0);
        currentMenu.setRendererFonts(tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
        
        tempID = currentMenu.createControl(MenuControl.LABEL, GoolGlobals.button.frameWidth, GoolGlobals.button.frameHeight, -1, 9, 2, 36, 18, GoolGlobals.button, Localizaton.EXIT, 0, 0);
        currentMenu.setRendererFonts(tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");

        // Stored only after all controls exist; initialize and selectControl then compare form ids
        // against mainMenu.
        mainMenu = currentMenu;
    }
    /**
     * Create single player menu
     */
    private void createSinglePlayerMenu(){
        int fontSize = TextRenderer.getInstance().getStringHeight(1);
        int[] cols = {GoolGlobals.MAINMENU_MARGIN, GoolGlobals.menuBackground.getWidth()-GoolGlobals.MAINMENU_MARGIN, -1};
        // Rows are a top margin, a spacer of half the background height minus two lines, two
        // button rows, and an equal lower spacer, so the two buttons sit between matching gaps.
        int[] rows = {GoolGlobals.MAINMENU_BG_Y+8, GoolGlobals.menuBackground.getHeight()/2-2*fontSize, fontSize+2, fontSize+2, GoolGlobals.menuBackground.getHeight()/2-2*fontSize, -1};
        
        currentMenu = MenuForm.createMenuForm(4, rows, cols, 240, 320, MenuForm.PIXEL_SPACING, MenuForm.KEYS_UPDOWN);
        currentMenu.listener=this;
        // Focus indexes 0 and 1 go on rows 2 and 3, between the two spacer rows.
        singleMatchID = currentMenu.createControl(MenuControl.BUTTON, 0, 2, 1, null, Localizaton.SP_PLAY_MATCH);
        tournamentID = currentMenu.createControl(MenuControl.BUTTON, 1, 3, 1, null, Localizaton.SP_PLAY_TOURNAMENT);

        int tempID = currentMenu.createControl(MenuControl.LABEL, GoolGlobals.button.frameWidth, GoolGlobals.button.frameHeight, -1, 5, 0, 33, 18, GoolGlobals.button, Localizaton.SELECT, 0, 0);
        currentMenu.setRendererFonts(tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
        
        tempID = currentMenu.createControl(MenuControl.LABEL, GoolGlobals.button.frameWidth, GoolGlobals.button.frameHeight, -1, 5, 2, 36, 18, GoolGlobals.button, Localizaton.BACK, 0, 0);
        currentMenu.setRendererFonts(tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");

        spMenu = currentMenu;
    }
    /**
     * Create language selection menu
     */
    private void createLanguageMenu() {
        int fontSize = TextRenderer.getInstance().getStringHeight(1);
        int[] cols = {GoolGlobals.MAINMENU_MARGIN, GoolGlobals.menuBackground.getWidth() - GoolGlobals.MAINMENU_MARGIN, -1};
        int[] rows = {GoolGlobals.MAINMENU_BG_Y + 8, GoolGlobals.menuBackground.getHeight() / 2 - 2 * fontSize, fontSize + 2, fontSize + 2, GoolGlobals.menuBackground.getHeight() / 2 - 2 * fontSize, -1};
        
        currentMenu = MenuForm.createMenuForm(5, rows, cols, 240, 320, MenuForm.PIXEL_SPACING, MenuForm.KEYS_UPDOWN);
        currentMenu.listener = this;
        
        langEngID = currentMenu.createControl(MenuControl.BUTTON, 0, 2, 1, null, Localizaton.LANGUAGE_ENG);
        langPolID = currentMenu.createControl(MenuControl.BUTTON, 1, 3, 1, null, Localizaton.LANGUAGE_POL);

        // Heading label on row 1 above the two choices, given -1 like the other labels.
        int tempID = currentMenu.createControl(MenuControl.LABEL, -1, 1, 1, null, Localizaton.SELECT_LANGUAGE);
        currentMenu.setRendererFonts(tempID, "FONT_NORMAL", "FONT_NORMAL", "FONT_NORMAL");

        tempID = currentMenu.createControl(MenuControl.LABEL, GoolGlobals.button.frameWidth, GoolGlobals.button.frameHeight, -1, 5, 0, 33, 18, GoolGlobals.button, Localizaton.SELECT, 0, 0);
        currentMenu.setRendererFonts(tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");

        tempID = currentMenu.createControl(MenuControl.LABEL, GoolGlobals.button.frameWidth, GoolGlobals.button.frameHeight, -1, 5, 2, 36, 18, GoolGlobals.button, Localizaton.EXIT, 0, 0);
        currentMenu.setRendererFonts(tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
        langMenu = currentMenu;
    }
    /**
     * Create sound options menu
     */
    private void createSoundMenu() {
        int fontSize = TextRenderer.getInstance().getStringHeight(1);
        int[] cols = {GoolGlobals.MAINMENU_MARGIN, GoolGlobals.menuBackground.getWidth() - GoolGlobals.MAINMENU_MARGIN, -1};
        int[] rows = {GoolGlobals.MAINMENU_BG_Y + 8, GoolGlobals.menuBackground.getHeight() / 2 - 2 * fontSize, fontSize + 2, fontSize + 2, GoolGlobals.menuBackground.getHeight() / 2 - 2 * fontSize, -1};

        currentMenu = MenuForm.createMenuForm(5, rows, cols, 240, 320, MenuForm.PIXEL_SPACING, MenuForm.KEYS_UPDOWN);
        currentMenu.listener = this;

        soundYesID = currentMenu.createControl(MenuControl.BUTTON, 0, 2, 1, null, Localizaton.YES);
        // No's ID is not kept, because selectControl treats any control other than soundYesID as
        // No.
        currentMenu.createControl(MenuControl.BUTTON, 1, 3, 1, null, Localizaton.NO);

        int tempID = currentMenu.createControl(MenuControl.LABEL, -1, 1, 1, null, Localizaton.ENABLE_SOUND);
        currentMenu.setRendererFonts(tempID, "FONT_NORMAL", "FONT_NORMAL", "FONT_NORMAL");

        tempID = currentMenu.createControl(MenuControl.LABEL, GoolGlobals.button.frameWidth, GoolGlobals.button.frameHeight, -1, 5, 0, 33, 18, GoolGlobals.button, Localizaton.SELECT, 0, 0);
        currentMenu.setRendererFonts(tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");

        tempID = currentMenu.createControl(MenuControl.LABEL, GoolGlobals.button.frameWidth, GoolGlobals.button.frameHeight, -1, 5, 2, 36, 18, GoolGlobals.button, Localizaton.EXIT, 0, 0);
        currentMenu.setRendererFonts(tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
        soundMenu = currentMenu;
    }
    /**
     * Create the reset options menu
     */
    private void createResetMenu() {
        int fontSize = TextRenderer.getInstance().getStringHeight(1);
        int[] cols = {GoolGlobals.MAINMENU_MARGIN, GoolGlobals.menuBackground.getWidth() - GoolGlobals.MAINMENU_MARGIN, -1};
        int[] rows = {GoolGlobals.MAINMENU_BG_Y + 8, GoolGlobals.menuBackground.getHeight() / 2 - 2 * fontSize, fontSize + 2, fontSize + 2, fontSize + 2, -1};
        
        currentMenu = MenuForm.createMenuForm(5, rows, cols, 240, 320, MenuForm.PIXEL_SPACING, MenuForm.KEYS_UPDOWN);
        currentMenu.listener = this;
        resetYesID = currentMenu.createControl(MenuControl.BUTTON, 0, 3, 1, null, Localizaton.YES);
        // No's ID is not kept; any control other than resetYesID backs out without clearing
        // anything.
        currentMenu.createControl(MenuControl.BUTTON, 1, 4, 1, null, Localizaton.NO);
        
        // A text box holds the longer confirmation text. Its width is the 240-pixel screen less
        // two and a half line heights.
        int tempID = currentMenu.createControl(MenuControl.TEXTBOX, 240-2*fontSize-fontSize/2, TextRenderer.getInstance().getStringHeight(10), -1, 1, 1, 10, 10, null, Localizaton.CONFIRM_RESET, 0, 0);
        currentMenu.setRendererFonts(tempID, "FONT_NORMAL", "FONT_NORMAL", "FONT_NORMAL");
        
        tempID = currentMenu.createControl(MenuControl.LABEL, GoolGlobals.button.frameWidth, GoolGlobals.button.frameHeight, -1, 5, 0, 33, 18, GoolGlobals.button, Localizaton.SELECT, 0, 0);
        currentMenu.setRendererFonts(tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
        
        tempID = currentMenu.createControl(MenuControl.LABEL, GoolGlobals.button.frameWidth, GoolGlobals.button.frameHeight, -1, 5, 2, 36, 18, GoolGlobals.button, Localizaton.BACK, 0, 0);
        currentMenu.setRendererFonts(tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
        resetMenu = currentMenu;
    }
    /**
     * Create the settings RMS record
     */
    public static void createSettings(){
        RMSUtils.createRecordStore("sett");
        // All four constructor bytes are 0; three settings are then raised to 1 through their
        // setters before the record is stored.
        settingsRecord = new RMSSettings((byte)0, (byte)0,(byte)0,(byte)0);
        
        settingsRecord.setPowerUpNames((byte) 1);
        settingsRecord.setDifficulty((byte) 1);
        settingsRecord.setOrientation((byte) 1);
        
        RMSUtils.storeRecord("sett", settingsRecord);
    }

    /**
    * Load the settings RMS record
    */
    private void loadSettings(){
        // Opening with createIfNecessary false only probes for the store, which is closed right
        // away. Any RecordStoreException, not only a missing store, leads to createSettings.
        try {
            RecordStore.openRecordStore("sett", false).closeRecordStore();
        } catch (RecordStoreException ex) {
             //Record store does not exist. Create it and save to device
            createSettings();
        }
        Vector settingsVector;
        
        try {
            // Records are turned back into RMSSettings objects by class. The class is in this
            // package, so a lookup failure is rethrown unchecked.
            settingsVector = RMSUtils.loadRecords("sett", Class.forName("menu.RMSSettings"));
        } catch (ClassNotFoundException exc) {
            throw new RuntimeException("Impossible!");
        }
        
        
        //Take the settings object
        settingsRecord = (RMSSettings) settingsVector.elementAt(0);
       
        // continueGame 1 makes Continue in selectControl resume a game through the "Game" state
        // instead of opening "Tournament".
        if(settingsRecord.continueGame == 1){
            GoolGlobals.continueTheGame = true;
        }
        else{
            GoolGlobals.continueTheGame = false;
        }
                
    }

    /**
     * Create options menu
     */
    private void createOptionsMenu(){
             
        //========Load the settings from the record store===========
        GoolGlobals.matchTime = settingsRecord.time;        
        // These values come from the loaded record, so loadSettings must run first, as initialize
        // orders it. MAX_HUMAN_ACC below is 64 plus 64 per sensitivity step: 1 gives 128, 2 gives
        // 192 and 3 gives 256, and changeSensitivity recomputes it the same way.
        GoolGlobals.sensitivity = settingsRecord.speed;
        //Set MAX_HUMAN_ACC
        GoolGlobals.MAX_HUMAN_ACC = 64 + GoolGlobals.sensitivity * 64;
        if (settingsRecord.sound == 1) {
            GoolGlobals.playMusic = true;
        } else {
            GoolGlobals.playMusic = false;
        }
        
        
        //==========================================================
        
        
        String valueText;

        int fontSize = TextRenderer.getInstance().getStringHeight(1);
        
        int[] cols = {GoolGlobals.MAINMENU_MARGIN, GoolGlobals.menuBackground.getWidth()-GoolGlobals.MAINMENU_MARGIN, -1};
        // Rows are a top margin, a quarter-line spacer, six rows of line height plus 2, and one
        // row of one and a half lines plus 4.
        int[] rows = {GoolGlobals.MAINMENU_BG_Y+10, fontSize / 4, fontSize + 2, fontSize + 2, fontSize + 2, fontSize + 2, fontSize + 2, fontSize + 2, fontSize + 4 + fontSize/2, -1};
        // The form is created for 8 controls, matching the number built below.
        MenuForm menu = MenuForm.createMenuForm(8, rows, cols, 240, 320, MenuForm.PIXEL_SPACING, MenuForm.KEYS_UPDOWN);

        menu.listener=this;
        
        if (GoolGlobals.playMusic) {
            valueText = "" + Localizaton.ON;
        } else {
            valueText = "" + Localizaton.OFF;
        }
        // Labels carry their current values. With music on, the label is the OPTIONS_MUSIC text, a
        // space and ON; a stored time of 3 gives the match-time text, a space, 3 and OPTIONS_MINS.
        musicID = menu.createControl(MenuControl.BUTTON, 0, 3, 1, null, new StringBuffer().append(Localizaton.OPTIONS_MUSIC).append(" ").append(valueText));
        sensitivityID = menu.createControl(MenuControl.BUTTON, 1, 4, 1, null, new StringBuffer().append(Localizaton.OPTIONS_SENSITIVITY).append(" ").append(settingsRecord.speed));
        valueText = new StringBuffer().append(settingsRecord.time).append(Localizaton.OPTIONS_MINS).toString();
        matchTimeID = menu.createControl(MenuControl.BUTTON, 2, 5, 1, null, new StringBuffer().append(Localizaton.OPTIONS_MATCH_TIME).append(" ").append(valueText));
        clearHSID = menu.createControl(MenuControl.BUTTON, 3, 6, 1, null, Localizaton.OPTIONS_CLEAR_HS);
        languageID = menu.createControl(MenuControl.BUTTON, 4, 7, 1, null, Localizaton.OPTIONS_LANGUAGE);
        // Empty entry that shares row 7 with the language button.
        minsID = menu.createControl(MenuControl.BUTTON, -1, 7, 1, null, Localizaton.EMPTY);
        
        // BACK is created before SELECT here, the reverse of the other forms, but both are still
        // the last two controls, as changeMenuOffset requires.
        int tempID = menu.createControl(MenuControl.BUTTON, GoolGlobals.button.frameWidth, GoolGlobals.button.frameHeight, -1, 9, 3, 36, 18, GoolGlobals.button, Localizaton.BACK, 0, 0);
        menu.setRendererFonts(tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
                    
        tempID = menu.createControl(MenuControl.BUTTON, GoolGlobals.button.frameWidth, GoolGlobals.button.frameHeight, -1, 9, 0, 33, 18, GoolGlobals.button, Localizaton.SELECT, 0, 0);
        menu.setRendererFonts(tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
        
        menu.listener=this;
        
        optionsMenu = menu;

    }
    /**
     * Create quick menu
     */
    private void createQuickMenu() {
        int fontSize = TextRenderer.getInstance().getStringHeight(1);
        int[] cols = {GoolGlobals.MAINMENU_MARGIN, GoolGlobals.menuBackground.getWidth() - GoolGlobals.MAINMENU_MARGIN, -1};
        int[] rows = {GoolGlobals.MAINMENU_BG_Y, fontSize / 4, fontSize + 2, fontSize + 2, fontSize + 2, fontSize + 2, fontSize + 2, fontSize + 2, fontSize + 4 + fontSize / 2, -1};

        MenuForm menu = MenuForm.createMenuForm(9, rows, cols, 240, 320, MenuForm.PIXEL_SPACING, MenuForm.KEYS_UPDOWN);
        menu.listener = this;

        continue2ID = menu.createControl(MenuControl.BUTTON, 4, 7, 1, null, Localizaton.MENU_CONTINUE);

        StringBuffer valueBuffer = new StringBuffer().append(Localizaton.OPTIONS_MUSIC).append(" ").append(Localizaton.ON);
        music2ID = menu.createControl(MenuControl.BUTTON, 0, 3, 1, null, valueBuffer);

        exit2ID = menu.createControl(MenuControl.BUTTON, 4, 7, 1, null, Localizaton.EXIT);
        // Back and select are again the last two controls.
        int tempID = menu.createControl(MenuControl.BUTTON, GoolGlobals.button.frameWidth, GoolGlobals.button.frameHeight, -1, 9, 3, 36, 18, GoolGlobals.button, Localizaton.BACK, 0, 0);
        menu.setRendererFonts(tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");

        tempID = menu.createControl(MenuControl.BUTTON, GoolGlobals.button.frameWidth, GoolGlobals.button.frameHeight, -1, 9, 0, 33, 18, GoolGlobals.button, Localizaton.SELECT, 0, 0);
        menu.setRendererFonts(tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
        
        menu.listener = this;
        qMenu = menu;
    }

    /**
     * Initialize the AppState and create the menus.
     * Should be called every time the AppState is used to create a transition 
     * effect when switching state
     */
    public boolean initialize(Object param){
        super.initialize(param);
        // Cleared so that a Continue parameter from an earlier visit is not sent with a later
        // state change.
        optionalParam = null;
        // Menus are static and survive deinitialize. They are rebuilt only when currentMenu is
        // null, which is the first start or after the exit key cleared it.
        if(currentMenu == null){        
            // Settings must be loaded first, because the language check below and
            // createOptionsMenu both read settingsRecord.
            loadSettings();

            // Brings Localizaton in line with the stored language before any label is built. A
            // stored 1 with nrLang 1, or a stored 0 with nrLang 2, calls changeLanguage once;
            // other pairs are left as they are.
            if (settingsRecord.language == 1 && Localizaton.nrLang == 1) {
                Localizaton.changeLanguage();
            } else if (settingsRecord.language == 0 && Localizaton.nrLang == 2) {
                Localizaton.changeLanguage();
            }
            // render skips currentMenu while the forms are rebuilt, because each create method
            // reassigns currentMenu as it goes.
            pauseMenu = true;
            createSinglePlayerMenu();
            createResetMenu();
            createOptionsMenu();
            createMenu();
            createSoundMenu();
            // The sound question is the default first form. On a first run the language form below
            // takes its place and leads on to it.
            currentMenu = soundMenu;

            // firstTime is cleared and written back at once, so a quit on the language form still
            // counts the first run as done.
            if (settingsRecord.firstTime == 1) {
                createLanguageMenu();
                settingsRecord.setFirstTimeFalse();
                RMSUtils.updateRecord("sett", settingsRecord);
                currentMenu = langMenu;
            }

            pauseMenu = false;
        }
        
        menuOffset = 240;
        // Only menus not already pushed left (absoluteX >= 0) are shifted by 240. This makes
        // repeated initialize calls leave every form exactly one screen off to the side, never
        // two, so enter() can bring currentMenu back with the same 240.
        if(mainMenu.absoluteX >= 0)changeMenuOffset(menuOffset, mainMenu);
        if(soundMenu.absoluteX >= 0)changeMenuOffset(menuOffset, soundMenu);
        if(resetMenu.absoluteX >= 0)changeMenuOffset(menuOffset, resetMenu);
        if(langMenu != null && langMenu.absoluteX >= 0)changeMenuOffset(menuOffset, langMenu);
        if(spMenu.absoluteX >= 0)changeMenuOffset(menuOffset, spMenu);
        if(optionsMenu.absoluteX >= 0)changeMenuOffset(menuOffset, optionsMenu);
        // bgOffset below 0 marks the background as already shifted, mirroring the absoluteX test.
        if(bgOffset >= 0)changeBgOffset(menuOffset);
        // enter slides currentMenu in from menuOffset 240. The pending targets are cleared, so the
        // first out after entry needs a new selection.
        enter = true;
        nextState = null;
        nextMenu = null;
        return true;
    }
    
    /**
    * This is called by the menu at every key press 
    */
    public void notifyKeypressed(int formID, int controlID) {
        
    }
    
    /**
    * Process pressed keys
    */
    public void selectControl(int formID, int controlID) {
        
        // Receives the form's id and the focused control. Each branch sets a target and raises
        // out, or, for some options, acts at once without a slide.
        if (formID == mainMenu.id){
            if (controlID == continueID){
                // Continue always counts as tournament play. With a saved game it goes to Game
                // with parameter 1; otherwise it opens the Tournament state.
                GoolGlobals.tournamentStarted = true;
                if(GoolGlobals.continueTheGame){
                    optionalParam = new Integer(1);
                    nextState = "Game";
                }
                else{
                    nextState = "Tournament";
                }
            out = true;
            }
            if (controlID == aboutID){
                nextState = "About";
                out = true;
            }
            else if (controlID == helpID){
                nextState = "Help";
                out = true;
            }
            else if(controlID == singleID){
                nextMenu = spMenu;
                out = true;
            }
            else if (controlID == optionsID){
                nextMenu = optionsMenu;
                out = true;
            }
            else if(controlID == hsID){
                nextState = "HighScores";
                out = true;
            }
        }
        else if(formID == spMenu.id){
            // Tournament switches to SelectTeam at once, with no slide out, passing this state as
            // the parameter and leaving tournamentStarted unchanged.
            if (controlID == tournamentID){           
                mainGameCanvas.requestAppStateChange("SelectTeam", this);                
            }
            else if(controlID == singleMatchID){
                // Single match clears tournamentStarted, which Continue sets, then slides out
                // before SelectTeam.
                GoolGlobals.tournamentStarted = false;
                nextState = "SelectTeam";
                out = true;
            }
        }
        else if(formID == soundMenu.id){
            // Yes sets playMusic to false and No sets it to true, so the toggle in changeMusic
            // lands on the choice. Yes turns music on and starts it, No turns it off; either way
            // the result is saved and the main form follows.
            GoolGlobals.playMusic = (controlID != soundYesID);
            changeMusic();
            out = true;
            nextMenu = mainMenu;
        }
        
        else if(formID == resetMenu.id){
            if(controlID == resetYesID){
                // Yes wipes the high-score store if it exists and writes fresh defaults through
                // HighscoresAppState; any other control skips this.
                if (RMSUtils.storeExists("highs")) {
                    RMSUtils.deleteAllRecords("highs");
                }
                HighscoresAppState.createHighscores();
            }
            out = true;
            nextMenu = optionsMenu;
        }
        else if (langMenu != null && formID == langMenu.id) {
            // Polish stores language 1 with nrLang 1, and English stores 0 with nrLang 2, before
            // changeLanguage is called.
            if (controlID == langPolID) {
                Localizaton.nrLang = 1;
                settingsRecord.language = 1;
            } else {
                Localizaton.nrLang = 2;
                settingsRecord.language = 0;
            }
            // The choice is saved before the strings are switched and the forms rebuilt.
            RMSUtils.updateRecord("sett", settingsRecord);

            Localizaton.changeLanguage();

            // All forms are rebuilt because their labels are copied from Localizaton strings when
            // built. Each new form is pushed off-screen unless it is already there, ready to slide
            // in.
            pauseMenu = true;
            menuOffset = 240;

            createSinglePlayerMenu();
            if (spMenu.absoluteX >= 0) {
                changeMenuOffset(menuOffset, spMenu);
            }
            createResetMenu();
            if (resetMenu.absoluteX >= 0)changeMenuOffset(menuOffset, resetMenu);
            createMenu();
            if(mainMenu.absoluteX >= 0)changeMenuOffset(menuOffset, mainMenu);
            createOptionsMenu();
            if(optionsMenu.absoluteX >= 0)changeMenuOffset(menuOffset, optionsMenu);
            createSoundMenu();
            if(soundMenu.absoluteX >= 0)changeMenuOffset(menuOffset, soundMenu);
            if(bgOffset >= 0)changeBgOffset(menuOffset);
            pauseMenu = false;
            // With menuOffset already at 240, out() moves nothing. After its first delay it makes
            // soundMenu current, and enter slides the form and background in from 240.
            out = true;
            nextMenu = soundMenu;
        }
        else if(formID == optionsMenu.id){
                if(controlID == sensitivityID){
                    changeSensitivity(1);
                }
                else if(controlID == matchTimeID){
                    changeTime(1);
                }
                else if(controlID == musicID){
                    changeMusic();
                }
                else if(controlID == languageID){
                    Localizaton.changeLanguage();
                    // The mapping is read after changeLanguage: nrLang 2 is stored as language 1,
                    // and anything else as 0.
                    if (Localizaton.nrLang == 2) {
                        settingsRecord.language = 1;
                    } else {
                        settingsRecord.language = 0;
                    }
                    RMSUtils.updateRecord("sett", settingsRecord);

                    // The rebuilt forms other than options are shifted off-screen as in
                    // initialize; the options form is not, because it is shown straight away.
                    pauseMenu = true;
                    menuOffset = 240;

                    createSinglePlayerMenu();
                    if (spMenu.absoluteX >= 0) {
                        changeMenuOffset(menuOffset, spMenu);
                    }
                    createResetMenu();
                    if (resetMenu.absoluteX >= 0)changeMenuOffset(menuOffset, resetMenu);
                    createMenu();
                    if (mainMenu.absoluteX >= 0)changeMenuOffset(menuOffset, mainMenu);
                    createOptionsMenu();
                    // The rebuilt options form is shown at once, without the slide (menuOffset 0,
                    // currentMenu set directly). Focus is moved to control 4, the language entry,
                    // so the cursor stays on the item just pressed.
                    if (optionsMenu.focusedID >= 0) {
                        optionsMenu.controls[optionsMenu.focusedID].state = MenuForm.STATE_CONTROL_IDLE;
                    }
                    // set the title screens to show a different image to
                    // accomodate different language labels
                    GoolGlobals.switchLangAbout = true;
                    GoolGlobals.switchLangHelp = true;
                    GoolGlobals.switchLangHscr = true;
                    optionsMenu.controls[4].state = MenuForm.STATE_CONTROL_FOCUS;
                    optionsMenu.focusedID = 4;

                    pauseMenu = false;
                    menuOffset = 0;
                    nextMenu = optionsMenu;
                    // currentMenu is set directly and no out is raised, so no slide runs; the old
                    // options form object is simply replaced.
                    currentMenu = nextMenu;
                }
                else if(controlID == clearHSID){
                    // The reset form is moved from its hidden spot back on-screen, the options
                    // form is pushed off, and reset is made current with no slide. menuOffset 0
                    // means a later back press slides reset out over the full 240 before options
                    // slides in.
                    menuOffset = 240;
                    if (resetMenu.absoluteX < 0) changeMenuOffset(-menuOffset, resetMenu);
                    if (optionsMenu.absoluteX >= 0) changeMenuOffset(menuOffset, optionsMenu);
                    menuOffset = 0;
                    nextMenu = resetMenu;
                    currentMenu = nextMenu;
                }
        }
    }
    
    /**Change control sensitivity*/
    public void changeSensitivity(int order) {
        // Steps by order and wraps: 3 plus 1 gives 1, and 1 minus 1 gives 3. The label, the stored
        // speed byte and MAX_HUMAN_ACC are then updated.
        GoolGlobals.sensitivity += order;
        if (GoolGlobals.sensitivity < 1) {
            GoolGlobals.sensitivity = maxSensitivity;
        }
        else if (GoolGlobals.sensitivity > maxSensitivity) {
            GoolGlobals.sensitivity = 1;
        }
        // The digit shown is read from GoolMidlet.alphabet at sensitivity + 4, so only indexes 5
        // to 7 are used while sensitivity stays in 1..3.
        sensitivityBuff.setCharAt(0, GoolMidlet.alphabet[GoolGlobals.sensitivity + 4]);
        // This writes through currentMenu, so it must only run while the options form is current.
        // changeMusic uses optionsMenu directly and also works from the sound form.
        currentMenu.getControlByID(sensitivityID).text = new StringBuffer().append(Localizaton.OPTIONS_SENSITIVITY).append(" ").append(sensitivityBuff);
        // Saved as a byte; createOptionsMenu reads it back into GoolGlobals.sensitivity on the
        // next build.
        settingsRecord.speed = (byte)GoolGlobals.sensitivity;
        RMSUtils.updateRecord("sett", settingsRecord);
        GoolGlobals.MAX_HUMAN_ACC = 64 + GoolGlobals.sensitivity*64;
    }
    
    /**Change match time*/
    public void changeTime(int order) {
        // Wraps within minTime to maxTime: 5 plus 1 gives 1, and 1 minus 1 gives 5. The byte is
        // saved before the label, which is reached through currentMenu like in changeSensitivity.
        GoolGlobals.matchTime += order;
        if (GoolGlobals.matchTime < minTime) {
            GoolGlobals.matchTime = maxTime;
        }
        else if (GoolGlobals.matchTime > maxTime) {
            GoolGlobals.matchTime = minTime;
        }
        settingsRecord.time = (byte)GoolGlobals.matchTime;
        RMSUtils.updateRecord("sett", settingsRecord);
        String timeText = new StringBuffer().append("").append(GoolGlobals.matchTime).append(Localizaton.OPTIONS_MINS).toString();
        currentMenu.getControlByID(matchTimeID).text = new StringBuffer().append(Localizaton.OPTIONS_MATCH_TIME).append(" ").append(timeText);
    }

    /**Change music on/off*/
    public void changeMusic() {
        // Flips the flag, then brings the options label, the stored sound byte and the player in
        // line with it.
        GoolGlobals.playMusic = !GoolGlobals.playMusic;
        if (GoolGlobals.playMusic) {
            optionsMenu.getControlByID(musicID).text = new StringBuffer().append(Localizaton.OPTIONS_MUSIC).append(" ").append(Localizaton.ON);
            settingsRecord.sound = 1;
            // Menu music starts as soon as it is switched on, including from the sound form at
            // start-up.
            Music.playMusic(GoolGlobals.menuMusicId);
            RMSUtils.updateRecord("sett", settingsRecord);
        } else {
            optionsMenu.getControlByID(musicID).text = new StringBuffer().append(Localizaton.OPTIONS_MUSIC).append(" ").append(Localizaton.OFF);
            settingsRecord.sound = 0;
            Music.stopMusic();
            RMSUtils.updateRecord("sett", settingsRecord);
        }
        
    }

    /**Delegate input handling to the menu*/
    public void handleInput(){
        // Passes the canvas key state to the current form on each call.
        currentMenu.handleInput(mainGameCanvas.getKeyStates());
    }
    
    /**
     * Entering animation
     * 
     * @param deltaTime
     */
    public void enter(int deltaTime){
        // The first call only records the start time. moveStart is not refreshed after each step,
        // so once moveSpeed has passed, each later call moves the form and background right by one
        // MENU_OFFSET until menuOffset is no longer above 0.
        if(moveStart == 0){
            moveStart = currentTime;
        }
        else{
            if(currentTime - moveStart > moveSpeed){
                if(menuOffset > 0){
                    menuOffset -= GoolGlobals.MENU_OFFSET;
                    changeMenuOffset(-GoolGlobals.MENU_OFFSET, currentMenu);
                    changeBgOffset(-GoolGlobals.MENU_OFFSET);
                }
                else{
                    enter = false;
                    moveStart =0;
                    
                }
            }
        }
    }
    
    /**
     * Exiting animation
     * 
     * @param deltaTime
     */
    public void out(int deltaTime) {
        // Mirror of enter: after the first delay, each call moves the form left by MENU_OFFSET
        // until menuOffset reaches 240. This leaves the old form one screen to the left, where
        // initialize and the builders expect hidden forms to be.
        if (moveStart == 0) {
            moveStart = currentTime;
        } else {
            if (currentTime - moveStart > moveSpeed) {
                // The slide stops once menuOffset reaches 240. nextState wins over nextMenu, so a
                // pending state change leaves currentMenu unchanged.
                if (menuOffset < 240) {
                    menuOffset += GoolGlobals.MENU_OFFSET;
                    changeMenuOffset(GoolGlobals.MENU_OFFSET, currentMenu);
                    changeBgOffset(GoolGlobals.MENU_OFFSET);
                } else {
                    out = false;
                    moveStart = 0;
                    if (nextState != null) {
                        // optionalParam is set only by Continue with a saved game; otherwise it is
                        // null here.
                        mainGameCanvas.requestAppStateChange(nextState, optionalParam);
                    } else if (nextMenu != null) {
                        // The new form was shifted by 240 when it was built or initialized, so
                        // enter can move it back with the same count.
                        currentMenu = nextMenu;
                        enter = true;
                    }
                }
            }
        }

    }

    /**Clean up the AppState*/
    public void deinitialize(){
        // Forms are static and are kept; only the pending targets are dropped.
        nextState = null;
        nextMenu = null;
        System.gc();
    }
    /**
     * Changes the menu offset (used for animation purposes)
     * @param offset The offset value
     * @param menu The menu
     */
    public void changeMenuOffset(int offset, MenuForm menu){
        int i;
        // Every control except the last two moves left by offset (right for a negative one). The
        // last two, the soft-key buttons each builder adds at the end, move down by the same
        // amount instead. Example: 240 moves the list off the left edge and drops the soft keys
        // 240 pixels lower, and -240 undoes both.
        for(i = 0; i < menu.controls.length - 2; i++){
            menu.controls[i].textPozX -= offset;
            menu.controls[i].pozX -= offset;
        }
        // absoluteX tracks the net shift, so its sign tells initialize and selectControl whether a
        // form is hidden.
        menu.absoluteX -= offset;
        menu.controls[menu.controls.length -2].textPozY += offset;
        menu.controls[menu.controls.length -1].textPozY += offset;
        menu.controls[menu.controls.length - 2].pozY += offset;
        menu.controls[menu.controls.length - 1].pozY += offset;
    }
    
    /**
     * Changes the menu background offset
     * @param offset The offset
     */
    public void changeBgOffset(int offset) {
        // Positive offsets push bgOffset below 0, which initialize reads as a background that is
        // already hidden.
        bgOffset -= offset;
    }
}
