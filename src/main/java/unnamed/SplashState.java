package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash screen lasting 300 ticks: the splash image for the first 150, then the logo and loading
 * text, then the Menu state.
 */
public final class SplashState extends Element {
    private int mode;
    private ComponentPanel menu;

    public Random random = new Random();
    public Image logoImage;
    public Image buttonImage;
    public Image splashImage;
    public SpriteSheet menuButton;

    private int maxParticles = 200;
    private int spawnThreshold = 40;
    private int spawnCount = 0;
    private long lastSpawnTime = 0;
    private long spawnInterval = 400;
    private long frameInterval = 50;
    private long lastFrameTime = 0, now;
    private int particleLife = 4;
    private int particleDrop = 120;
    public int[] particles;
    public int frameCounter = 0;

    public SplashState(String key, Activatable cb) {
        super(key, cb);
    }

    /**
     * A non-null params must be an Integer and sets mode. With null, mode keeps its last value,
     * but the menu and images still load.
     */
    public final boolean canHandle(Object params) {
        int field = 0;
        if (params != null) {
            field = (Integer) params;
            mode = field;
        }

        try {
            if(GameConstants.sliderSprite==null) {
                buttonImage = Image.createImage("/button2.png");
                GameConstants.sliderSprite = new SpriteSheet(buttonImage, 1);
                buttonImage =null;
            }

            if (field == 0) {
                buildMenu();
            }
            // paint draws both images in every mode.
            logoImage = Image.createImage("/logo176o.png");
            splashImage = Image.createImage("/ngames_splash_132.png");
            // Mode 2 animates particles, which need their frames and array.
            if (mode == 2) {
                menuButton = new SpriteSheet(Image.createImage("/winer_particles.png"), 24);
                particles = new int[maxParticles * 5];
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    public final void onTick(int i) {
        // Particles run only in mode 2. They need particles to hold 5 ints for each of
        // maxParticles, i.e. 1000 ints, and menuButton to be set.
        if (mode == 2) {
            now = System.currentTimeMillis();

            if (spawnCount < maxParticles) {
                if (lastSpawnTime != 0) {
                    if (now - lastSpawnTime > spawnInterval) {
                        // Each spawnInterval ms after the first stamp, a batch of five particles
                        // (25 ints) is appended. spawnCount grows in fives, so it stops at exactly
                        // 200.
                        int idx = spawnCount * 5;
                        for (int j = idx; j < idx + 25; j += 5) {
                            spawnParticle(j);
                            spawnCount += 1;
                        }

                        lastSpawnTime = now;
                    }
                } else {
                    lastSpawnTime = now;
                }
            }

            if (lastFrameTime == 0) {
                lastFrameTime = now;
            } else {
                if (now - lastFrameTime > frameInterval) {
                    lastFrameTime = now;
                    // each particle takes five ints: x, y, frame, idle ticks, speed
                    for (int ii = 0; ii < spawnCount * 5; ii += 5) {
                        if (particles[ii + 4] > 0) {
                            particles[ii + 1] += particles[ii + 4];
                            if (particles[ii + 1] > particleDrop) {
                                // Past particleDrop, a falling particle stops with a chance of 1
                                // in (160 - y), e.g. 1 in 10 at y = 150. Math.max keeps the
                                // divisor at least 1 once y reaches 160.
                                if (Math.abs(random.nextInt()) % Math.max(1, (160 - particles[ii + 1])) == 0)
                                    particles[ii + 4] = 0;
                            }
                        } else {
                            particles[ii + 3]++;
                            // A stopped particle respawns at the top after more than
                            // spawnThreshold frames.
                            if (particles[ii + 3] > spawnThreshold) {
                                spawnParticle(ii);
                            }
                        }
                    }
                }
            }
        }
        // Counts ticks in every mode; the == test fires the state change only once.
        frameCounter++;
        if (frameCounter == 300) host.changeState("Menu");
    }

    /**
     * Keys are ignored, so the splash cannot be skipped.
     */
    public final void onKeyPressed(int keyCode) {
    }

    public final void onKeyReleased(int keyCode) {
        super.onKeyReleased(keyCode);
    }

    private void buildMenu() {
        int m = FontRenderer.getInstance().scaled(1);
        int[] colW = new int[] {GameConstants.menuX, 50 - 2 * m, 2 * m, 2 * m, 50 - 2 * m, -1};
        int[] rowH = new int[] {GameConstants.cursorOffset, 100 - GameConstants.cursorOffset, -1};
        menu = ComponentPanel.create(4, colW, rowH, 128, 160, (byte) 1,
                                     (byte) 0);
        menu.addLabel(128 - m * 4, FontRenderer.getInstance().scaled(10), -1, 2,
                      1, 10, 10, Strings.loadingText, 0);
        menu.addEmpty(4, 1, 3, 1, null, Strings.emptyText);
        int idx = menu.addEmpty(4, -1, 5, 0, null, Strings.emptyText);
        menu.setItemStyle(idx, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");

        idx = menu.addEmpty(4, -1, 5, 0, null, Strings.emptyText);
        menu.setItemStyle(idx, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
    }

    public final void paint(javax.microedition.lcdui.Graphics g) {
        if (frameCounter > 150) {
            // 13421823 is 0xCCCCFF.
            g.setColor(13421823);
            g.fillRect(0, 0, 128, 160);
            FontRenderer.getInstance().drawString(g, 64 - FontRenderer.getInstance().stringWidth(Strings.loadingText.length()) / 2, 120, Strings.loadingText);
            g.drawImage(logoImage, 64 - logoImage.getWidth() / 2 + 5, 0, 0);
        } else {
            // 16777215 is 0xFFFFFF, white.
            g.setColor(16777215);
            g.fillRect(0, 0, 128, 160);
            g.drawImage(splashImage, 64 - splashImage.getWidth() / 2, 80 - splashImage.getHeight() / 2, 0);
        }
    }

    /**
     * Releases images and particles; canHandle loads the splash images again.
     */
    public final void onShow() {
        logoImage = null;
        buttonImage=null;
        menuButton =null;
        splashImage = null;
        particles = null;
    }

    private void spawnParticle(int i) {
        // x is in 0..127 across the 128 px screen, y starts at the top, and the sprite frame is
        // random. Idle ticks start at 0 and the speed is 1..particleLife px per frame.
        particles[i] = Math.abs(random.nextInt()) % 128;
        particles[i + 1] = 0;
        particles[i + 2] = Math.abs(random.nextInt()) % menuButton.frameCount;
        particles[i + 3] = 0;
        particles[i + 4] = (1 + Math.abs(random.nextInt()) % particleLife);
    }

}
