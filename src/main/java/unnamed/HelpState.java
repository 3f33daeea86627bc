package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Scrollable instructions screen that slides in from the right and slides out again before
 * returning to the menu.
 */
public final class HelpState extends AppState implements InputListener {
	public ComponentPanel layout;
	public static ComponentPanel mainLayout;
	public static ComponentPanel pendingLayout;
	private int scrollOffset;
	private int leftArrowId;
	private int rightArrowId;
	private String pendingScreen;
	private int sliderId;

	public HelpState(String name, Activatable host) {
		super(name, host);
		new StringBuffer("1");
	}

	public final void onTick(int time) {
		this.layout.tick(time);
		super.onTick(time);

		if (this.hidden) {
			this.animateOpen();
		} else if (this.pendingReset) {
			this.animateClose();
		}

		if (this.layout.getItem(sliderId).firstLine > 0) {
			this.layout.getItem(this.leftArrowId).textWidthCache = 1;
		} else {
			this.layout.getItem(this.leftArrowId).textWidthCache = 0;
		}

		// For example, maxLines 10 and lineCount 6 set the down flag only for firstLine 0 to 3.
		if (this.layout.getItem(sliderId).firstLine < this.layout
				.getItem(sliderId).maxLines
				- this.layout.getItem(sliderId).lineCount) {
			this.layout.getItem(this.rightArrowId).textWidthCache = 1;
		} else {
			this.layout.getItem(this.rightArrowId).textWidthCache = 0;
		}
	}

	public final void onKeyPressed(int keyCode) {
		if (keyCode == -7) {
			this.pendingReset = true;
		}
		// 56 and 50 are the MIDP codes for keys 8 and 2. Each press moves firstLine by one.
		if ((keyCode == -2) || (keyCode == Canvas.KEY_NUM8)) {
			this.layout.getItem(sliderId).firstLine++;
		}
		if ((keyCode == -1) || (keyCode == Canvas.KEY_NUM2)) {
			this.layout.getItem(sliderId).firstLine--;
		}
	}

	public final void paint(Graphics g) {
		super.paint(g);
		this.layout.paint(g);
	}

	public final boolean canHandle(Object data) {
		super.canHandle(data);

		// The layout is rebuilt on first entry or after menuReloadNeeded. Otherwise it only
		// scrolls back to the top.
		if ((this.layout == null) || (GameConstants.menuReloadNeeded)) {
			buildLayout();
			GameConstants.menuReloadNeeded = false;
		} else {
			this.layout.getItem(sliderId).firstLine = 0;
		}

		// Starting one background width to the right lets animateOpen slide the screen in from
		// off-screen.
		this.scrollOffset = GameConstants.backgroundImage.getWidth();

		// offsetX goes negative once shifted, so this guard avoids pushing the panel off twice.
		if (mainLayout.offsetX >= 0) {
			shiftLayout(this.scrollOffset, mainLayout);
		}
		if (logoOffsetX >= 0) {
			shiftX(this.scrollOffset);
		}

		this.hidden = true;
		this.pendingScreen = null;
		pendingLayout = null;
		return true;
	}

	public final void onHide() {
		this.layout.handleKeys(this.host.getKeyStates());
	}

	/**
	 * Item order matters: shiftLayout moves the last two items, the title label and BACK,
	 * vertically. New items must be added before them.
	 */
	private void buildLayout() {
		int scale = GameRuntime.getInstance().scale(1);

		byte mode1 = 1;
		byte mode2 = 0;
		int[] colLayout = new int[] {
				GameConstants.cursorOffset,
				GameConstants.menuBackground.getWidth()
						- GameConstants.cursorOffset, -1 };
		// With menuX 55 the first row is 48 pixels.
		int[] rowLayout = new int[] { GameConstants.menuX - 7,
				(int) (GameConstants.menuBackground.getHeight() / 2 - 2
						* scale - scale), 2 * scale, 2 * scale,
				GameConstants.menuBackground.getHeight() / 2 - 2 * scale, -1 };

		this.layout = ComponentPanel.create(6, rowLayout, colLayout, 128, 160,
				mode1, mode2);
		this.layout.owner = this;

		this.sliderId = this.layout.addItem(128 - (4 * scale),
				GameRuntime.getInstance().scale(7), -1, 2, 1, 10, 10,
				Strings.instructionsText, 0);

		this.layout.addLabel(4, 1, 3, 1, null, Strings.emptyText);

		this.leftArrowId = layout.addItem(5,
				GameConstants.arrowUpSprite.frameWidth,
				GameConstants.arrowUpSprite.frameHeight, -1, 1, 0, 10, 0,
				GameConstants.arrowUpSprite, null, 0, 0);
		this.rightArrowId = layout.addItem(5,
				GameConstants.arrowDownSprite.frameWidth,
				GameConstants.arrowDownSprite.frameHeight, -1, 1, 0, 34, 0,
				GameConstants.arrowDownSprite, null, 0, 0);

		this.layout.getItem(this.rightArrowId).drawX = 120;
		this.layout.getItem(this.rightArrowId).drawY = 140;
		this.layout.getItem(this.leftArrowId).drawX = 120;
		this.layout.getItem(this.leftArrowId).drawY = 55;

		int titleId = this.layout.addLabel(4, -1, 5, 0, null, Strings.emptyText);
		this.layout.setFonts(titleId, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED",
				"FONT_HIGHLIGHTED");

		// BACK
		int buttonId = this.layout.addItem(2,
				GameConstants.buttonSprite.frameWidth,
				GameConstants.buttonSprite.frameHeight, -1, 5, 2, 36, 18,
				GameConstants.buttonSprite, Strings.backText, 0, 0);

		this.layout.setFonts(buttonId, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED",
				"FONT_HIGHLIGHTED");

		// canHandle reads mainLayout.offsetX, so this must be set before the first shift.
		mainLayout = this.layout;
	}

	private void animateOpen() {
		// The first call only records the start time. After frameLimit has passed, a step runs on
		// every tick.
		if (this.spareTimer == 0L) {
			this.spareTimer = this.now;
		} else if (this.now - this.spareTimer > this.frameLimit) {
			// scrollOffset can end below 0 when the width is not a multiple of scrollStep.
			if (this.scrollOffset > 0) {
				this.scrollOffset -= GameConstants.scrollStep;
				shiftLayout(-GameConstants.scrollStep, this.layout);
				shiftX(-GameConstants.scrollStep);
			} else {
				this.hidden = false;
				this.spareTimer = 0L;
			}
		}
	}

	private void animateClose() {
		if (this.spareTimer == 0L) {
			this.spareTimer = this.now;
		} else if (this.now - this.spareTimer > this.frameLimit) {
			if (this.scrollOffset < GameConstants.backgroundImage.getWidth()) {
				this.scrollOffset += GameConstants.scrollStep;
				shiftLayout(GameConstants.scrollStep, this.layout);
				shiftX(GameConstants.scrollStep);
			} else {
				this.pendingReset = false;
				this.spareTimer = 0L;

				// BACK to menu
				host.changeState("Menu");

				// Menu is always activated first. A pending screen then replaces it, while a
				// pending layout reopens this screen with that layout.
				if (this.pendingScreen != null) {
					host.changeState(this.pendingScreen);
				} else if (pendingLayout != null) {
					this.layout = pendingLayout;
					this.hidden = true;
				}
			}
		}
	}

	public final void onHide2() {
		this.pendingScreen = null;
		pendingLayout = null;
	}

	/** Przesuwa widgety o podane przesunięcie */
	private static void shiftLayout(int offset, ComponentPanel layout) {
		// Every item except the last two moves horizontally. offsetX keeps the running total.
		for (int i = 0; i < layout.items.length - 2; i++) {
			layout.items[i].textX -= offset;
			layout.items[i].drawX -= offset;
		}
		layout.offsetX -= offset;
		layout.items[layout.items.length - 2].textY += offset;
		layout.items[layout.items.length - 1].textY += offset;
		layout.items[layout.items.length - 2].drawY += offset;
		layout.items[layout.items.length - 1].drawY += offset;
	}

	/** Przesuwa logo o podane przesunięcie */
	private void shiftX(int offset) {
		logoOffsetX -= offset;
	}

}
