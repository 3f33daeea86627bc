/*
 * Shows a two-button menu that slides into place when the screen is entered and slides back out
 * while the inherited transitioning flag is set. When the slide-out ends, it either switches to
 * another screen or slides a replacement menu in. update drives the animation once per frame:
 * slideIn runs while sliding is set and slideOut while transitioning is set. Each step moves
 * slideOffset, the menu items and slideX together, so they stay in step. The static sharedMenu and
 * pendingMenu fields are shared by every instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SlideMenuScreen2 extends BaseScreen implements ScreenLifecycle {

    public MenuLayout menu;
    public static MenuLayout sharedMenu;
    /**
     * Menu that slideOut installs once the current menu has fully left; enter and release clear
     * it.
     */
    public static MenuLayout pendingMenu;

    /**
     * Distance from the resting position in pixels: the background width means fully shifted away
     * and zero means in place.
     */
    private int slideOffset;
    private String pendingScreen;

    public SlideMenuScreen2(final String name, final ScreenManager manager) {
        super(name, manager);
        // Discarded instance, has no effect
        new StringBuffer("1");
    }

    public final void update(final int delta) {
        menu.update(delta);
        super.update(delta);
        // Slide-in takes precedence, so a slide-out only runs once sliding has been cleared.
        if (sliding) {
            slideIn();
        } else if (transitioning) {
            slideOut();
        }
    }

    public final void handleKey(final int key2) {
        if (!sliding && !transitioning) {
        }
    }

    public final void paint(Graphics g) {
        super.paint(g);
        menu.paint(g);
    }

    private void buildMenu() {
        final int h = TextRenderer.getInstance().linesHeight(1);
        final int[] xPos = {GameGlobals.margin, GameGlobals.menuBackground.getWidth() - GameGlobals.margin, -1};
        menu = MenuLayout.create(4, new int[]{GameGlobals.menuTop,
            (GameGlobals.menuBackground.getHeight() / 2) - (2 * h), 2 * h, 2 * h,
            (GameGlobals.menuBackground.getHeight() / 2) - (2 * h), -1}, xPos, 176, 220, (byte) 1, (byte) 0);
        menu.owner = this;
        menu.addLabel(4, 0, 2, 1, null, Strings.slideTitle);
        menu.addLabel(4, 1, 3, 1, null, Strings.slideText);
        int sttCommand = menu.addItem(2, GameGlobals.buttonSprite.frameWidth, GameGlobals.buttonSprite.frameHeight, -1, 5, 0, 33, 18, GameGlobals.buttonSprite, Strings.slideLeftButton, 0, 0);
        menu.setStyle(sttCommand, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
        int resumeCommand = menu.addItem(2, GameGlobals.buttonSprite.frameWidth, GameGlobals.buttonSprite.frameHeight, -1, 5, 2, 36, 18, GameGlobals.buttonSprite, Strings.slideRightButton, 0, 0);
        menu.setStyle(resumeCommand, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
        // Kept in a static field so later calls to enter can test its offset.
        sharedMenu = menu;
    }

    public final boolean enter(Object params) {
        super.enter(params);
        // The menu is built on the first entry and reused on later ones.
        if (menu == null) {
            buildMenu();
        }
        slideOffset = GameGlobals.backgroundImage.getWidth();
        // The shift is applied only while offsetX is non-negative, so a menu that has already been
        // shifted is not moved another full width.
        if (sharedMenu.offsetX >= 0) {
            shiftMenu(slideOffset, sharedMenu);
        }
        if (slideX >= 0) {
            shiftOffset(slideOffset);
        }
        sliding = true;
        pendingScreen = null;
        pendingMenu = null;
        return true;
    }

    public final void handleInput() {
        menu.handleKeys(manager.getKeyStates());
    }

    private void slideIn() {
        // The first call only records the start time. slideStart is not advanced after a step, so
        // once slideInterval has passed, every update moves the menu one scrollStep. With a
        // 176-pixel background and a scrollStep of 8, that is 22 steps back to zero.
        if (slideStart == 0) {
            slideStart = now;
        } else if (now - slideStart > slideInterval) {
            if (slideOffset > 0) {
                slideOffset -= GameGlobals.scrollStep;
                shiftMenu(-GameGlobals.scrollStep, menu);
                shiftOffset(-GameGlobals.scrollStep);
            } else {
                sliding = false;
                slideStart = 0;
            }
        }
    }

    private void slideOut() {
        if (slideStart == 0) {
            slideStart = now;
        } else {
            if (now - slideStart > slideInterval) {
                // Slide-out moves in fixed 8-pixel steps until the menu is a full background width
                // away.
                if (slideOffset < GameGlobals.backgroundImage.getWidth()) {
                    slideOffset += 8;
                    shiftMenu(8, menu);
                    shiftOffset(8);
                } else {
                    transitioning = false;
                    slideStart = 0;
                    // A pending screen wins over a pending menu. A new menu restarts the slide-in
                    // with slideOffset already at full width.
                    if (pendingScreen != null) {
                        manager.showScreen(pendingScreen);
                    } else if (pendingMenu != null) {
                        menu = pendingMenu;
                        sliding = true;
                    }
                }
            }
        }
    }

    public final void release() {
        pendingScreen = null;
        pendingMenu = null;
    }

    /**
     * Moves every item except the last two left by dx and the last two down by dx. A positive dx
     * therefore hides the menu and a negative dx brings it back. The menu must hold at least two
     * items.
     */
    private static void shiftMenu(final int dx, MenuLayout m) {
        for (int i = 0; i < m.items.length - 2; i++) {
            m.items[i].baseX -= dx;
            m.items[i].centerX -= dx;
        }
        m.offsetX -= dx;

        m.items[m.items.length - 2].baseY += dx;
        m.items[m.items.length - 1].baseY += dx;

        m.items[m.items.length - 2].centerY += dx;
        m.items[m.items.length - 1].centerY += dx;
    }

    private void shiftOffset(final int dx) {
        slideX -= dx;
    }
}
