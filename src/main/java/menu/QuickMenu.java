/*
 * Shows a small menu with Continue and Exit buttons above Select and Back soft-key labels, slid in
 * from off screen. The form is built on the first initialize and then pushed off screen. update
 * drives the enter and out slides, and handleInput passes the raw key states to the form. When the
 * exit slide finishes, out switches to nextState or re-enters with nextMenu.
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

public class QuickMenu extends GoolMenu implements IMenuFormListener {
    MenuForm menu;
    /**
     * Holds the form built here; initialize checks its absoluteX to decide whether the form must
     * first be pushed off screen.
     */
    public static MenuForm qMenu;
    public static MenuForm nextMenu;
    /**
     * Pixels still to slide: the background width when off screen and 0 when fully in.
     */
    private int menuOffset;
    private String nextState;
    private int continue2ID;
    private int music2ID;
    private int exit2ID;
    private StringBuffer sensitivityBuff = new StringBuffer("1");
    private int maxSensitivity = 5;
    private int minTime = 1;
    private int maxTime = 5;

    public QuickMenu(String stateName, MainGameCanvas mainGameCanvas) {
        super(stateName, mainGameCanvas);

    }

    public void update(int deltaTime) {
        menu.update(deltaTime);
        super.update(deltaTime);
        if (enter) {
            enter(deltaTime);
        } else if (out) {
            out(deltaTime);
        }

    }

    /**
     * Returns early when no slide is running and does nothing otherwise; key input reaches the
     * form through handleInput instead.
     */
    public void keyPressed(int keyCode) {
        if (!enter && !out) {
            return;
        }

    }

    public void render(Graphics g) {
        super.render(g);
        menu.drawMenu(g);
    }

    /**
     * Four controls are created, with the Select and Back labels last, because changeMenuOffset
     * slides the last two entries vertically rather than sideways.
     */
    private void createQuickMenu() {
        int fontSize = TextRenderer.getInstance().getStringHeight(1);
        int[] cols = {GoolGlobals.MAINMENU_MARGIN, GoolGlobals.menuBackground.getWidth() - GoolGlobals.MAINMENU_MARGIN, -1};
        int[] rows = {GoolGlobals.MAINMENU_BG_Y, GoolGlobals.menuBackground.getHeight() / 2 - 2 * fontSize, 2 * fontSize, 2 * fontSize, GoolGlobals.menuBackground.getHeight() / 2 - 2 * fontSize, -1};
        menu = MenuForm.createMenuForm(4, rows, cols, 240, 320, MenuForm.PIXEL_SPACING, MenuForm.KEYS_UPDOWN);
        menu.listener = this;

        continue2ID = menu.createControl(MenuControl.BUTTON, 0, 2, 1, null, Localizaton.MENU_CONTINUE);

        exit2ID = menu.createControl(MenuControl.BUTTON, 1, 3, 1, null, Localizaton.EXIT);

        int tempID = menu.createControl(MenuControl.LABEL, GoolGlobals.button.frameWidth, GoolGlobals.button.frameHeight, -1, 5, 0, 33, 18, GoolGlobals.button, Localizaton.SELECT, 0, 0);
        menu.setRendererFonts(tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
        tempID = menu.createControl(MenuControl.LABEL, GoolGlobals.button.frameWidth, GoolGlobals.button.frameHeight, -1, 5, 2, 36, 18, GoolGlobals.button, Localizaton.BACK, 0, 0);
        menu.setRendererFonts(tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
        qMenu = menu;
    }

    public boolean initialize(Object param) {
        super.initialize(param);
        // The form is built only once, with no rebuild on a language switch, and re-entry resets
        // nothing inside it.
        if (menu == null) {
            createQuickMenu();
        }
        menuOffset = GoolGlobals.background.getWidth();
        // The form is shifted off screen only if it is currently in place, so initializing again
        // before it has slid in does not push it further.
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
     * The first call stamps moveStart. After moveSpeed has passed, each call moves the form and
     * background in by MENU_OFFSET until menuOffset reaches 0, then clears moveStart.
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

    public void out(int deltaTime) {
        if (moveStart == 0) {
            moveStart = currentTime;
        } else if (currentTime - moveStart > moveSpeed) {
            if (menuOffset < GoolGlobals.background.getWidth()) {
                // This slide-out moves in fixed steps of 8 pixels; a 240-pixel-wide background
                // takes 30 steps.
                menuOffset += 8;
                changeMenuOffset(8, menu);
                changeBgOffset(8);
            } else {
                out = false;
                moveStart = 0;
                // No state change is requested unless nextState is set; otherwise nextMenu, if
                // present, replaces the form and slides in.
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
     * A positive offset moves all controls except the last two, plus absoluteX, left, and moves
     * the last two down; a negative offset brings them back.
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
