/*
 * Closes a match. enter adds the match tally to the running score and picks a result menu from its
 * Integer parameter; a value of 2 also loads a falling-particle effect. The -6 key then leads on
 * to the Statistic screen. Each particle is five ints in particleData: x, y, frame, rest age and
 * fall speed. update spawns particles in batches of five on one timer and moves them on a second
 * timer, and paint draws each spawned particle with the frame it stores. Mode 3 turns the particle
 * work off.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WinnerScreen extends BaseScreen {

    /**
     * Holds the last loaded image: the button image, then the particle sheet, and
     * GameGlobals.tempImage when that is set.
     */
    public Image buttonImage;
    public Image cupImage;
    public SpriteImage particles;
    public Random random = new Random();
    public int[] particleData;
    /**
     * Copy of the entry parameter; 2 runs the particle update and 3 disables particle update and
     * drawing.
     */
    private int mode;
    private MenuLayout menu;
    /**
     * Cap on particle count. It is a multiple of the batch size of five, so the spawn loop never
     * writes past the 5 * maxParticles array.
     */
    private int maxParticles = 200;
    /**
     * Number of update steps a stopped particle rests before it is respawned at the top.
     */
    private int maxAge = 40;
    private int spawnedCount = 0;
    private long lastSpawnTime = 0;
    /**
     * Milliseconds between spawn batches; updateInterval is the milliseconds between movement
     * steps.
     */
    private long spawnInterval = 400;
    private long updateInterval = 50;
    private long lastUpdateTime = 0;
    private long now2;
    private int maxSpeed = 4;
    /**
     * y position past which a falling particle may stop, on a 220-pixel-high screen.
     */
    private int fallLimit = 1 * 165;
    /**
     * Stays -1 until enter receives a parameter; handleKey compares it with 1 and 0.
     */
    public int result = -1;

    public WinnerScreen(final String name, final ScreenManager manager) {
        super(name, manager);
    }

    public final boolean enter(Object o) {
        super.enter(o);
        buttonsPressed = false;
        submitted = false;
        int flag = 0;
        // Adds difficulty * (wins - losses + 2 * draws) on every entry. For example, 3 wins, 1
        // loss and 2 draws at difficulty 2 give 6 - 2 + 8 = 12 points.
        GameGlobals.score += GameGlobals.wins
                * GameGlobals.difficulty - GameGlobals.losses
                * GameGlobals.difficulty + GameGlobals.draws
                * GameGlobals.difficulty * 2;

        // With no parameter, flag stays 0 while mode and result keep their earlier values.
        if (o != null) {
            flag = ((Integer) o).intValue();
            result = flag;
            mode = flag;
        }

        try {
            if (GameGlobals.selectSprite == null) {
                buttonImage = Image.createImage("/button2.png");
                GameGlobals.selectSprite = new SpriteImage(buttonImage, 1);
            }

            // Flag 0 picks the menu by tournament mode. Any other flag uses the default menu plus
            // the cup image, and flag 2 then replaces that menu with the win menu.
            if (flag == 0) {
                if (GameGlobals.tournamentMode) {
                    buildTournamentMenu();
                } else {
                    buildDefaultMenu();
                }
            } else {
                buildDefaultMenu();

                cupImage = Image.createImage("/puchar.png");
            }

            if (flag == 2) {
                buildWinMenu();
                if (mode != 3) {
                    buttonImage = Image.createImage("/winer_particles.png");
                    particles = new SpriteImage(buttonImage, 24);
                    if (GameGlobals.tempImage != null) {
                        buttonImage = GameGlobals.tempImage;
                    }
                    // Five ints per particle, so 1000 ints for the cap of 200.
                    particleData = new int[5 * maxParticles];
                }

            }
        } catch (Exception exception) {
            // A failed image load is printed and enter still returns true, keeping whatever was
            // built before the failure.
            exception.printStackTrace();
        }
        return true;
    }

    public final void update(int i) {
        super.update(i);
        int index = 0;
        int offset = 0;
        if (mode == 3) {
            return;
        }
        if (mode == 2) {
            now2 = System.currentTimeMillis();

            // Spawning waits one spawnInterval after the first pass, then adds five particles
            // every 400 ms until 200 exist, which is 40 batches.
            if (spawnedCount < maxParticles) {
                if (lastSpawnTime != 0) {
                    if (now2 - lastSpawnTime > spawnInterval) {
                        for (int l2 = spawnedCount * 5, spawnCount = 5; spawnCount > 0; l2 += 5, spawnCount--) {
                            spawnParticle(l2);
                            spawnedCount++;
                        }
                        lastSpawnTime = now2;
                    }
                } else {
                    lastSpawnTime = now2;
                }

            }
            // The first pass only records the time, so the first movement step comes a full
            // interval later.
            if (lastUpdateTime == 0) {
                lastUpdateTime = now2;
                return;
            }
            if (now2 - lastUpdateTime > updateInterval) {
                lastUpdateTime = now2;
                for (int particleOffset = 0; particleOffset < spawnedCount * 5; particleOffset += 5) {
                    // A moving particle falls by its speed every 50 ms. Past fallLimit it stops
                    // with a chance of 1 in max(1, 220 - y): at y = 200 that is 1 in 20, and at y
                    // = 219 or more it always stops.
                    if (particleData[particleOffset + 4] > 0) {
                        particleData[particleOffset + 1] += particleData[particleOffset + 4];
                        if (particleData[particleOffset + 1] > fallLimit) {
                            int canSpawnNewParticle = Math.max(1, 220 - particleData[particleOffset + 1]);
                            if (Math.abs(random.nextInt()) % canSpawnNewParticle == 0) {
                                particleData[particleOffset + 4] = 0;
                            }
                        }
                    } else {
                        // A stopped particle counts rest steps in slot 3 and is respawned once the
                        // count passes maxAge.
                        particleData[particleOffset + 3]++;
                        if (particleData[particleOffset + 3] > maxAge) {
                            spawnParticle(particleOffset);
                        }
                    }
                }
            }
        }
    }

    public final void handleKey(int i) {
        // Every branch shows Statistic; only the first branch (tournament mode, round other than
        // 2, result 1) also sets musicPaused.
        if (i == -6) {
            if (GameGlobals.tournamentMode && GameGlobals.tournamentRound != 2 && result == 1) {
                manager.showScreen("Statistic");
                GameGlobals.musicPaused = true;
            } else if (GameGlobals.tournamentMode && (GameGlobals.tournamentRound == 2 || result == 0)) {
                manager.showScreen("Statistic");
            } else {
                manager.showScreen("Statistic");
            }
        }
    }

    public final void onKeyRelease(int i) {
        super.onKeyRelease(i);
    }

    /**
     * All three builders share the same layout and continue button. They differ in the title text
     * and its style values, and the win menu's top row sits four text lines lower.
     */
    private void buildDefaultMenu() {
        int h = TextRenderer.getInstance().linesHeight(1);
        int[] xPos = {GameGlobals.margin, GameGlobals.menuBackground.getWidth() - GameGlobals.margin, -1};
        menu = MenuLayout.create(4, new int[]{GameGlobals.menuTop,
            (GameGlobals.menuBackground.getHeight() / 2) - (2 * h), 2 * h, 2 * h,
            (GameGlobals.menuBackground.getHeight() / 2) - (2 * h), -1}, xPos, 176, 220, (byte) 1, (byte) 0);

        menu.addSizedItem(176 - 4 * h, TextRenderer.getInstance().linesHeight(10), -1, 2, 1, 10, 10, Strings.blank, 0);
        menu.addLabel(4, 1, 3, 1, null, Strings.blank);
        int sttCommand = menu.addItem(4, GameGlobals.buttonSprite.frameWidth, GameGlobals.buttonSprite.frameHeight, -1, 5, 0, 33, 18, GameGlobals.buttonSprite, Strings.continueButton, 0, 0);
        menu.setStyle(sttCommand, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
        int resumeCommand = menu.addLabel(4, -1, 5, 0, null, Strings.blank);
        menu.setStyle(resumeCommand, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
    }

    private void buildWinMenu() {
        int h = TextRenderer.getInstance().linesHeight(1);
        int[] xPos = {GameGlobals.margin, GameGlobals.menuBackground.getWidth() - GameGlobals.margin, -1};
        menu = MenuLayout.create(4, new int[]{GameGlobals.menuTop + 4 * h,
            (GameGlobals.menuBackground.getHeight() / 2) - (2 * h), 2 * h, 2 * h,
            (GameGlobals.menuBackground.getHeight() / 2) - (2 * h), -1}, xPos, 176, 220, (byte) 1, (byte) 0);

        menu.addSizedItem(176 - 4 * h, TextRenderer.getInstance().linesHeight(10), -1, 0, 1, 18, 18, Strings.winTitle, 0);
        menu.addLabel(4, 1, 3, 1, null, Strings.blank);
        int sttCommand = menu.addItem(4, GameGlobals.buttonSprite.frameWidth, GameGlobals.buttonSprite.frameHeight, -1, 5, 0, 33, 18, GameGlobals.buttonSprite, Strings.continueButton, 0, 0);
        menu.setStyle(sttCommand, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
        int resumeCommand = menu.addLabel(4, -1, 5, 0, null, Strings.blank);
        menu.setStyle(resumeCommand, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
    }

    private void buildTournamentMenu() {
        int h = TextRenderer.getInstance().linesHeight(1);
        int[] xPos = {GameGlobals.margin, GameGlobals.menuBackground.getWidth() - GameGlobals.margin, -1};
        menu = MenuLayout.create(4, new int[]{GameGlobals.menuTop,
            (GameGlobals.menuBackground.getHeight() / 2) - (2 * h), 2 * h, 2 * h,
            (GameGlobals.menuBackground.getHeight() / 2) - (2 * h), -1}, xPos, 176, 220, (byte) 1, (byte) 0);

        menu.addSizedItem(176 - 4 * h, TextRenderer.getInstance().linesHeight(10), -1, 2, 1, 10, 10, Strings.tournamentTitle, 0);
        menu.addLabel(4, 1, 3, 1, null, Strings.blank);
        int sttCommand = menu.addItem(4, GameGlobals.buttonSprite.frameWidth, GameGlobals.buttonSprite.frameHeight, -1, 5, 0, 33, 18, GameGlobals.buttonSprite, Strings.continueButton, 0, 0);
        menu.setStyle(sttCommand, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
        int resumeCommand = menu.addLabel(4, -1, 5, 0, null, Strings.blank);
        menu.setStyle(resumeCommand, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
    }

    public final void paint(Graphics g) {
        super.paint(g);
        if (cupImage != null) {
            // Puts the cup near the bottom-right corner; for a 40 by 50 image that is x = 176 - 40
            // - 10 = 126 and y = 220 - 50 - 10 = 160.
            g.drawImage(cupImage, 176 - cupImage.getWidth() - cupImage.getWidth() / 4, 220 - cupImage.getHeight() - cupImage.getHeight() / 5, 0);
        }
        if (mode != 3) {
            // Draws each spawned particle at its stored x and y with its stored frame; nothing is
            // drawn while spawnedCount is 0.
            for (int i1 = 0; i1 < spawnedCount * 5; i1 += 5) {
                particles.drawFrame(g, particleData[i1], particleData[i1 + 1], particleData[i1 + 2], 3);
            }
        }
        menu.paint(g);
    }

    /**
     * Drops the references to the images and the particle array, so no particle is left to draw,
     * then requests garbage collection.
     */
    public final void release() {
        buttonImage = null;
        particles = null;
        particleData = null;
        spawnedCount = 0;
        cupImage = null;
        System.gc();
    }

    /**
     * Resets the five slots at particleOffset: a random x in 0..175, y 0, a random frame from the
     * sheet, rest age 0 and a speed from 1 to maxSpeed.
     */
    private void spawnParticle(int particleOffset) {
        particleData[particleOffset] = Math.abs(random.nextInt()) % 176;
        particleData[particleOffset + 1] = 0;
        particleData[particleOffset + 2] = Math.abs(random.nextInt()) % particles.frameCount;
        particleData[particleOffset + 3] = 0;
        particleData[particleOffset + 4] = 1 + Math.abs(random.nextInt()) % maxSpeed;
    }
}
