/*
 * Runs a menu screen that slides in when entered and slides out when key code -7 arrives. enter
 * builds the MenuLayout if needed and moves it off by the background width. update then steps
 * slideIn or slideOut on a timer, moving both the menu items and the base screen's slideX by
 * scrollStep each step. When a slide-out ends, the Menu screen is shown again, followed by
 * nextScreen if it is set, or else by a pendingMenu that becomes the menu and slides in.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends BaseScreen implements ScreenLifecycle {

    public static MenuLayout activeMenu;
    public static MenuLayout pendingMenu;
    public MenuLayout menu;
    private int slideOffset;
    private String nextScreen;

    public MenuScreen(String name_, ScreenManager screenmgr_) {
        super(name_, screenmgr_);
        new StringBuffer("1");
    }

    /**
     * The menu updates before the base screen. If both flags are set, sliding in takes priority
     * over sliding out.
     */
    public final void update(int elapsedTime_) {
	this.menu.update(elapsedTime_);
	super.update(elapsedTime_);
	if(this.sliding) {
	    this.slideIn();
	} else if(this.transitioning) {
	    this.slideOut();
	}
    }

    public final void onKeyEvent(int qualifierKey_) {
        if(qualifierKey_ == -7) {
            this.transitioning = true;
        }
    }

    public final void paint(Graphics paintable_) {
	super.paint(paintable_);
	this.menu.paint(paintable_);
    }

    /**
     * Both the column and row arrays end with -1. The rows place two rows of 2 * lineHeight around
     * half the background height. For example, a background 200 pixels high with lineHeight 10
     * gives rows of menuTop, 65, 20, 20, 80.
     */
    private void createMenu() {
	int lineHeight = TextRenderer.getInstance().lineHeight(1);
	int[] columns = new int[3];
	columns[0] = GameGlobals.margin;
	columns[1] = GameGlobals.menuBackground.getWidth()
		- GameGlobals.margin;
	int index = -1;
	columns[2] = index;
	int[] rows = new int[]{GameGlobals.menuTop,
		GameGlobals.menuBackground.getHeight() / 2 - 2 * lineHeight
			- 15,
		2 * lineHeight,
		2 * lineHeight,
		GameGlobals.menuBackground.getHeight() / 2 - 2 * lineHeight,
		index};
	this.menu = MenuLayout.create(4, rows, columns,
		176, 220, (byte)1, (byte)0);
	this.menu.menu = (this);
	this.menu.addText(176 - 4 * lineHeight,
		TextRenderer.getInstance().lineHeight(10), index, 2, 1, 10, 10, Strings.menuTitle,
		0);
	this.menu.addItem(4, 1, 3, 1, null, Strings.itemLabel);
	// addItem and addButton return the new item's index, and setFonts uses that index to pick the
	// fonts for that item.
	index = this.menu.addItem(4, index, 5,
		0, null, Strings.itemLabel);
	this.menu.setFonts(index, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED",
		"FONT_HIGHLIGHTED");
	index = this.menu.addButton(2,
		GameGlobals.buttonSprite.frameWidth,
		GameGlobals.buttonSprite.frameHeight, -1, 5, 2, 36, 18,
		GameGlobals.buttonSprite, Strings.buttonLabel, 0, 0);
	this.menu.setFonts(index, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED",
		"FONT_HIGHLIGHTED");
	// Storing the new layout as activeMenu lets enter read its offsetX.
	activeMenu = this.menu;
    }

    public final boolean enter(Object data_) {
        super.enter(data_);
	// A quit request forces a fresh layout even when a menu already exists, and the flag is then
	// cleared.
	if(this.menu == null || GameGlobals.quitRequested) {
	    this.createMenu();
	    GameGlobals.quitRequested = false;
	}
	this.slideOffset = GameGlobals.backgroundImage.getWidth();
	// The menu and slideX are each moved left by the full width only while their offset is at zero
	// or above.
	if(this.activeMenu.offsetX >= 0) {
	    shiftMenu(this.slideOffset, this.activeMenu);
	}
        if(slideX >= 0) {
	    this.shiftOffset(this.slideOffset);
	}
	this.sliding = true;
	this.nextScreen = null;
	this.pendingMenu = null;
        return true;
    }

    public final void handleInput() {
	this.menu.handleKeys(this.screenManager.getKeyStates());
    }

    /**
     * The first call only records the start time. Once slideInterval has passed since then, every
     * update moves the menu right by scrollStep until slideOffset is zero or below. The timer is
     * then reset so the next slide starts fresh.
     */
    private void slideIn() {
	if(this.slideStart == 0L) {
	    this.slideStart = (long)this.now;
	} else if((long)this.now - this.slideStart > this.slideInterval) {
	    if(this.slideOffset > 0) {
		this.slideOffset -= GameGlobals.scrollStep;
		shiftMenu(-GameGlobals.scrollStep, this.menu);
		this.shiftOffset(-GameGlobals.scrollStep);
	    } else {
		this.sliding = false;
		this.slideStart = 0L;
	    }
	}
    }

    /**
     * Mirrors slideIn in the other direction, moving left until slideOffset reaches the background
     * width.
     */
    private void slideOut() {
	if(this.slideStart == 0L) {
	    this.slideStart = (long)this.now;
	} else if((long)this.now - this.slideStart > this.slideInterval) {
	    if(this.slideOffset < GameGlobals.backgroundImage.getWidth()) {
		this.slideOffset += GameGlobals.scrollStep;
		shiftMenu(GameGlobals.scrollStep, this.menu);
		this.shiftOffset(GameGlobals.scrollStep);
	    } else {
		this.transitioning = false;
		this.slideStart = 0L;
		this.screenManager.show("Menu");
		if(this.nextScreen != null) {
		    this.screenManager.show(this.nextScreen);
		} else if(this.pendingMenu != null) {
		    // The pending layout replaces the current menu and starts a new slide-in from the
		    // slid-out position.
		    this.menu = this.pendingMenu;
		    this.sliding = true;
		}
	    }
	}
    }

    public final void clearResources() {
	this.nextScreen = null;
	this.pendingMenu = null;
    }

    // Moves the menu left by dx; the last two items move the opposite way.
    private static void shiftMenu(int dx, MenuLayout menulayout_) {
	// The menu must have at least two items, because the last two are indexed directly and are not
	// moved by this loop.
	for(int i = 0; i < menulayout_.items.length - 2; ++i) {
	    menulayout_.items[i].x -= dx;
	    menulayout_.items[i].textX -= dx;
	}

	// offsetX keeps the running total of the shift, and enter reads it to decide whether to push
	// the menu off again.
	menulayout_.offsetX -= dx;
	menulayout_.items[menulayout_.items.length - 2].anchorX
		+= dx;
	menulayout_.items[menulayout_.items.length - 1].anchorX
		+= dx;
	menulayout_.items[menulayout_.items.length - 2].textAnchorX
		+= dx;
	menulayout_.items[menulayout_.items.length - 1].textAnchorX
		+= dx;
    }

    private void shiftOffset(int dx) {
	this.slideX -= dx;
    }
}
