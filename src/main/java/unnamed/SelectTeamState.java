package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Team picker drawn as a horizontal wheel: the centred team plus three neighbours on each side,
 * held in leftQueue and rightQueue nearest first. The first confirm fixes currentTeam, the second
 * fixes nextTeam.
 */
public final class SelectTeamState extends Element implements InputListener {
    private int titleX;
    private ComponentPanel menu;
    private FontRenderer textRenderer = FontRenderer.getInstance();
    private StringBuffer titleText = Strings.selectTeamText;

    public boolean hasPlayerTeam = false;
    public int currentTeam = 0;
    public boolean choosingNext = false;
    public int nextTeam = 1;

    /**
     * Both queues hold team indices counting outward from the centre and wrap modulo inset, so
     * seven different teams appear only when inset is at least 7.
     */
    public int[] leftQueue = {GameConstants.inset - 1, GameConstants.inset - 2, GameConstants.inset - 3};
    public int[] rightQueue = {1, 2, 3};
    public int[] slotX = new int[6];
    public int slotSpacing = 3;

    public Image[] teamPhotos;
    public Image[] teamAvatars;
    public Image[] teamBadges;
    public int[] wheelPixels;
    public Image wheelBuffer;
    public Image selectBg;
    public Image selectedFrame;
    public Image titleBg;
    public Image questionMark;

    public int scrollOffset = 0;
    public int scrollLimit;
    public boolean spinning = false, spinLeft = true;
    public long spinStartTime = 0, spinDelay = 100;

    public SelectTeamState(String key, Activatable cb) {
        super(key, cb);
    }

    private void buildMenu() {
        menu = ComponentPanel.create(2,
                                                new int[] {-1},
                                                new int[] {-1},
                                                128,
                                                160,
                                                (byte) 1,
                                                (byte) 0);
        menu.owner = this;
        int selectIdx = menu.addItem(2,
                                     GameConstants.buttonSprite.frameWidth,
                                     GameConstants.buttonSprite.frameHeight, -1, 0, 0, 33, 18,
                                     GameConstants.buttonSprite,
                                     Strings.selectText,
                                     0, 0);

        menu.setItemStyle(selectIdx, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");

        int backIdx = menu.addItem(2,
                                   GameConstants.buttonSprite.frameWidth,
                                   GameConstants.buttonSprite.frameHeight, -1, 0, 0, 36, 18,
                                   GameConstants.buttonSprite,
                                   Strings.backText,
                                   0, 0);

        menu.setItemStyle(backIdx, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
    }

    /**
     * direction > 0 turns the wheel one team on: the centre joins leftQueue and rightQueue[0]
     * becomes the centre. With 8 teams and centre 0, rightQueue {1,2,3} becomes {2,3,4},
     * currentTeam 1 and leftQueue {0,7,6}.
     */
    private void shiftTeams(int direction) {
        if (choosingNext) {
            shiftTeamsNext(direction);
            return;
        }
        if (direction > 0) {
            leftQueue[2] = leftQueue[1];
            leftQueue[1] = leftQueue[0];
            leftQueue[0] = currentTeam;
            currentTeam = rightQueue[0];
            rightQueue[0] = rightQueue[1];
            rightQueue[1] = rightQueue[2];
            // The new outer right team is one past the old outer one, wrapping to 0 after inset -
            // 1.
            rightQueue[2] = Math.abs((rightQueue[2] + 1) % GameConstants.inset);
        } else {
            rightQueue[2] = rightQueue[1];
            rightQueue[1] = rightQueue[0];
            rightQueue[0] = currentTeam;
            currentTeam = leftQueue[0];
            leftQueue[0] = leftQueue[1];
            leftQueue[1] = leftQueue[2];
            // Counting down with wrap keeps leftQueue[2] one below leftQueue[1].
            leftQueue[2]--;
            if (leftQueue[2] < 0)
                leftQueue[2] = GameConstants.inset - 1;
        }
    }

    /**
     * Same rotation as shiftTeams, but nextTeam is the centre, so currentTeam stays fixed while
     * the opponent is picked.
     */
    private void shiftTeamsNext(int direction) {
        if (direction > 0) {
            leftQueue[2] = leftQueue[1];
            leftQueue[1] = leftQueue[0];
            leftQueue[0] = nextTeam;
            nextTeam = rightQueue[0];
            rightQueue[0] = rightQueue[1];
            rightQueue[1] = rightQueue[2];
            rightQueue[2] = Math.abs((rightQueue[2] + 1) % GameConstants.inset);
        } else {
            rightQueue[2] = rightQueue[1];
            rightQueue[1] = rightQueue[0];
            rightQueue[0] = nextTeam;
            nextTeam = leftQueue[0];
            leftQueue[0] = leftQueue[1];
            leftQueue[1] = leftQueue[2];
            leftQueue[2]--;
            if (leftQueue[2] < 0)
                leftQueue[2] = GameConstants.inset - 1;
        }
    }

    private void loadImages() {
        teamPhotos = new Image[GameConstants.inset];
        teamAvatars = new Image[GameConstants.inset];
        teamBadges = new Image[GameConstants.inset];
        int i = 0;
        try {
            for (; i < GameConstants.inset; i++) {
                // File names are "/teams/0" followed by the index, so index 12 reads
                // "/teams/012.jpg".
                teamPhotos[i] = Image.createImage(new StringBuffer().append("/teams/0")
                                                          .append(i).append(".jpg").toString());
                teamBadges[i] = Image.createImage(new StringBuffer().append("/teams/0")
                                                          .append(i).append(".png").toString());
                teamAvatars[i] = Image.createImage(new StringBuffer().append("/teams/0")
                                                           .append(i).append("_avatar.png")
                        .toString());
            }
            selectedFrame = Image.createImage("/teams/selected.png");
            titleBg = Image.createImage("/teams/title_bg.png");
            titleX = 64 - (textRenderer.stringWidth(Strings.selectTeamText.length())) / 2;
            selectBg = Image.createImage("/teams/select_bg.png");
            questionMark = Image.createImage("/teams/znak_zapytania.png");
        }
        catch (Exception e) {
            System.out.println("blad podczas wczytywania tej calej masy obrazkow");
            e.printStackTrace();
        }
        // Slot centres sit whole avatar widths plus slotSpacing apart around x = 64. With a 30 px
        // avatar slotX is {-2, 31, 97, 130, -35, 163}. Slots 4 and 5 lie off screen and only show
        // while the wheel slides. One avatar's width is used for every slot, so all avatars are
        // taken to be the same size.
        slotX[0] = 64 - slotSpacing * 2 - 2 * teamAvatars[currentTeam].getWidth();
        slotX[1] = 64 - slotSpacing - teamAvatars[currentTeam].getWidth();
        slotX[2] = 64 + slotSpacing + teamAvatars[currentTeam].getWidth();
        slotX[3] = 64 + slotSpacing * 2 + 2 * teamAvatars[currentTeam].getWidth();
        slotX[4] = 64 - slotSpacing * 3 - 3 * teamAvatars[currentTeam].getWidth();
        slotX[5] = 64 + slotSpacing * 3 + 3 * teamAvatars[currentTeam].getWidth();

        wheelPixels = new int[teamAvatars[0].getWidth() * teamAvatars[0].getHeight()];

        // half-transparent black overlay for the avatars beside the selected one
        for (int i1 = 0; i1 < wheelPixels.length; i1++)
            wheelPixels[i1] = 0x80000000;

        // processAlpha true keeps the 0x80 alpha; with false the overlay would be drawn opaque.
        wheelBuffer = Image.createRGBImage(wheelPixels, teamAvatars[0].getWidth(), teamAvatars[0].getHeight(), true);

        // One spin covers exactly the gap between neighbouring slots. For example 3 + 30 = 33 px
        // is passed after five 8 px steps (40 px), and the overshoot is dropped when scrollOffset
        // resets.
        scrollLimit = slotSpacing + teamAvatars[0].getWidth();
    }

    /**
     * Runs on every entry. onShow releases the images, so they are reloaded here, and the wheel is
     * re-centred on team 0 with opponent 1. A non-null params marks a player team as already set.
     */
    public final boolean canHandle(Object params) {
        GameConstants.buildLayout();
        if(params!=null)
            hasPlayerTeam=true;
        else
            hasPlayerTeam=false;
        loadImages();
        choosingNext = false;
        titleText = Strings.selectTeamText;
        leftQueue[0] = GameConstants.inset - 1;
        leftQueue[1] = GameConstants.inset - 2;
        leftQueue[2] = GameConstants.inset - 3;
        rightQueue[0] = 1;
        rightQueue[1] = 2;
        rightQueue[2] = 3;
        currentTeam = 0;
        nextTeam = 1;
        // A spin left when the picker was last left is dropped.
        spinning = false;
        scrollOffset = 0;
        spinStartTime = 0;
        // The menu is kept between entries and built only once.
        if (menu == null)
            buildMenu();
        return true;
    }

    /**
     * The first tick of a spin only stamps the start time, and movement begins after spinDelay ms.
     * Each later tick moves 8 px whatever deltaMs is.
     */
    public final void onTick(int deltaMs) {
        if (!spinning)
            return;
        if (spinStartTime == 0)
            spinStartTime = System.currentTimeMillis();
        else {
            if (System.currentTimeMillis() - spinStartTime > spinDelay) {
                if (spinLeft)
                    scrollOffset -= 8;
                else
                    scrollOffset += 8;
            }
        }
        if (Math.abs(scrollOffset) >= scrollLimit) {
            scrollOffset = 0;
            spinning = false;
            spinStartTime = 0;
            // A leftward slide brings the right neighbour to the centre, hence shift +1. The shift
            // waits for the slide to end, so paint keeps drawing the old queues plus the offset
            // until then.
            if (spinLeft)
                shiftTeams(1);
            else
               shiftTeams(-1);
        }
    }

    public final void onKeyPressed(int code) {
        // negative codes are the device's direction and soft keys
        if (!spinning) {
            // Key 4 slides the wheel right so the left team comes in; key 6 slides it left.
            if (code == Canvas.KEY_NUM4 || code == -3) {
                spinLeft = false;
                spinning = true;
            } else if (code == Canvas.KEY_NUM6 || code == -4) {
                spinLeft = true;
                spinning = true;
            }
        }
        // Confirm is accepted mid-spin; the pending shift is made first, so the pick is the team
        // the wheel spins to and the step is not left to the opponent's wheel.
        if (code == Canvas.KEY_NUM5 || code == -5 || code == -6) {
            if (spinning) {
                scrollOffset = 0;
                spinning = false;
                spinStartTime = 0;
                shiftTeams(spinLeft ? 1 : -1);
            }
            // With a player team, confirm leaves for the tournament on the first pick, and the
            // code below still runs.
            if(hasPlayerTeam) {
                host.changeState("Tournament");
                GameConstants.vibrationEnabled =false;
            }
            if (!choosingNext) {
                choosingNext = true;

                // stringWidth is given the character count, not the text.
                titleX = 64 - (textRenderer.stringWidth(Strings.selectOpponentText.length())) / 2;
                titleText = Strings.selectOpponentText;
                // Re-centres the wheel on nextTeam, which is always 1 here because it only changes
                // while choosingNext is set: right {2,3,4}, left {0, inset-1, inset-2}.
                rightQueue[0] = 2;
                rightQueue[1] = 3;
                rightQueue[2] = 4;
                leftQueue[0] = 0;
                leftQueue[1] = GameConstants.inset - 1;
                leftQueue[2] = GameConstants.inset - 2;
            } else
                host.changeState("Game");
        } else if (code == -7) {
            host.changeState("Menu");
        }
    }

    public final void paint(javax.microedition.lcdui.Graphics g) {
        try {
            // With a player team the opponent is unknown, so the lower half shows a question mark
            // instead of the opponent's photo.
            if(hasPlayerTeam) {
                g.setColor(0);
                g.fillRect(0,80,128,80);
                g.drawImage(questionMark,64,120,Graphics.VCENTER|Graphics.HCENTER);
            }

            else {
            // Mirrored and anchored 20 px below the 160 px screen bottom, so the photo's lower
            // edge is clipped.
            g.drawRegion(teamPhotos[nextTeam], 0, 0,
                         teamPhotos[nextTeam].getWidth(), teamPhotos[nextTeam].getHeight(),
                         Sprite.TRANS_MIRROR, 0, 180,
                         Graphics.BOTTOM | Graphics.LEFT);

            g.drawImage(teamBadges[nextTeam], 0, 160 - (teamPhotos[nextTeam].getHeight() >> 1), Graphics.VCENTER | Graphics.LEFT);
            }

            g.drawImage(teamPhotos[currentTeam], 0, 13, 0);

            g.drawImage(teamBadges[currentTeam], 128,
                        teamPhotos[currentTeam].getHeight() >> 1,
                        Graphics.RIGHT | Graphics.VCENTER);

            g.drawImage(selectBg, 0, 80, Graphics.LEFT | Graphics.VCENTER);

            // While sliding, all six neighbours and the centre move by scrollOffset and all are
            // dimmed, the centre too. The overlays must come after the avatars to darken them.
            if (spinning) {


                if (choosingNext)
                    g.drawImage(teamAvatars[nextTeam], 64 + scrollOffset, 80,
                                Graphics.HCENTER | Graphics.VCENTER);
                else
                    g.drawImage(teamAvatars[currentTeam], 64 + scrollOffset, 80,
                                Graphics.HCENTER | Graphics.VCENTER);

                g.drawImage(teamAvatars[leftQueue[1]], slotX[0] + scrollOffset, 80,
                            Graphics.HCENTER | Graphics.VCENTER);

                g.drawImage(teamAvatars[leftQueue[0]], slotX[1] + scrollOffset, 80,
                            Graphics.HCENTER | Graphics.VCENTER);

                g.drawImage(teamAvatars[rightQueue[0]], slotX[2] + scrollOffset, 80,
                            Graphics.HCENTER | Graphics.VCENTER);

                g.drawImage(teamAvatars[rightQueue[1]], slotX[3] + scrollOffset, 80,
                            Graphics.HCENTER | Graphics.VCENTER);

                g.drawImage(teamAvatars[leftQueue[2]], slotX[4] + scrollOffset, 80,
                            Graphics.HCENTER | Graphics.VCENTER);

                g.drawImage(teamAvatars[rightQueue[2]], slotX[5] + scrollOffset, 80,
                            Graphics.HCENTER | Graphics.VCENTER);

                g.drawImage(wheelBuffer, slotX[0] + scrollOffset, 80,
                            Graphics.HCENTER | Graphics.VCENTER);

                g.drawImage(wheelBuffer, slotX[1] + scrollOffset, 80,
                            Graphics.HCENTER | Graphics.VCENTER);

                g.drawImage(wheelBuffer, slotX[2] + scrollOffset, 80,
                            Graphics.HCENTER | Graphics.VCENTER);

                g.drawImage(wheelBuffer, slotX[3] + scrollOffset, 80,
                            Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(wheelBuffer, slotX[4] + scrollOffset, 80,
                            Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(wheelBuffer, slotX[5] + scrollOffset, 80,
                            Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(wheelBuffer, 64 + scrollOffset,
                            80, Graphics.HCENTER | Graphics.VCENTER);


            } else {
                // At rest only the four on-screen neighbours are dimmed; the centre stays bright
                // inside selectedFrame.
                if (choosingNext)
                    g.drawImage(teamAvatars[nextTeam], 64, 80,
                                Graphics.HCENTER | Graphics.VCENTER);
                else
                    g.drawImage(teamAvatars[currentTeam], 64, 80,
                                Graphics.HCENTER | Graphics.VCENTER);

                g.drawImage(selectedFrame, 64, 80,
                            Graphics.HCENTER | Graphics.VCENTER);

                g.drawImage(teamAvatars[leftQueue[1]], slotX[0], 80,
                            Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(teamAvatars[leftQueue[0]], slotX[1], 80,
                            Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(teamAvatars[rightQueue[0]], slotX[2], 80,
                            Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(teamAvatars[rightQueue[1]], slotX[3], 80,
                            Graphics.HCENTER | Graphics.VCENTER);


                g.drawImage(wheelBuffer, slotX[0], 80,
                            Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(wheelBuffer, slotX[1], 80,
                            Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(wheelBuffer, slotX[2], 80,
                            Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(wheelBuffer, slotX[3], 80,
                            Graphics.HCENTER | Graphics.VCENTER);
            }

            GameConstants.arrowDownSprite.drawFrameOffset(g, 0, 80, 0, 7, 6);
            GameConstants.arrowDownSprite.drawFrameOffset(g, 128, 80, 0, 4, 10);

            // One extra tile covers the remainder when 128 is not a multiple of the tile width; a
            // 50 px tile is drawn 3 times.
            int repeats = 128 / titleBg.getWidth();
            repeats++;
            for (int i = 0; i < repeats; i++)
                g.drawImage(titleBg, i * titleBg.getWidth(), 0, Graphics.TOP | Graphics.LEFT);

            // The title is drawn after the wheel so it stays on top.
            textRenderer.drawString(g, titleX, 0, titleText);
            menu.paint(g);
        } catch (Exception e) {
            // Any drawing error, such as images already released by onShow, drops the rest of the
            // frame.
            System.out.println("problem z rysowaniem");
        }
    }

    /**
     * Releases the wheel images and publishes the picks: currentTeam goes to GameConstants.score,
     * and nextTeam goes to GameConstants.lives only when no player team was given.
     */
    public final void onShow() {
        teamPhotos = null;
        teamAvatars = null;
        teamBadges = null;
        selectBg = null;
        selectedFrame = null;
        titleBg = null;
        wheelPixels = null;
        wheelBuffer = null;
        questionMark=null;
        if(!hasPlayerTeam)
            GameConstants.lives=nextTeam;
        GameConstants.score=currentTeam;
        System.gc();
    }

    public final void setActive(boolean active) {
        super.setActive(active);
        // Music stops while this state is active, and the menu tune resumes when it goes inactive.
        if(GameConstants.soundEnabled)
            if(active) MidiLoader.stop();
                else
            MidiLoader.play(GameConstants.menuMusicId);
    }
}
