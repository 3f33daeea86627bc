/*
 * Runs a two-stage team picker: the player first chooses a team, then confirming switches to
 * choosing an opponent. Avatars form a carousel with a centre and three neighbours on each side.
 * currentIndex, or previewIndex during opponent choice, is the centre, and leftQueue and
 * rightQueue hold the neighbour indices nearest first. A direction key starts a scroll animation
 * in update, and the queues rotate only when it completes, so until then paint draws the old
 * arrangement shifted by scrollOffset. enter frees the shared menu images and loads the team art,
 * and exit drops it and records the picks in GameGlobals.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TeamSelectScreen extends GameCanvas implements ScreenLifecycle {
    public Image[] teamPhotos;
    public Image[] teamAvatars;
    public Image[] teamLogos;
    public Image randomImage;
    public Image selectBg;
    public Image selectedFrame;
    public Image titleBg;
    public Image questionMark;
    public int currentIndex;
    public int previewIndex;
    public boolean inSelection;
    public boolean tournamentMode;
    /**
     * Index 0 is the adjacent neighbour and index 2 the third one out; the third pair is drawn
     * only while scrolling.
     */
    public int[] leftQueue;
    public int[] rightQueue;
    public int[] xPositions;
    public int spacing;
    public int[] pixels;
    public int scrollOffset;
    public int scrollRange;
    public boolean scrolling;
    public long scrollStartTime;
    public long scrollDelay;
    public boolean scrollLeft;
    private TextRenderer font;
    private int titleX;
    private MenuLayout menu;
    private StringBuffer title;

    public TeamSelectScreen(String teamName, ScreenManager manager) {
        super(teamName, manager);
        this.currentIndex = 0;
        this.previewIndex = 1;
        this.inSelection = false;
        this.tournamentMode = false;
        // Start ring around team 0 with GameGlobals.teamCount of 8: left 7, 6, 5 and right 1, 2,
        // 3.
        this.leftQueue = new int[]{GameGlobals.teamCount - 1, GameGlobals.teamCount - 2, GameGlobals.teamCount - 3};
        this.rightQueue = new int[]{1, 2, 3};
        this.xPositions = new int[6];
        this.spacing = 3;
        this.scrollOffset = 0;
        this.scrolling = false;
        this.scrollStartTime = 0L;
        this.scrollDelay = 100L;
        this.scrollLeft = true;
        this.font = TextRenderer.getInstance();
        this.title = Strings.teamTitle;
    }

    private void buildMenu() {
        int[] bounds = new int[1];
        bounds[0] = -1;
        menu = MenuLayout.create(2, new int[]{-1} , bounds, 176, 220, (byte) 1, (byte) 0);
        menu.listener = this;
        int btnId0 = menu.addButton(2, GameGlobals.buttonSprite.frameWidth, GameGlobals.buttonSprite.frameHeight, -1, 0, 0, 33, 18, GameGlobals.buttonSprite, Strings.selectLabel, 0, 0);
        menu.setFonts(btnId0, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
        int btnId1 = menu.addButton(2, GameGlobals.buttonSprite.frameWidth, GameGlobals.buttonSprite.frameHeight, -1, 0, 0, 36, 18, GameGlobals.buttonSprite, Strings.backLabel, 0, 0);
        menu.setFonts(btnId1, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
    }

    /**
     * Rotates the ring one place. A positive direction makes the nearest right neighbour the
     * centre and appends the index after rightQueue[2]: left 7,6,5, centre 0, right 1,2,3 becomes
     * left 0,7,6, centre 1, right 2,3,4. A negative direction mirrors this, counting leftQueue[2]
     * down and wrapping below 0 to teamCount - 1; from the start it gives left 6,5,4, centre 7,
     * right 0,1,2.
     */
    private void rotateTeams(int direction) {
        if (this.inSelection) {
            this.rotatePreview(direction);
        } else {
            int item;
            if (direction > 0) {
                this.leftQueue[2] = this.leftQueue[1];
                this.leftQueue[1] = this.leftQueue[0];
                this.leftQueue[0] = this.currentIndex;
                this.currentIndex = this.rightQueue[0];
                this.rightQueue[0] = this.rightQueue[1];
                this.rightQueue[1] = this.rightQueue[2];
                item = (this.rightQueue[2] + 1) % GameGlobals.teamCount;
                this.rightQueue[2] = item < 0 ? -item : item;
            } else {
                this.rightQueue[2] = this.rightQueue[1];
                this.rightQueue[1] = this.rightQueue[0];
                this.rightQueue[0] = this.currentIndex;
                this.currentIndex = this.leftQueue[0];
                this.leftQueue[0] = this.leftQueue[1];
                this.leftQueue[1] = this.leftQueue[2];
                this.leftQueue[2]--;
                if (this.leftQueue[2] < 0) this.leftQueue[2] = GameGlobals.teamCount - 1;
            }
        }
    }

    /**
     * Applies the same ring rotation as rotateTeams to previewIndex, using the shared queues that
     * keyPressed re-seeds around the preview.
     */
    private void rotatePreview(int direction) {
        int item;
        if (direction > 0) {
            this.leftQueue[2] = this.leftQueue[1];
            this.leftQueue[1] = this.leftQueue[0];
            this.leftQueue[0] = this.previewIndex;
            this.previewIndex = this.rightQueue[0];
            this.rightQueue[0] = this.rightQueue[1];
            this.rightQueue[1] = this.rightQueue[2];
            item = (this.rightQueue[2] + 1) % GameGlobals.teamCount;
            this.rightQueue[2] = item < 0 ? -item : item;
        } else {
            this.rightQueue[2] = this.rightQueue[1];
            this.rightQueue[1] = this.rightQueue[0];
            this.rightQueue[0] = this.previewIndex;
            this.previewIndex = this.leftQueue[0];
            this.leftQueue[0] = this.leftQueue[1];
            this.leftQueue[1] = this.leftQueue[2];
            this.leftQueue[2]--;
            if (this.leftQueue[2] < 0) this.leftQueue[2] = GameGlobals.teamCount - 1;
        }
    }

    private void loadImages() {
        teamPhotos = new Image[GameGlobals.teamCount];
        teamAvatars = new Image[GameGlobals.teamCount];
        teamLogos = new Image[GameGlobals.teamCount];
        int i = 0;
        try {
            while (i < GameGlobals.teamCount) {
                // Names are /teams/0 followed by the index, so team 3 reads /teams/03.jpg,
                // /teams/03.png and /teams/03_avatar.png.
                teamPhotos[i] = Image.createImage(new StringBuffer().append("/teams/0").append(i).append(".jpg").toString());
                teamLogos[i] = Image.createImage(new StringBuffer().append("/teams/0").append(i).append(".png").toString());
                teamAvatars[i] = Image.createImage(new StringBuffer().append("/teams/0").append(i).append("_avatar.png").toString());
                ++i;
            }
            this.selectedFrame = Image.createImage("/teams/selected.png");
            this.titleBg = Image.createImage("/teams/title_bg.png");
            this.titleX = 88 - this.font.textWidth(Strings.teamTitle.length()) / 2;
            this.selectBg = Image.createImage("/teams/select_bg.png");
            this.questionMark = Image.createImage("/teams/znak_zapytania.png");
        } catch (Exception exception) {
            // The loop stops at the first failure, leaving later entries null, and only messages
            // are printed.
            System.out.println("blad podczas wczytywania tej calej masy obrazkow");
            exception.printStackTrace();
        }
        // Slots sit k times (spacing + avatar width) either side of centre x 88, for k = 1, 2, 3.
        // Slots 0 and 1 are k = 2 and 1 on the left, slots 2 and 3 are k = 1 and 2 on the right,
        // and slots 4 and 5 are k = 3 left and right. With a 40-pixel avatar, slot 1 is 45, slot 0
        // is 2 and slot 4 is -41.
        this.xPositions[0] = 88 - 2 * this.spacing - 2 * this.teamAvatars[this.currentIndex].getWidth();
        this.xPositions[1] = 88 - this.spacing - this.teamAvatars[this.currentIndex].getWidth();
        this.xPositions[2] = 88 + this.spacing + this.teamAvatars[this.currentIndex].getWidth();
        this.xPositions[3] = 88 + 2 * this.spacing + 2 * this.teamAvatars[this.currentIndex].getWidth();
        this.xPositions[4] = 88 - 3 * this.spacing - 3 * this.teamAvatars[this.currentIndex].getWidth();
        this.xPositions[5] = 88 + 3 * this.spacing + 3 * this.teamAvatars[this.currentIndex].getWidth();
        // half-transparent black mask drawn over the avatars
        this.pixels = new int[this.teamAvatars[0].getWidth() * this.teamAvatars[0].getHeight()];
        int a = 0;
        while (a < this.pixels.length) {
            this.pixels[a] = Integer.MIN_VALUE;
            a++;
        }
        // The image is created with alpha processing on, so the mask's pixel alpha applies over
        // every neighbour slot it is drawn on.
        this.randomImage = Image.createRGBImage(this.pixels, this.teamAvatars[0].getWidth(), this.teamAvatars[0].getHeight(), true);
        this.scrollRange = this.spacing + this.teamAvatars[0].getWidth();
    }

    public final boolean enter(Object args) {
        // Drops the shared menu images before loading the team art; BaseScreen.enter reloads them
        // when it next finds backgroundImage null.
        GameGlobals.clearMenuImages();
        // Any non-null argument selects tournament mode, which hides the opponent preview.
        if (args != null) {
            this.tournamentMode = true;
        } else {
            this.tournamentMode = false;
        }
        this.loadImages();
        this.inSelection = false;
        this.title = Strings.teamTitle;
        // Queues and indices are re-seeded on every entry, so selection restarts at team 0 with
        // team 1 previewed.
        this.leftQueue[0] = GameGlobals.teamCount - 1;
        this.leftQueue[1] = GameGlobals.teamCount - 2;
        this.leftQueue[2] = GameGlobals.teamCount - 3;
        this.rightQueue[0] = 1;
        this.rightQueue[1] = 2;
        this.rightQueue[2] = 3;
        this.currentIndex = 0;
        this.previewIndex = 1;
        if (this.menu == null) {
            this.buildMenu();
        }
        return true;
    }

    public final void update(int delta) {
        // The first call only records the start. Once scrollDelay ms have passed, every update
        // moves the carousel 8 pixels, since the start time is not renewed per step.
        if (this.scrolling) {
            if (this.scrollStartTime == 0L) {
                this.scrollStartTime = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - this.scrollStartTime > this.scrollDelay) {
                if (this.scrollLeft) {
                    this.scrollOffset -= 8;
                } else {
                    this.scrollOffset += 8;
                }
            }
            // With avatars 40 wide and spacing 3, scrollRange is 43, and the sixth step reaches 48
            // and ends the scroll. Moving left brings the right neighbour in, hence
            // rotateTeams(1). The offset returns to 0 so the rotated ring is drawn in the same
            // slots.
            if (Math.abs(this.scrollOffset) >= this.scrollRange) {
                this.scrollOffset = 0;
                this.scrolling = false;
                this.scrollStartTime = 0L;
                if (this.scrollLeft) {
                    this.rotateTeams(1);
                } else {
                    this.rotateTeams(-1);
                }
            }
        }
    }

    public final void keyPressed(int keyCode) {
        // Direction keys are ignored while a scroll runs, so each press moves one place. Key -3 or
        // 4 scrolls right; -4 or 6 scrolls left.
        if (!this.scrolling) {
            if (keyCode == -3 || keyCode == Canvas.KEY_NUM4) {
                this.scrollLeft = false;
                this.scrolling = true;
            } else if (keyCode == -4 || keyCode == Canvas.KEY_NUM6) {
                this.scrollLeft = true;
                this.scrolling = true;
            }
        }
        // Confirm keys are -5, -6 and 5. The first confirm keeps currentIndex as the player's team
        // and switches to opponent choice; the second shows the Game screen.
        if (keyCode == -5 || keyCode == -6 || keyCode == Canvas.KEY_NUM5) {
            if (this.tournamentMode) {
                manager.showScreen("Tournament");
                GameGlobals.tournamentMode = false;
            }
            if (!this.inSelection) {
                this.inSelection = true;
                this.titleX = 88 - this.font.textWidth(Strings.opponentTitle.length()) / 2;
                this.title = Strings.opponentTitle;
                // The ring is re-seeded around previewIndex, still 1 because enter set it and only
                // rotatePreview changes it: right 2, 3, 4 and left 0, teamCount - 1, teamCount -
                // 2.
                this.rightQueue[0] = 2;
                this.rightQueue[1] = 3;
                this.rightQueue[2] = 4;
                this.leftQueue[0] = 0;
                this.leftQueue[1] = GameGlobals.teamCount - 1;
                this.leftQueue[2] = GameGlobals.teamCount - 2;
            } else {
                manager.showScreen("Game");
            }
        } else if (keyCode == -7) {
            manager.showScreen("Menu");
        }
    }

    public final void paint(Graphics g) {
        try {
            // In tournament mode the band from y 110 down is blacked out with a centred question
            // mark. Otherwise the preview team's photo is drawn mirrored, as transform 2, with its
            // logo at the left edge.
            if (this.tournamentMode) {
                g.setColor(0);
                g.fillRect(0, 110, 176, 110);
                g.drawImage(this.questionMark, 88, 165, 3);
            } else {
                g.drawRegion(this.teamPhotos[this.previewIndex], 0, 0, this.teamPhotos[this.previewIndex].getWidth(), this.teamPhotos[this.previewIndex].getHeight(), 2, 0, 240, 36);
                g.drawImage(this.teamLogos[this.previewIndex], 0, 220 - this.teamPhotos[this.previewIndex].getHeight() / 2, 6);
            }
            // The logo's right-centre anchor sits at x 176, half the photo height down.
            g.drawImage(this.teamPhotos[this.currentIndex], 0, 13, 0);
            g.drawImage(this.teamLogos[this.currentIndex], 176, this.teamPhotos[this.currentIndex].getHeight() / 2, 10);
            g.drawImage(this.selectBg, 0, 110, 6);
            // While scrolling, every avatar is offset and masked, including the centre, and slots
            // 4 and 5 are drawn so the third pair can slide into view; the selection frame is left
            // out.
            if (this.scrolling) {
                if (this.inSelection) {
                    g.drawImage(this.teamAvatars[this.previewIndex], 88 + this.scrollOffset, 110, 3);
                } else {
                    g.drawImage(this.teamAvatars[this.currentIndex], 88 + this.scrollOffset, 110, 3);
                }
                g.drawImage(this.teamAvatars[this.leftQueue[1]], this.xPositions[0] + this.scrollOffset, 110, 3);
                g.drawImage(this.teamAvatars[this.leftQueue[0]], this.xPositions[1] + this.scrollOffset, 110, 3);
                g.drawImage(this.teamAvatars[this.rightQueue[0]], this.xPositions[2] + this.scrollOffset, 110, 3);
                g.drawImage(this.teamAvatars[this.rightQueue[1]], this.xPositions[3] + this.scrollOffset, 110, 3);
                g.drawImage(this.teamAvatars[this.leftQueue[2]], this.xPositions[4] + this.scrollOffset, 110, 3);
                g.drawImage(this.teamAvatars[this.rightQueue[2]], this.xPositions[5] + this.scrollOffset, 110, 3);
                g.drawImage(this.randomImage, this.xPositions[0] + this.scrollOffset, 110, 3);
                g.drawImage(this.randomImage, this.xPositions[1] + this.scrollOffset, 110, 3);
                g.drawImage(this.randomImage, this.xPositions[2] + this.scrollOffset, 110, 3);
                g.drawImage(this.randomImage, this.xPositions[3] + this.scrollOffset, 110, 3);
                g.drawImage(this.randomImage, this.xPositions[4] + this.scrollOffset, 110, 3);
                g.drawImage(this.randomImage, this.xPositions[5] + this.scrollOffset, 110, 3);
                g.drawImage(this.randomImage, 88 + this.scrollOffset, 110, 3);
            } else {
                // At rest only the centre avatar is unmasked and framed, and only the two nearest
                // pairs are shown.
                if (this.inSelection) {
                    g.drawImage(this.teamAvatars[this.previewIndex], 88, 110, 3);
                } else {
                    g.drawImage(this.teamAvatars[this.currentIndex], 88, 110, 3);
                }
                g.drawImage(this.selectedFrame, 88, 110, 3);
                g.drawImage(this.teamAvatars[this.leftQueue[1]], this.xPositions[0], 110, 3);
                g.drawImage(this.teamAvatars[this.leftQueue[0]], this.xPositions[1], 110, 3);
                g.drawImage(this.teamAvatars[this.rightQueue[0]], this.xPositions[2], 110, 3);
                g.drawImage(this.teamAvatars[this.rightQueue[1]], this.xPositions[3], 110, 3);
                g.drawImage(this.randomImage, this.xPositions[0], 110, 3);
                g.drawImage(this.randomImage, this.xPositions[1], 110, 3);
                g.drawImage(this.randomImage, this.xPositions[2], 110, 3);
                g.drawImage(this.randomImage, this.xPositions[3], 110, 3);
            }
            GameGlobals.downArrowSprite.drawFrame(g, 0, 110, 0, 7, 6);
            GameGlobals.downArrowSprite.drawFrame(g, 176, 110, 0, 4, 10);
            // Enough title tiles to cover 176 pixels: a 50-wide tile gives 176 / 50 + 1 = 4
            // copies.
            int i = 176 / this.titleBg.getWidth();
            ++i;
            int a = 0;
            while (a < i) {
                g.drawImage(this.titleBg, a * this.titleBg.getWidth(), 0, 20);
                ++a;
            }
            this.font.drawText(g, this.titleX, 0, this.title);
            this.menu.paint(g);
        } catch (Exception exception) {
            // Any exception while drawing ends this frame's painting early and only prints a
            // message.
            System.out.println("problem z rysowaniem");
        }
    }

    /**
     * Releases the per-screen images for garbage collection. The player's team goes to lastTeam;
     * the opponent goes to lastPreview only outside tournament mode.
     */
    public final void exit() {
        this.teamPhotos = null;
        this.teamAvatars = null;
        this.teamLogos = null;
        this.selectBg = null;
        this.selectedFrame = null;
        this.titleBg = null;
        this.pixels = null;
        this.randomImage = null;
        this.questionMark = null;
        if (!this.tournamentMode) {
            GameGlobals.lastPreview = this.previewIndex;
        }
        GameGlobals.lastTeam = this.currentIndex;
        System.gc();
    }

    public final void onFocus(boolean hasFocus) {
        super.onFocus(hasFocus);
        if (GameGlobals.soundOn) {
            if (hasFocus) {
                MusicPlayer.stop();
            } else {
                MusicPlayer.play(GameGlobals.menuMusicId);
            }
        }
    }
}
