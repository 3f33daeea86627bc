package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AboutState extends BaseScreen implements InputListener
{
    public ComponentPanel menu;
    /**
     * The last panel built, shared statically; canHandle checks its offsetX to decide whether the
     * panel still needs moving off screen.
     */
    public static ComponentPanel mainMenu;
    /**
     * When set and pendingCommand is null, slideForward makes it the current menu after switching
     * to "Menu" and sets hidden so that it slides in.
     */
    public static ComponentPanel pendingMenu;

    /**
     * The number of pixels the screen is still displaced: the background width when fully out, 0
     * or less when in place.
     */
    private int slideOffset;

    private String pendingCommand;

    public AboutState(final String configFile, final Activatable owner)
    {
        super(configFile, owner);

        new StringBuffer("1");
    }

    public final void onTick(final int millis)
    {
        menu.scrollBy(millis);
        
        super.onTick(millis);

        // hidden means the screen is sliding in; pendingReset means it is sliding out.
        if (hidden)
            slideBack();
        else if (pendingReset)
            slideForward();
    }

    public final void keyReleased(final int keyCode)
    {
        switch (keyCode)
        {
            //Soft key
            case -7:

                // This only starts the outward slide; the state change happens in slideForward
                // once the slide finishes.
                pendingReset = true;

                break;
        }
    }

    public final void paint(final Graphics g)
    {
        super.paint(g);

        menu.paint(g);
    }

    private void buildMenu()
    {
        int textHeight = FontRenderer.getInstance().getLinesHeight(1);
        int leftColumn = GameConstants.cursorOffset;
        int rightColumn = GameConstants.menuBackground.getWidth() - GameConstants.cursorOffset;

        // The row heights follow the font, and the two middle rows are each two text lines tall.
        int[] rows = { GameConstants.menuX, (GameConstants.menuBackground.getHeight() / 2) - (2 * textHeight) - 15, (2 * textHeight), (2 * textHeight), (GameConstants.menuBackground.getHeight() / 2) - (2 * textHeight), -1 };
        int[] columns = { leftColumn, rightColumn, -1 };

        menu = ComponentPanel.create(4, rows, columns, 128, 160, (byte) 1, (byte) 0);
        menu.owner = this;

        menu.addScrollText(128 - (4 * textHeight), FontRenderer.getInstance().getLinesHeight(10), -1, 2, 1, 10, 10, Strings.copyrightText, 0);

        menu.addTextItem(4, 1, 3, 1, null, Strings.emptyText);

        int textItemIndex = menu.addTextItem(4, -1, 5, 0, null, Strings.emptyText);
        menu.setFonts(textItemIndex, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
        
        int controlIndex = menu.addControl(2, GameConstants.buttonSprite.frameWidth, GameConstants.buttonSprite.frameHeight, -1, 5, 2, 36, 18, GameConstants.buttonSprite, Strings.backText, 0, 0);
        menu.setFonts(controlIndex, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");

        mainMenu = menu;
    }

    public final boolean canHandle(final Object param)
    {
        super.canHandle(param);
        
        // The panel is rebuilt on first entry and after levelComplete, which is then cleared so
        // that the next entry reuses the panel.
        if (menu == null || GameConstants.levelComplete)
        {
            buildMenu();
            GameConstants.levelComplete = false;
        }

        slideOffset = GameConstants.backgroundImage.getWidth();

        // The shift is skipped when a previous slideForward already left the panel displaced,
        // which made offsetX negative.
        if (mainMenu.offsetX >= 0)
            shiftMenu(slideOffset, mainMenu);

        if (logoOffsetX >= 0)
            scrollBy(slideOffset);

        hidden = true;

        pendingCommand = null;
        pendingMenu = null;

        return true;
    }

    public final void handleInput()
    {
        menu.handleKey(navigator.getKeyStates());
    }

    private void slideBack()
    {
        // The first call only records the start time. Steps begin once frameLimit has passed and
        // then happen on every tick, because spareTimer is not updated per step.
        if (spareTimer == 0)
            spareTimer = now;
        else if (now - spareTimer > frameLimit)
        {
            if (slideOffset > 0)
            {
                // Example: a background width of 128 and a scrollStep of 16 take eight steps to
                // reach 0.
                slideOffset -= GameConstants.scrollStep;

                shiftMenu(-GameConstants.scrollStep, menu);

                scrollBy(-GameConstants.scrollStep);
            }
            else
            {
                hidden = false;
                // Cleared so that the next slide waits again.
                spareTimer = 0;
            }
        }
    }

    private void slideForward()
    {
        if (spareTimer == 0)
            spareTimer = now;
        else if (now - spareTimer > frameLimit)
        {
            if (slideOffset < GameConstants.backgroundImage.getWidth())
            {
                slideOffset += GameConstants.scrollStep;

                shiftMenu(GameConstants.scrollStep, menu);

                scrollBy(GameConstants.scrollStep);
            }
            else
            {
                pendingReset = false;
                spareTimer = 0;

                // Switches to "Menu" first; if pendingCommand is set, it then switches again to
                // that state.
                navigator.changeState("Menu");

                if (pendingCommand != null)
                    navigator.changeState(pendingCommand);
                else if (pendingMenu != null)
                {
                    menu = pendingMenu;
                    hidden = true;
                }
            }
        }
    }

    public final void clearPending()
    {
        pendingCommand = null;
        pendingMenu = null;
    }

    /**
     * Positive dX lowers textX, drawX and offsetX for every control except the last two, and
     * raises the Y of the last two by the same amount. The panel therefore needs at least two
     * controls.
     */
    private static void shiftMenu(final int dX, final ComponentPanel menu)
    {
        for (int i = 0; i < menu.controls.length - 2; i++)
        {
            menu.controls[i].textX -= dX;
            menu.controls[i].drawX -= dX;
        }
                            
        menu.offsetX -= dX;

        // Shift the last two controls the other way
        menu.controls[menu.controls.length - 2].textY += dX;
        menu.controls[menu.controls.length - 1].textY += dX;

        menu.controls[menu.controls.length - 2].drawY += dX;
        menu.controls[menu.controls.length - 1].drawY += dX;
    }

    private void scrollBy(final int dX)
    {
        // Positive dX moves the logo left, matching shiftMenu.
        logoOffsetX -= dX;
    }
}
