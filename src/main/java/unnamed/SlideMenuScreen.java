/*
 * Shows a scrollable text list with a header label and a back button, on top of BaseScreen's
 * background, crowd and menu-panel layers. enter builds or resets the layout and moves it, with
 * the menu panel, off screen by the background width. update then slides it back one scrollStep
 * per frame and lights the arrow buttons by scroll position. Key -7 raises the static
 * BaseScreen.transitioning flag, shared by all screens. That makes update slide everything out
 * again and then switch screens.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class SlideMenuScreen extends BaseScreen implements ScreenLifecycle {
    public MenuLayout menu;
    /**
     * Static, so every instance shares them; a pendingMenu set before a slide-out ends replaces
     * menu and is slid in.
     */
    public static MenuLayout sharedMenu;
    public static MenuLayout pendingMenu;
    private int scrollOffset;
    private int upArrowId;
    private int downArrowId;
    private String nextScreen;
    private int listId;

    public SlideMenuScreen(String targetScreen, ScreenManager screenManager) {
        super(targetScreen, screenManager);
        new StringBuffer("1");
    }

    public final void update(int deltaTime) {
        menu.update(deltaTime);
        super.update(deltaTime);
        // An active slide-in takes precedence; the slide-out only runs once sliding is false.
        if (sliding) slideIn();
        else if (BaseScreen.transitioning) slideOut();
        // The arrow states mirror the room left to scroll. With 10 list rows and 4 visible, the
        // down arrow is on while scrollPos is below 6, and the up arrow while it is above 0.
        if (menu.getItem(listId).scrollPos > 0) menu.getItem(upArrowId).state = 1;
        else menu.getItem(upArrowId).state = 0;
        if (menu.getItem(listId).scrollPos < menu.getItem(listId).count - menu.getItem(listId).visibleCount)
            menu.getItem(downArrowId).state = 1;
        else menu.getItem(downArrowId).state = 0;
    }

    public final void keyPressed(int keyCode) {
        if (keyCode == -7) BaseScreen.transitioning = true;
        // Key -2 or 8 moves the list one row forward, -1 or 2 one row back; update reads the new
        // scrollPos for the arrow states.
        if (keyCode == -2 || keyCode == Canvas.KEY_NUM8) menu.getItem(listId).scrollPos++;
        if (keyCode == -1 || keyCode == Canvas.KEY_NUM2) menu.getItem(listId).scrollPos--;
    }

    public final void paint(Graphics g) {
        super.paint(g);
        menu.paint(g);
    }

    private void buildMenu() {
        int textHeight = TextRenderer.getInstance().lineHeight(1);
        int[] anchors = new int[3];
        anchors[0] = GameGlobals.margin;
        anchors[1] = GameGlobals.menuBackground.getWidth() - GameGlobals.margin;
        anchors[2] = -1;
        int[] positions = new int[6];
        positions[0] = GameGlobals.menuTop - 15;
        // Rows are sized from the font's line height. With a 12-pixel line and a 120-pixel panel,
        // row 1 is 60 - 24 - 12 = 24, rows 2 and 3 are 24, and row 4 is 36.
        positions[1] = GameGlobals.menuBackground.getHeight() / 2 - 2 * textHeight - textHeight;
        positions[2] = 2 * textHeight;
        positions[3] = 2 * textHeight;
        positions[4] = GameGlobals.menuBackground.getHeight() / 2 - 2 * textHeight;
        positions[5] = -1;
        menu = MenuLayout.create(6, positions, anchors, 176, 220, (byte) 1, (byte) 0);
        menu.listener = this;
        listId = menu.addList(176 - 4 * textHeight, TextRenderer.getInstance().lineHeight(8), -1, 2, 1, 10, 10, Strings.listText, 0);
        menu.addLabel(4, 1, 3, 1, null, Strings.labelText);
        upArrowId = menu.addButton(5, GameGlobals.upArrowSprite.frameWidth, GameGlobals.upArrowSprite.frameHeight, -1, 1, 0, 10, 0, GameGlobals.upArrowSprite, null, 0, 0);
        downArrowId = menu.addButton(5, GameGlobals.downArrowSprite.frameWidth, GameGlobals.downArrowSprite.frameHeight, -1, 1, 0, 34, 0, GameGlobals.downArrowSprite, null, 0, 0);
        // The arrow buttons then get fixed coordinates at x 160, y 80 and y 195.
        menu.getItem(downArrowId).x = 160;
        menu.getItem(downArrowId).y = 160 + 35;
        menu.getItem(upArrowId).x = 160;
        menu.getItem(upArrowId).y = 80;
        int headerId = menu.addLabel(4, -1, 5, 0, null, Strings.labelText);
        menu.setFonts(headerId, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
        int buttonId = menu.addButton(2, GameGlobals.buttonSprite.frameWidth, GameGlobals.buttonSprite.frameHeight, -1, 5, 2, 36, 18, GameGlobals.buttonSprite, Strings.backLabel, 0, 0);
        menu.setFonts(buttonId, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
        // enter reads sharedMenu to decide whether to shift, so it must refer to the freshly built
        // layout.
        sharedMenu = menu;
    }

    public final boolean enter(Object returnScreen) {
        super.enter(returnScreen);
        if (menu == null || GameGlobals.skipMenuInit) {
            buildMenu();
            GameGlobals.skipMenuInit = false;
        } else menu.getItem(listId).scrollPos = 0;
        // A positive scrollLayout amount moves items left, pushes the last two down and makes
        // offsetX negative. So a non-negative offsetX means the layout is in place and must be
        // pushed off by the full width. A layout already left off screen by a slide-out is not
        // shifted twice.
        scrollOffset = GameGlobals.backgroundImage.getWidth();
        if (sharedMenu.offsetX >= 0) scrollLayout(scrollOffset, sharedMenu);
        if (slideX >= 0) shiftOffset(scrollOffset);
        sliding = true;
        nextScreen = null;
        pendingMenu = null;
        return true;
    }

    public final void handleInput() {
        menu.handleKeys(manager.getKeyStates());
    }

    /**
     * The first call only stores a start time; after slideInterval every update moves one step,
     * because slideStart is not renewed per step. A 176-wide background at step 8 takes 22 steps.
     */
    private void slideIn() {
        if (slideStart == 0L) {
            slideStart = now;
        } else if (now - slideStart > slideInterval) {
            if (scrollOffset > 0) {
                scrollOffset -= GameGlobals.scrollStep;
                scrollLayout(-GameGlobals.scrollStep, menu);
                shiftOffset(-GameGlobals.scrollStep);
            } else {
                sliding = false;
                slideStart = 0L;
            }
        }
    }

    private void slideOut() {
        if (slideStart == 0L) {
            slideStart = now;
        } else if (now - slideStart > slideInterval) {
            if (scrollOffset < GameGlobals.backgroundImage.getWidth()) {
                scrollOffset += GameGlobals.scrollStep;
                scrollLayout(GameGlobals.scrollStep, menu);
                shiftOffset(GameGlobals.scrollStep);
            } else {
                BaseScreen.transitioning = false;
                slideStart = 0L;
                // Shows Menu, then nextScreen if one is set; otherwise a set pendingMenu is
                // installed here and slid in.
                manager.showScreen("Menu");
                if (nextScreen != null) {
                    manager.showScreen(nextScreen);
                } else if (pendingMenu != null) {
                    menu = pendingMenu;
                    sliding = true;
                }
            }
        }
    }

    public final void exit() {
        nextScreen = null;
        pendingMenu = null;
    }

    // all items but the last two move horizontally, the last two along their other axis
    private static void scrollLayout(int offset, MenuLayout menuLayout) {
        for (int i = 0; i < menuLayout.items.length - 2; i++) {
            menuLayout.items[i].textX -= offset;
            menuLayout.items[i].x -= offset;
        }
        menuLayout.offsetX -= offset;
        menuLayout.items[menuLayout.items.length - 2].textY += offset;
        menuLayout.items[menuLayout.items.length - 1].textY += offset;
        menuLayout.items[menuLayout.items.length - 2].y += offset;
        menuLayout.items[menuLayout.items.length - 1].y += offset;
    }

    private void shiftOffset(int offsetX) {
        slideX -= offsetX;
    }
}
