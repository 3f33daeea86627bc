/*
 * Runs the team-choice screen, where the player picks a team and then an opponent from a row of
 * avatars that slides one slot per left or right key press. initialize loads every team image and
 * resets a seven-slot window: three teams on each side of the centre one. update moves the slide
 * along and turns the window when the slide finishes; render draws the two chosen teams' large
 * pictures, the avatar row and the title. The first confirm switches from the player's pick to the
 * opponent's, and the second requests the Game state; in tournament mode the first confirm also
 * requests the Tournament state. deinitialize drops the images and stores the picks in
 * GoolGlobals.
 */
package menu;

import containers.Localizaton;

import framework.AppState;
import framework.MainGameCanvas;
import framework.graphics.TextRenderer;
import framework.menu.IMenuFormListener;
import framework.menu.MenuControl;
import framework.menu.MenuForm;
import framework.sound.Music;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import root.GoolGlobals;

public class SelectTeamState extends AppState implements IMenuFormListener {

    public Image teamBig[];
    public Image teamAvat[];
    public Image teamNames[];
    public Image obfuscator;
    public Image border;
    public Image selectedFrame;

    public Image titleBG;
    public Image questionMark;
    public int currentTeam = 0;
    public int currentOppTeam = 1;
    public boolean selectOpponent = false;
    public boolean versus = false;
    public boolean tournament = false;
    /**
     * The three teams left of the centre avatar, nearest first. The starting values wrap below
     * team 0 to the top of the range, so team 0 starts in the middle.
     */
    public int previousTeams[] = {GoolGlobals.TEAM_NUMBER - 1, GoolGlobals.TEAM_NUMBER - 2, GoolGlobals.TEAM_NUMBER - 3};
    /**
     * The three teams right of the centre avatar, nearest first. The same window serves the
     * player's pick and the opponent's pick, and it is rebuilt when the screen switches between
     * them.
     */
    public int nextTeams[] = {1, 2, 3};
    /**
     * Centre x of each neighbour avatar slot. Entries 0 and 1 are the second and first slots to
     * the left, 2 and 3 the first and second to the right, and 4 and 5 the outermost left and
     * right slots, which are drawn only while sliding.
     */
    public int displayPositions[] = new int[6];
    public int avatarSpace = 3;
    public int rgb[];
    /**
     * Pixel offset added to every avatar while sliding. It runs from 0 toward minus or plus
     * maxAnimationShift and is reset to 0 when a slide ends.
     */
    public int animationShift = 0;
    public int maxAnimationShift;
    public boolean animation = false;
    public long animationStart = 0;
    /**
     * Milliseconds a slide waits after its first update before the avatars start to move.
     */
    public long animationPhazeTime = 100;
    public boolean direction = true; // true in right, false in left
    private TextRenderer renderer = TextRenderer.getInstance();
    private int selectTeamTextX;
    private MenuForm menu;
    /**
     * Title text shown at the top; it changes to the opponent prompt after the first confirm.
     */
    private StringBuffer selectBuffer = Localizaton.SELECT_TEAM;

    public SelectTeamState(String stateName, MainGameCanvas mainGameCanvas) {
        super(stateName, mainGameCanvas);
    }

    /**
     * Builds a form with two label controls showing the select and back texts, both in the
     * highlighted font. It is called only while menu is null, so later visits reuse the same form.
     */
    private void createMenu() {
        int[] cols = new int[]{-1};
        int[] rows = new int[]{-1};
        this.menu = MenuForm.createMenuForm(2, rows, cols, 240, 320, MenuForm.PIXEL_SPACING, MenuForm.KEYS_UPDOWN);
        this.menu.listener = this;
        // Create main menu buttons controls
        int tempID = this.menu.createControl(MenuControl.LABEL, GoolGlobals.button.frameWidth, GoolGlobals.button.frameHeight, -1, 0, 0, 33, 18, GoolGlobals.button, Localizaton.SELECT, 0, 0);
        this.menu.setRendererFonts(tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
        tempID = this.menu.createControl(MenuControl.LABEL, GoolGlobals.button.frameWidth, GoolGlobals.button.frameHeight, -1, 0, 0, 36, 18, GoolGlobals.button, Localizaton.BACK, 0, 0);
        this.menu.setRendererFonts(tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");

    }

    /**
     * Turns the team window one step and routes to shiftOpponent once the opponent is being
     * chosen. A positive direction brings the right-hand neighbour to the centre. For example,
     * with TEAM_NUMBER 8 and the starting window (previous 7,6,5; current 0; next 1,2,3), shift(1)
     * gives previous 0,7,6; current 1; next 2,3,4. From the same start, shift(-1) gives next
     * 0,1,2; current 7; previous 6,5,4.
     */
    private void shift(int direction) {
        if (selectOpponent) {
            shiftOpponent(direction);
        } else {
            if (direction > 0) {
                previousTeams[2] = previousTeams[1];
                previousTeams[1] = previousTeams[0];
                previousTeams[0] = currentTeam;
                currentTeam = nextTeams[0];
                nextTeams[0] = nextTeams[1];
                nextTeams[1] = nextTeams[2];
                // The modulo wraps the new far-right team from TEAM_NUMBER-1 back to 0. The value
                // is never negative here, so abs leaves it unchanged.
                nextTeams[2] = Math.abs((nextTeams[2] + 1) % GoolGlobals.TEAM_NUMBER);
            } else {
                nextTeams[2] = nextTeams[1];
                nextTeams[1] = nextTeams[0];
                nextTeams[0] = currentTeam;
                currentTeam = previousTeams[0];
                previousTeams[0] = previousTeams[1];
                previousTeams[1] = previousTeams[2];
                previousTeams[2] = previousTeams[2] - 1;
                // A far-left value of -1 wraps to the last team. This keeps every entry a valid
                // index into the image arrays.
                if (previousTeams[2] < 0) {
                    previousTeams[2] = GoolGlobals.TEAM_NUMBER - 1;
                }
            }
        }
    }

    /**
     * Same rotation as shift, but the centre team is currentOppTeam, so the player's pick stays
     * fixed while the opponent is browsed.
     */
    public void shiftOpponent(int direction) {
        if (direction > 0) {
            previousTeams[2] = previousTeams[1];
            previousTeams[1] = previousTeams[0];
            previousTeams[0] = currentOppTeam;
            currentOppTeam = nextTeams[0];
            nextTeams[0] = nextTeams[1];
            nextTeams[1] = nextTeams[2];
            nextTeams[2] = Math.abs((nextTeams[2] + 1) % GoolGlobals.TEAM_NUMBER);
        } else {
            nextTeams[2] = nextTeams[1];
            nextTeams[1] = nextTeams[0];
            nextTeams[0] = currentOppTeam;
            currentOppTeam = previousTeams[0];
            previousTeams[0] = previousTeams[1];
            previousTeams[1] = previousTeams[2];
            previousTeams[2] = previousTeams[2] - 1;
            if (previousTeams[2] < 0) {
                previousTeams[2] = GoolGlobals.TEAM_NUMBER - 1;
            }
        }
    }

    /**
     * Loads one large picture, one name image and one avatar per team from files numbered by team
     * index, then the shared frame, title, border and question-mark images. Any load failure is
     * caught and printed, so later steps can run with arrays that are only partly filled.
     */
    public void loadImages() {
        this.teamBig = new Image[GoolGlobals.TEAM_NUMBER];
        this.teamAvat = new Image[GoolGlobals.TEAM_NUMBER];
        this.teamNames = new Image[GoolGlobals.TEAM_NUMBER];
        try {
            for (int i = 0; i < GoolGlobals.TEAM_NUMBER; i++) {
                this.teamBig[i] = Image.createImage("/teams/0" + i + ".jpg");
                this.teamNames[i] = Image.createImage("/teams/0" + i + ".png");
                this.teamAvat[i] = Image.createImage("/teams/0" + i + "_avatar.png");
            }
            selectedFrame = Image.createImage("/teams/selected.png");
            titleBG = Image.createImage("/teams/title_bg.png");
            // Centres the title by halving its rendered width. That width is measured from the
            // character count of the text.
            selectTeamTextX = (240 / 2) - (renderer.getStringWidth(Localizaton.SELECT_TEAM.length()) / 2);
            border = Image.createImage("/teams/select_bg.png");
            questionMark = Image.createImage("/teams/znak_zapytania.png");
        } catch (Exception e) {
            System.out.println("blad podczas wczytywania tej calej masy obrazkow");
            e.printStackTrace();
        }
        // Neighbour slots sit one avatar width plus avatarSpace apart. For example, with 40-pixel
        // avatars slot 1 is at 120-3-40 = 77, slot 0 at 34, slot 2 at 163, slot 3 at 206, and the
        // outer slots at -9 and 249, partly off the 240-pixel screen.
        displayPositions[0] = (240 / 2) - (2 * avatarSpace) - (2 * teamAvat[currentTeam].getWidth());
        displayPositions[1] = (240 / 2) - (avatarSpace) - (teamAvat[currentTeam].getWidth());
        displayPositions[2] = 240 / 2 + (avatarSpace) + (teamAvat[currentTeam].getWidth());
        displayPositions[3] = 240 / 2 + (2 * avatarSpace) + (2 * teamAvat[currentTeam].getWidth());
        displayPositions[4] = (240 / 2) - (3 * avatarSpace) - (3 * teamAvat[currentTeam].getWidth());
        displayPositions[5] = 240 / 2 + (3 * avatarSpace) + (3 * teamAvat[currentTeam].getWidth());
        // Fills an avatar-sized ARGB buffer with half-transparent black. Drawn over an avatar, the
        // resulting image dims it, marking neighbours as not selected.
        rgb = new int[teamAvat[0].getWidth() * teamAvat[0].getHeight()];
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = 0x80000000;
        }
        obfuscator = Image.createRGBImage(rgb, teamAvat[0].getWidth(), teamAvat[0].getHeight(), true);
        // One slide covers exactly the distance between neighbouring slot centres, so when it ends
        // every avatar sits where the next one started. At that point the window can be turned
        // with no visible jump.
        maxAnimationShift = avatarSpace + teamAvat[0].getWidth();
    }

    /**
     * Any non-null parameter switches on tournament mode; its value is not read. Old menu images
     * are cleared before the team images load, and the selection state is reset so each visit
     * starts on team 0 facing team 1.
     */
    public boolean initialize(Object param) {
        GoolGlobals.clearMenuImages();
        if (param != null) {
            tournament = true;
        } else {
            tournament = false;
        }
        loadImages();
        selectOpponent = false;
        versus = false;
        selectBuffer = Localizaton.SELECT_TEAM;
        previousTeams[0] = GoolGlobals.TEAM_NUMBER - 1;
        previousTeams[1] = GoolGlobals.TEAM_NUMBER - 2;
        previousTeams[2] = GoolGlobals.TEAM_NUMBER - 3;
        nextTeams[0] = 1;
        nextTeams[1] = 2;
        nextTeams[2] = 3;
        currentTeam = 0;
        currentOppTeam = 1;
        // A slide left running when the screen was last left is dropped.
        animation = false;
        animationShift = 0;
        animationStart = 0;
        if (menu == null) {
            createMenu();
        }
        return true;
    }

    /**
     * Drives a slide started by keyPressed. The first update only records the start time. After
     * animationPhazeTime has passed, each update moves the avatars 8 pixels, whatever the
     * deltaTime. With a 43-pixel step, six moves reach 48, which is at least 43, so the shift is
     * reset and the window turns one place.
     */
    public void update(int deltaTime) {
        if (animation) {
            if (animationStart == 0) {
                animationStart = System.currentTimeMillis();
            } else {
                if (System.currentTimeMillis() - animationStart > animationPhazeTime) {
                    // direction true, the right key, moves the avatars left and ends with
                    // shift(1), which brings the right neighbour to the centre.
                    if (direction) {
                        animationShift -= 8;
                    } else {
                        animationShift += 8;
                    }
                }
            }
            if (Math.abs(animationShift) >= maxAnimationShift) {
                animationShift = 0;
                animation = false;
                animationStart = 0;
                if (direction) {
                    shift(1);
                } else {
                    shift(-1);
                }
            }
        }
    }

    /**
     * Left and right keys only start a slide when none is running, so a press during a slide is
     * ignored. Confirm and back keys are handled in every case.
     */
    public void keyPressed(int keyCode) {
        if (!animation) {
            switch (keyCode) {
                // skaluj w lewo
                case MainGameCanvas.KEY_LEFT_ARROW:
                case MainGameCanvas.KEY_NUM4:
                    direction = false;
                    animation = true;
                    break;
                case MainGameCanvas.KEY_RIGHT_ARROW:
                case MainGameCanvas.KEY_NUM6:
                    direction = true;
                    animation = true;
                    break;
                default:
                    break;
            }
        }
        switch (keyCode) {
            case MainGameCanvas.KEY_FIRE:
            case MainGameCanvas.SOFTKEY_LEFT:
            case MainGameCanvas.KEY_NUM5:
                // A slide still under way is ended first, so the pick is the team it slides to and
                // the step is not left to the opponent's window.
                if (animation) {
                    animationShift = 0;
                    animation = false;
                    animationStart = 0;
                    shift(direction ? 1 : -1);
                }
                // In tournament mode this requests the Tournament state and clears the started
                // flag. The opponent-selection switch below still runs.
                if (tournament) {
                    mainGameCanvas.requestAppStateChange("Tournament");
                    GoolGlobals.tournamentStarted = false;
                }
                // potwierdzamy wybor gracza
                if (!selectOpponent) {
                    selectOpponent = true;
                    selectTeamTextX = (240 / 2) - (renderer.getStringWidth(Localizaton.SELECT_OPP.length()) / 2);
                    selectBuffer = Localizaton.SELECT_OPP;
                    nextTeams[0] = 2;
                    nextTeams[1] = 3;
                    nextTeams[2] = 4;
                    previousTeams[0] = 0;
                    previousTeams[1] = GoolGlobals.TEAM_NUMBER - 1;
                    previousTeams[2] = GoolGlobals.TEAM_NUMBER - 2;
                } else {
                    mainGameCanvas.requestAppStateChange("Game");
                }
                break;
            case MainGameCanvas.SOFTKEY_RIGHT:
                mainGameCanvas.requestAppStateChange("Menu");
                break;
            default:
                break;
        }
    }

    /**
     * Draws the player's large picture and name in the top half. The bottom half shows the
     * opponent's mirrored picture, or in tournament mode a black fill with a question mark. Over
     * these it draws the border strip and the avatar row at y 160, then the side arrows, the tiled
     * title bar with its text, and the menu last, on top. Any exception while drawing is caught
     * and printed, and the frame is skipped.
     */
    public void render(Graphics g) {
        try {
            if (tournament) {
                g.setColor(0x00000000);
                g.fillRect(0, 160, 240, 320 - 160);
                g.drawImage(questionMark, 240 / 2, 240, Graphics.VCENTER | Graphics.HCENTER);
            } else {
                g.drawRegion(teamBig[currentOppTeam], 0, 0, teamBig[currentOppTeam].getWidth(), teamBig[currentOppTeam].getHeight(), Sprite.TRANS_MIRROR, 0, 320, Graphics.LEFT | Graphics.BOTTOM);
                g.drawImage(teamNames[currentOppTeam], 0, 320 - (teamBig[currentOppTeam].getHeight() >> 1), Graphics.LEFT | Graphics.VCENTER);
            }
            g.drawImage(teamBig[currentTeam], 0, 13, 0);
            g.drawImage(teamNames[currentTeam], 240, teamBig[currentTeam].getHeight() >> 1, Graphics.VCENTER | Graphics.RIGHT);
            g.drawImage(border, 0, 160, Graphics.LEFT | Graphics.VCENTER);
            g.drawImage(border, border.getWidth(), 160, Graphics.LEFT | Graphics.VCENTER);
            // While sliding, all seven slots are drawn offset by animationShift and all are
            // dimmed, the centre included, with no selection frame. The two outer slots fill the
            // space left by the avatars moving in.
            if (animation) {
                if (selectOpponent) {
                    g.drawImage(teamAvat[currentOppTeam], (240 / 2) + animationShift, 160, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    g.drawImage(teamAvat[currentTeam], (240 / 2) + animationShift, 160, Graphics.HCENTER | Graphics.VCENTER);
                }
                g.drawImage(teamAvat[previousTeams[1]], displayPositions[0] + animationShift, 160, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(teamAvat[previousTeams[0]], displayPositions[1] + animationShift, 160, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(teamAvat[nextTeams[0]], displayPositions[2] + animationShift, 160, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(teamAvat[nextTeams[1]], displayPositions[3] + animationShift, 160, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(teamAvat[previousTeams[2]], displayPositions[4] + animationShift, 160, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(teamAvat[nextTeams[2]], displayPositions[5] + animationShift, 160, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(obfuscator, displayPositions[0] + animationShift, 160, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(obfuscator, displayPositions[1] + animationShift, 160, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(obfuscator, displayPositions[2] + animationShift, 160, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(obfuscator, displayPositions[3] + animationShift, 160, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(obfuscator, displayPositions[4] + animationShift, 160, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(obfuscator, displayPositions[5] + animationShift, 160, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(obfuscator, (240 / 2) + animationShift, 160, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                if (selectOpponent) {
                    g.drawImage(teamAvat[currentOppTeam], 240 / 2, 160, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    g.drawImage(teamAvat[currentTeam], 240 / 2, 160, Graphics.HCENTER | Graphics.VCENTER);
                }
                g.drawImage(selectedFrame, 240 / 2, 160, Graphics.HCENTER | Graphics.VCENTER);


                g.drawImage(teamAvat[previousTeams[1]], displayPositions[0], 160, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(teamAvat[previousTeams[0]], displayPositions[1], 160, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(teamAvat[nextTeams[0]], displayPositions[2], 160, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(teamAvat[nextTeams[1]], displayPositions[3], 160, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(obfuscator, displayPositions[0], 160, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(obfuscator, displayPositions[1], 160, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(obfuscator, displayPositions[2], 160, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(obfuscator, displayPositions[3], 160, Graphics.HCENTER | Graphics.VCENTER);
            }

            GoolGlobals.smDownArrow.paintWithAnchor(g, 0, 160, 0, 7, Graphics.LEFT | Graphics.VCENTER);
            GoolGlobals.smDownArrow.paintWithAnchor(g, 240, 160, 0, 4, Graphics.RIGHT | Graphics.VCENTER);

            // One tile more than fits whole covers the 240-pixel width. For example, 50-pixel
            // tiles give 240/50 + 1 = 5 tiles, covering 250 pixels.
            int titleCount = 240 / titleBG.getWidth();
            titleCount++;
            for (int i = 0; i < titleCount; i++) {
                g.drawImage(titleBG, (i * titleBG.getWidth()), 0, Graphics.TOP | Graphics.LEFT);
            }
            renderer.renderText(g, selectTeamTextX, 0, selectBuffer);

            menu.drawMenu(g);
        } catch (Exception e) {
            System.out.println("problem z rysowaniem");
        }
    }

    /**
     * Drops the image references so the memory can be collected, then writes the chosen team
     * indexes to GoolGlobals. The opponent is written only outside tournament mode.
     */
    public void deinitialize() {
        teamBig = null;
        teamAvat = null;
        teamNames = null;
        border = null;
        selectedFrame = null;
        titleBG = null;
        rgb = null;
        obfuscator = null;
        questionMark = null;
        if (!tournament) {
            GoolGlobals.currentOpponentTeam = currentOppTeam;
        }

        GoolGlobals.currentPlayerTeam = currentTeam;
        System.gc();
    }

    public void notifyKeypressed(int formID, int controlID) {
    }

    /**
     * Stops the music on pause and restarts the menu track on resume, only while music is enabled
     * in GoolGlobals.
     */
    public void pauseStateChanged(boolean paused) {
        super.pauseStateChanged(paused);
        if (GoolGlobals.playMusic) {
            if (paused) {
                Music.stopMusic();
            } else {
                Music.playMusic(GoolGlobals.menuMusicId);
            }
        }
    }
}
