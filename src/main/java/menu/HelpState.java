/*
 * Shows scrollable help text with up and down arrow indicators, and slides the form and the
 * background sideways on entry and exit. initialize builds the form once, or again after a
 * language switch, pushes it off screen and sets enter. Each update then advances the slide and
 * refreshes the arrow states from the scroll box position. keyPressed scrolls the text or starts
 * the exit, and out hands control on once the form is fully off screen.
 */
package menu;

import containers.Localizaton;

import framework.MainGameCanvas;
import framework.graphics.TextRenderer;
import framework.menu.IMenuFormListener;
import framework.menu.MenuControl;
import framework.menu.MenuForm;

import javax.microedition.lcdui.Graphics;

import root.GoolGlobals;

/**
 * Scrollable help screen. On entry the form slides in from off screen. The right soft key slides it
 * out and then returns to the "Menu" state.
 */
public class HelpState extends GoolMenu implements IMenuFormListener {
    MenuForm menu;
    /**
     * Set to the form each time it is built, and read by initialize to decide whether the form
     * still needs its off-screen shift.
     */
    public static MenuForm qMenu;
    public static MenuForm nextMenu;
    /**
     * Pixels still to slide: the background width when fully off screen and 0 when in place; enter
     * lowers it and out raises it.
     */
    private int menuOffset;
    private int upArrowID;
    private int downArrowID;
    /**
     * Extra state requested after "Menu" when the exit slide ends; initialize and deinitialize
     * clear it.
     */
    private String nextState;
    private int helpTextID;
    private int music2ID;
    private int exit2ID;
    private StringBuffer sensitivityBuff = new StringBuffer("1");
    private int maxSensitivity = 5;
    private int minTime = 1;
    private int maxTime = 5;

    public HelpState(String stateName, MainGameCanvas mainGameCanvas) {
        super(stateName, mainGameCanvas);

    }

    /**
     * At most one slide advances per frame, with entering checked first, and the arrow refresh
     * runs after it.
     */
    public void update(int deltaTime) {
        menu.update(deltaTime);
        super.update(deltaTime);
        if (enter) {
            enter(deltaTime);
        } else if (out) {
            out(deltaTime);
        }

        if (menu.getControlByID(helpTextID).currentLine > 0) {
            menu.getControlByID(upArrowID).state = 1;
        } else {
            menu.getControlByID(upArrowID).state = 0;
        }

        // The down arrow shows while lines remain below the view: with 20 lines and 8 visible it
        // is on for currentLine 0 to 11 and off from 12.
        if (menu.getControlByID(helpTextID).currentLine < menu.getControlByID(helpTextID).lineCount
                - menu.getControlByID(helpTextID).visibleLines) {
            menu.getControlByID(downArrowID).state = 1;
        } else {
            menu.getControlByID(downArrowID).state = 0;
        }

    }

    /**
     * Starting the exit only sets out, and the slide itself runs from update; scrolling keys still
     * act while a slide is running.
     */
    public void keyPressed(int keyCode) {
        if (keyCode == MainGameCanvas.SOFTKEY_RIGHT) {
            out = true;
        }
        // down / 8 scrolls the help text down
        if (keyCode == MainGameCanvas.KEY_DOWN_ARROW || keyCode == MainGameCanvas.KEY_NUM8) {
            // No bound is applied here; update's arrow checks compare the index against 0 and
            // lineCount minus visibleLines.
            menu.getControlByID(helpTextID).currentLine++;
        }
        // up / 2 scrolls the help text up
        if (keyCode == MainGameCanvas.KEY_UP_ARROW || keyCode == MainGameCanvas.KEY_NUM2) {
            menu.getControlByID(helpTextID).currentLine--;
        }
    }

    public void render(Graphics g) {
        super.render(g);
        menu.drawMenu(g);
    }

    /**
     * changeMenuOffset moves the last two entries of controls vertically, so the empty button and
     * the Back label must stay the last two controls created.
     */
    private void createHelpMenu() {
        int fontSize = TextRenderer.getInstance().getStringHeight(1);
        int[] cols = {GoolGlobals.MAINMENU_MARGIN, GoolGlobals.menuBackground.getWidth() - GoolGlobals.MAINMENU_MARGIN, -1};

        // Rows are pixel heights: a top band 15 pixels above MAINMENU_BG_Y, then bands taken from
        // half the menu background height and the font height.
        int[] rows = {GoolGlobals.MAINMENU_BG_Y - 15, GoolGlobals.menuBackground.getHeight() / 2 - 2 * fontSize - fontSize, 2 * fontSize,
                2 * fontSize, GoolGlobals.menuBackground.getHeight() / 2 - 2 * fontSize, -1};
        menu = MenuForm.createMenuForm(6, rows, cols, 240, 320, MenuForm.PIXEL_SPACING, MenuForm.KEYS_UPDOWN);
        menu.listener = this;

        helpTextID = menu.createScrollBox(240 - 6 * fontSize, TextRenderer.getInstance().getStringHeight(8), -1, 2, 1, 10, 10,
                Localizaton.HELP_INFO2, 0);
        menu.setRendererFonts(helpTextID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");

        exit2ID = menu.createControl(MenuControl.BUTTON, 1, 3, 1, null, Localizaton.EMPTY);

        upArrowID = menu.createControl(MenuControl.IMAGE, GoolGlobals.smUpArrow.frameWidth, GoolGlobals.smUpArrow.frameHeight, -1, 1, 0, 10, 0, GoolGlobals.smUpArrow, null,
                0, 0);

        downArrowID = menu.createControl(MenuControl.IMAGE, GoolGlobals.smDownArrow.frameWidth, GoolGlobals.smDownArrow.frameHeight, -1, 1, 0, 34, 0,
                GoolGlobals.smDownArrow, null, 0, 0);
        // The arrows get fixed pixel positions after creation, and the slide shifts them from
        // these coordinates.
        menu.getControlByID(downArrowID).pozX = 230;
        menu.getControlByID(downArrowID).pozY = 260;
        menu.getControlByID(upArrowID).pozX = 230;
        menu.getControlByID(upArrowID).pozY = 120;
        int tempID = menu.createControl(MenuControl.BUTTON, -1, 5, 0, null, Localizaton.EMPTY);
        menu.setRendererFonts(tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");

        tempID = menu.createControl(MenuControl.LABEL, GoolGlobals.button.frameWidth, GoolGlobals.button.frameHeight, -1, 5, 2, 36, 18,
                GoolGlobals.button, Localizaton.BACK, 0, 0);
        menu.setRendererFonts(tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
        qMenu = menu;
    }

    public boolean initialize(Object param) {
        super.initialize(param);
        // The form is rebuilt when absent or when a language switch flagged it, so new strings are
        // used, and the flag is consumed. Otherwise only the scroll resets to the top.
        if ((menu == null) || (GoolGlobals.switchLangHelp)) {
            createHelpMenu();
            GoolGlobals.switchLangHelp = false;
        } else {
            menu.getControlByID(helpTextID).currentLine = 0;
        }
        menuOffset = GoolGlobals.background.getWidth();
        // An absoluteX of 0 or more means the form is in place, so it is shifted off screen by the
        // full width. A form that is already shifted is not pushed further; with width 240,
        // absoluteX goes from 0 to -240.
        if (qMenu.absoluteX >= 0) {
            changeMenuOffset(menuOffset, qMenu);
        }
        if (bgOffset >= 0) {
            changeBgOffset(this.menuOffset);
        }
        enter = true;
        nextState = null;
        nextMenu = null;
        return true;
    }

    public void notifyKeypressed(int formID, int controlID) {
    }

    public void changeMusic() {
        GoolGlobals.playMusic = !GoolGlobals.playMusic;
        if (GoolGlobals.playMusic) {
            menu.getControlByID(music2ID).text = new StringBuffer().append(Localizaton.OPTIONS_MUSIC).append(" ").append(Localizaton.ON);
        } else {
            menu.getControlByID(music2ID).text = new StringBuffer().append(Localizaton.OPTIONS_MUSIC).append(" ").append(Localizaton.OFF);
        }
    }

    public void handleInput() {
        menu.handleInput(mainGameCanvas.getKeyStates());
    }

    /**
     * The first call only stamps moveStart. Once more than moveSpeed has passed, every later call
     * moves the form and background by MENU_OFFSET until menuOffset reaches 0, then clears
     * moveStart for the next slide.
     */
    public void enter(int deltaTime) {
        if (moveStart == 0) {
            moveStart = currentTime;
        } else if (currentTime - moveStart > moveSpeed) {
            if (menuOffset > 0) {
                menuOffset -= GoolGlobals.MENU_OFFSET;
                changeMenuOffset(-GoolGlobals.MENU_OFFSET, menu);
                changeBgOffset(-GoolGlobals.MENU_OFFSET);
            } else {
                enter = false;
                moveStart = 0;
            }
        }
    }

    /**
     * Mirror of enter: at full width it requests "Menu", then nextState if one is set, or else
     * re-enters with nextMenu.
     */
    public void out(int deltaTime) {
        if (moveStart == 0) {
            moveStart = currentTime;
        } else if (currentTime - moveStart > moveSpeed) {
            if (menuOffset < GoolGlobals.background.getWidth()) {
                menuOffset += GoolGlobals.MENU_OFFSET;
                changeMenuOffset(GoolGlobals.MENU_OFFSET, menu);
                changeBgOffset(GoolGlobals.MENU_OFFSET);
            } else {
                out = false;
                moveStart = 0;
                mainGameCanvas.requestAppStateChange("Menu");
                if (nextState != null) {
                    mainGameCanvas.requestAppStateChange(nextState);
                } else if (nextMenu != null) {
                    menu = nextMenu;
                    enter = true;
                }
            }
        }
    }

    public void deinitialize() {
        nextState = null;
        nextMenu = null;
    }

    /**
     * A positive offset moves all but the last two controls, and absoluteX, left; it moves the
     * last two down by the same amount. A negative offset reverses this, and text positions always
     * move with their controls.
     */
    public void changeMenuOffset(int offset, MenuForm form) {
        for (int i = 0; i < form.controls.length - 2; i++) {
            form.controls[i].textPozX -= offset;
            form.controls[i].pozX -= offset;
        }
        form.absoluteX -= offset;
        form.controls[form.controls.length - 2].textPozY += offset;
        form.controls[form.controls.length - 1].textPozY += offset;
        form.controls[form.controls.length - 2].pozY += offset;
        form.controls[form.controls.length - 1].pozY += offset;
    }

    public void changeBgOffset(int offset) {
        bgOffset -= offset;
    }
}
