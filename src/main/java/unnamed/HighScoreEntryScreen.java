/*
 * Lets the player spell a seven-character name and stores it with GameGlobals.score in the "highs"
 * record store. enter rebuilds the menu and shows the current score. The letters are restored from
 * letterIndices, which persists between entries. handleInput cycles the focused letter through
 * GoolMidlet.alphabet on up and down keys, with a cooldown that update counts down. handleKey
 * saves and moves on to the Tournament screen. updateSelection is rerun after each input so that
 * only the focused cell, or the OK button, is highlighted. setActive stops the music while the
 * screen is active and restarts the menu music when it is left, if sound is on.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import root.GoolMidlet;

public final class HighScoreEntryScreen extends AppScreen implements ScreenLifecycle {

    /**
     * Blocks repeated letter changes until it reaches zero. Each change sets it to 150, and update
     * subtracts each frame's delta.
     */
    private int inputCooldown;
    private MenuLayout menu;
    /**
     * Menu item indices of the seven name cells, filled by buildMenu.
     */
    private int[] letterCells = new int[7];
    private int okButton;
    private int cancelButton;
    private int scoreLabel;
    private boolean submitted = false;
    /**
     * Per-cell index into GoolMidlet.alphabet. The index is kept between entries, so the last
     * entered name is shown again.
     */
    private byte[] letterIndices = {
        (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0
    };

    public HighScoreEntryScreen(final String name, final ScreenManager manager) {
        super(name, manager);
    }

    private void buildMenu() {
        try {
            menu = null;
            TextRenderer.getInstance().setFont("FONT_NORMAL");
            final int w = TextRenderer.getInstance().charsWidth(1);
            final int h = TextRenderer.getInstance().linesHeight(1);
            // Thirteen-item layout; the column widths give each letter cell one character of
            // width.
            menu = MenuLayout.create(13, new int[]{6, 6 * h, 3 * h, 2 * h,
                h, h, h, h, -1, 20}, new int[]{-1, w, w, w, w, w, w, w, -1}, 176, 220, (byte) 1, (byte) 1);
            menu.owner = this;
            menu.addItem(1, 150, 80, -1, 1, 4, 10, 18, null, Strings.highScoreTitle, 0, 0);
            menu.addItem(4, 100, 30, -1, 3, 4, 18, 18, null, Strings.highScoreLabel, 0, 0);
            scoreLabel = menu.addItem(4, 100, 10, -1, 2, 4, 18, 18, null, new StringBuffer("score 0"), 0, 0);
            for (int i = 0; i < letterCells.length; i++) {
                letterCells[i] = menu.addItem(4, w, h, i, 6, i + 1, 18, 18, null, new StringBuffer("a"), 0, 0);
                // Shows the stored letter at once, so a rebuilt menu keeps the name.
                menu.items[letterCells[i]].text.setCharAt(0, GoolMidlet.alphabet[letterIndices[i]]);
            }
            menu.addSizedItem(250, 130, -1, 8, 4, 18, 18, Strings.highScoreHint, 0);
            okButton = menu.addItem(4, 100, 10, -1, 9, 0, 17, 17, null, Strings.okLabel, 0, 5);
            cancelButton = menu.addItem(4, 100, 10, -1, 9, 8, 20, 20, null, Strings.cancelLabel, 0, 5);
            // Focus starts on the first letter cell.
            menu.focused = letterCells[0];
        } catch (Exception exception) {
            return;
        }
    }

    public final boolean enter(Object params) {
        buildMenu();
        submitted = false;
        for (int i = 0; i < letterCells.length; i++) {
            menu.items[letterCells[i]].text.setCharAt(0, GoolMidlet.alphabet[letterIndices[i]]);
        }

        if (params != null) {
            ((Short) params).shortValue();
        }

        // Text buffers are replaced rather than appended to, so repeated entries do not pile up
        // text.
        menu.items[0].text = new StringBuffer();
        menu.items[0].text.append(Strings.highScoreTitle);
        menu.items[scoreLabel].text = new StringBuffer();
        menu.items[scoreLabel].text.append(Strings.scorePrefix);
        menu.items[scoreLabel].text.append(GameGlobals.score);
        // Shifts the score text left by half the width of what follows the prefix. With a
        // 7-character prefix, a 4-digit score and 6-pixel characters: -(66 - 42) / 2 = -12.
        int offset = -((TextRenderer.getInstance().charsWidth(menu.items[scoreLabel].text.length()) - TextRenderer.getInstance().charsWidth(Strings.scorePrefix.length())) / 2);
        menu.items[scoreLabel].scrollText(offset, 0, TextRenderer.getInstance());
        menu.focused = letterCells[0];
        updateSelection();
        // The key states read here are discarded, and the 200 ms sleep delays the first input
        // handling.
        manager.getKeyStates();
        try {
            Thread.sleep(200);
        } catch (Exception e) {
        }
        return true;
    }

    private void saveScore() {
        // Joins the seven selected characters into the name.
        StringBuffer name = new StringBuffer("");
        for (int i = 0; i < letterIndices.length; i++) {
            name.append(GoolMidlet.alphabet[letterIndices[i]]);
        }

        Vector scores;
        try {
            // Loads the existing entries before the new one is added, so the list does not hold
            // it.
            scores = RecordStore2.loadAll("highs", Class.forName("unnamed.f"));
        } catch (ClassNotFoundException classNotFoundException) {
            // The ClassNotFoundException is rethrown unchecked, so a missing class stops the save.
            throw new RuntimeException("Impossibleeee!");
        }

        int size = scores.size();
        // A name equal to seven spaces is stored as "anonym" instead.
        if (name.toString().compareTo("       ") == 0) {
            RecordStore2.add("highs", new f(-1, new String("anonym"), GameGlobals.score));
            size++;
        } else {
            RecordStore2.add("highs", new f(-1, name.toString(), GameGlobals.score));
            size++;
        }
        // size counts the old entries plus the new one. Past five, the loaded list is sorted with
        // HighscoreScreen.sortScores and the entry it places last is deleted by id.
        if (size > 5) {
            HighscoreScreen.sortScores(scores);
            RecordStore2.delete("highs", ((f) scores.lastElement()).id);
        }
    }

    public final void handleInput() {
        int keys = manager.getKeyStates();
        // Only the focused cell changes; a cell still in cooldown is skipped.
        for (int i = 0; i < letterCells.length; i++) {
            if (menu.focused != letterCells[i]) {
                continue;
            }
            if ((keys & 2) != 0) { // Up
                if (inputCooldown > 0) {
                    continue;
                }
                // Up jumps from index 0 straight to 14, otherwise it adds one and wraps by the
                // table length. With 40 characters: 0 gives 14 and 39 gives 0.
                if (letterIndices[i] == 0) {
                    letterIndices[i] += 14;
                } else {
                    letterIndices[i]++;
                }
                letterIndices[i] %= GoolMidlet.alphabet.length;
            } else if ((keys & 64) != 0) { // Down
                if (inputCooldown > 0) {
                    continue;
                }
                // Down mirrors Up: 14 jumps back to 0, other indices step down, and going below 0
                // wraps to the last character.
                if (letterIndices[i] == 14) {
                    letterIndices[i] -= 14;
                } else {
                    letterIndices[i]--;
                }
                if (letterIndices[i] < 0) {
                    letterIndices[i] = (byte) (GoolMidlet.alphabet.length - 1);
                }
            } else {
                continue;
            }
            menu.items[letterCells[i]].text.setCharAt(0, GoolMidlet.alphabet[letterIndices[i]]);
            inputCooldown = 150;
        }
        // The menu still gets the key states, so left and right focus movement is handled there.
        menu.handleKeys(keys);
        updateSelection();
    }

    public final void handleKey(int key) {
        int i;
        // -7 resets the focused cell to the first character and moves focus to the previous item,
        // except on the first cell.
        if (key == -7) // Clear
        {
            for (i = 0; i < letterCells.length; i++) {
                if (menu.focused != letterCells[i]) {
                    continue;
                }
                letterIndices[i] = 0;
                menu.items[letterCells[i]].text.setCharAt(0, GoolMidlet.alphabet[0]); // Clear
                if (menu.focused != letterCells[0]) {
                    menu.focused--;
                }
            }

        }
        // -6, -5 and 53 save the name and score, focus OK, and show Tournament.
        if ((key == -6 || key == Canvas.KEY_NUM5 || key == -5) && !submitted) {
            saveScore();
            menu.focused = okButton;
            manager.showScreen("Tournament");
            GameGlobals.musicPaused = true;
        }
        // The key is passed to the menu even after a save.
        menu.keyEvent(key);
        updateSelection();
    }

    /**
     * Clears every highlight first, so only the focused letter cell or the OK button ends up
     * highlighted. Cancel is never highlighted.
     */
    private void updateSelection() {
        menu.items[okButton].highlighted = 0;
        menu.items[cancelButton].highlighted = 0;
        for (int i = 0; i < letterCells.length; i++) { // Clear
            menu.items[letterCells[i]].highlighted = 0;
        }

        for (int i = 0; i < letterCells.length; i++) {
            if (menu.focused != letterCells[i]) {
                continue;
            }
            menu.items[letterCells[i]].highlighted = 1;
        }

        if (menu.focused == okButton) {
            menu.items[okButton].highlighted = 1;
        }
    }

    public final void paint(Graphics graphics) {
        // Clears the whole 176 by 220 screen to black before drawing.
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 220);
        menu.paint(graphics);
        graphics.setColor(0xffffff);
        // Draws a bracket 5 pixels left of the first cell, from 2 pixels above it to 1 below, with
        // 2-pixel ticks pointing inward. For a cell centred at x 50 and 8 wide, the line is at x
        // 41 and the ticks reach x 43.
        graphics.drawLine(
                menu.items[letterCells[0]].centerX - menu.items[letterCells[0]].width / 2 - 5,
                menu.items[letterCells[0]].centerY - menu.items[letterCells[0]].height / 2 - 2,
                menu.items[letterCells[0]].centerX - menu.items[letterCells[0]].width / 2 - 5,
                menu.items[letterCells[0]].centerY + menu.items[letterCells[0]].height / 2 + 1);
        graphics.drawLine(
                menu.items[letterCells[0]].centerX - menu.items[letterCells[0]].width / 2 - 5,
                menu.items[letterCells[0]].centerY - menu.items[letterCells[0]].height / 2 - 2,
                menu.items[letterCells[0]].centerX - menu.items[letterCells[0]].width / 2 - 3,
                menu.items[letterCells[0]].centerY - menu.items[letterCells[0]].height / 2 - 2);
        graphics.drawLine(
                menu.items[letterCells[0]].centerX - menu.items[letterCells[0]].width / 2 - 5,
                menu.items[letterCells[0]].centerY + menu.items[letterCells[0]].height / 2 + 1,
                menu.items[letterCells[0]].centerX - menu.items[letterCells[0]].width / 2 - 3,
                menu.items[letterCells[0]].centerY + menu.items[letterCells[0]].height / 2 + 1);
        // Mirror of the left bracket, 5 pixels right of the last cell's right edge.
        graphics.drawLine(
                menu.items[letterCells[letterCells.length - 1]].centerX
                + menu.items[letterCells[letterCells.length - 1]].width / 2
                + 5,
                menu.items[letterCells[letterCells.length - 1]].centerY
                - menu.items[letterCells[letterCells.length - 1]].height / 2
                - 2,
                menu.items[letterCells[letterCells.length - 1]].centerX
                + menu.items[letterCells[letterCells.length - 1]].width / 2
                + 5,
                menu.items[letterCells[letterCells.length - 1]].centerY
                + menu.items[letterCells[letterCells.length - 1]].height / 2
                + 1);
        graphics.drawLine(
                menu.items[letterCells[letterCells.length - 1]].centerX
                + menu.items[letterCells[letterCells.length - 1]].width / 2
                + 5,
                menu.items[letterCells[letterCells.length - 1]].centerY
                - menu.items[letterCells[letterCells.length - 1]].height / 2
                - 2,
                menu.items[letterCells[letterCells.length - 1]].centerX
                + menu.items[letterCells[letterCells.length - 1]].width / 2
                + 3,
                menu.items[letterCells[letterCells.length - 1]].centerY
                - menu.items[letterCells[letterCells.length - 1]].height / 2
                - 2);
        graphics.drawLine(
                menu.items[letterCells[letterCells.length - 1]].centerX
                + menu.items[letterCells[letterCells.length - 1]].width / 2
                + 5,
                menu.items[letterCells[letterCells.length - 1]].centerY
                + menu.items[letterCells[letterCells.length - 1]].height / 2
                + 1,
                menu.items[letterCells[letterCells.length - 1]].centerX
                + menu.items[letterCells[letterCells.length - 1]].width / 2
                + 3,
                menu.items[letterCells[letterCells.length - 1]].centerY
                + menu.items[letterCells[letterCells.length - 1]].height / 2
                + 1);
        // Underlines the focused cell 4 pixels below its bottom edge, with 1-pixel upturned ends
        // at both sides.
        for (int i = 0; i < letterCells.length; i++) {
            if (menu.focused != letterCells[i]) {
                continue;
            }
            graphics.setColor(0xffffff);
            graphics.drawLine(
                    menu.items[letterCells[i]].centerX
                    - menu.items[letterCells[i]].width / 2,
                    menu.items[letterCells[i]].centerY
                    + menu.items[letterCells[i]].height / 2 + 4,
                    menu.items[letterCells[i]].centerX
                    + menu.items[letterCells[i]].width / 2,
                    menu.items[letterCells[i]].centerY
                    + menu.items[letterCells[i]].height / 2 + 4);
            graphics.drawLine(
                    menu.items[letterCells[i]].centerX
                    - menu.items[letterCells[i]].width / 2,
                    menu.items[letterCells[i]].centerY
                    + menu.items[letterCells[i]].height / 2 + 3,
                    menu.items[letterCells[i]].centerX
                    - menu.items[letterCells[i]].width / 2,
                    menu.items[letterCells[i]].centerY
                    + menu.items[letterCells[i]].height / 2 + 4);
            graphics.drawLine(
                    menu.items[letterCells[i]].centerX
                    + menu.items[letterCells[i]].width / 2,
                    menu.items[letterCells[i]].centerY
                    + menu.items[letterCells[i]].height / 2 + 3,
                    menu.items[letterCells[i]].centerX
                    + menu.items[letterCells[i]].width / 2,
                    menu.items[letterCells[i]].centerY
                    + menu.items[letterCells[i]].height / 2 + 4);
        }

    }

    public final void update(int delta) {
        // Counts the cooldown down by the frame delta and clamps it at zero so the next key press
        // acts immediately.
        inputCooldown -= delta;
        if (inputCooldown < 0) {
            inputCooldown = 0;
        }
        menu.update(delta);
        // Once submitted is set, every update requests the HighScores screen with a false
        // parameter.
        if (submitted) {
            manager.showScreenWithParam("HighScores", new Boolean(false));
        }
    }

    public final void setActive(boolean active) {
        super.setActive(active);
        // With sound on, becoming active stops the music and becoming inactive starts the menu
        // music.
        if (GameGlobals.soundOn) {
            if (active) {
                MusicPlayer.stop();
                return;
            }
            MusicPlayer.play(GameGlobals.menuMusicId);
        }
    }
}
