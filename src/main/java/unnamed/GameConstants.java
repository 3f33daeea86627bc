package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Shared mutable game state and preloaded artwork. Every field is static, so creating an instance
 * only serves to run initImages.
 */
public final class GameConstants {
    public static int timeoutMs               = 3000;
    public static int colorMax                = 255;
    public static int colorLimit              = 251;
    /**
     * 22*60+4 evaluates to 1324.
     */
    public static int maxValue               = 22*60+4;
    public static int scaleUnit               = FixedPoint.parse("1");
    public static int scaleMedium               = FixedPoint.parse("1.7");
    public static int scaleLarge               = FixedPoint.parse("3.5");
    public static int scaleSmall	           = FixedPoint.parse("0.2");
    public static int scaleBase               = FixedPoint.parse("1");

    static {
        FixedPoint.parse("1");
    }

    public static int stepSize               = FixedPoint.parse("0.05");
    public static int bufferSize               = 1024;
    public static int menuHeight               = 44;
    public static int itemHeight               = 30;
    public static int padding               = 16;
    public static int columns               = 3;
    /**
     * 7*16 evaluates to 112.
     */
    public static int boardSize               = 7*16;
    public static int borderWidth               = 13;
    public static int cellSize               = 134;
    public static int margin               = 8;
    /**
     * Stored in FixedPoint units, unlike the plain pixel values around it.
     */
    public static int inset               = 4*FixedPoint.unit;
    public static int mapSize               = 6;
    public static int scrollStep               = 8;
    public static int cursorOffset              = 10;
    public static int menuX	               = 55;
    public static int spacing               = 8;
    public static int gapLarge               = 6*FixedPoint.unit;
    public static int listOffset               = 63;
    public static int speed	               = 1;
    public static int pauseTicks               = 0;
    public static int menuY	               = 13;
     public static int undoCount               = 0;
     public static int hintCount               = 0;
    
    /* graphic fields */
    public static Image backgroundImage;
    public static SpriteSheet fansSprite;
    public static Image logoImage;
    public static Image tempImage;
    public static Image menuBackground;
    public static Image winIcon;
    public static Image lostIcon;
    public static SpriteSheet buttonSprite;
    public static SpriteSheet sliderSprite;
	public static SpriteSheet arrowDownSprite;
	public static SpriteSheet arrowUpSprite;
    
    /* game logic fields */
    public static int lives               = 3;
    public static int score               = 0;
    public static boolean soundEnabled          = true;
    public static boolean musicEnabled          = false;
    public static boolean vibrationEnabled      = false;
    public static boolean fullscreen            = false;
    public static int difficulty               = 1;
    public static boolean paused                = false;
    public static boolean gameOver              = false;
    public static boolean levelComplete         = false;

    
    /* runtime indicators */
    public static boolean menuReloadNeeded      = false;
    public static boolean soundLoaded           = false;
    public static Integer menuMusicId           = null;
    public static Integer ingameMusicId         = null;
    
    
    
    public static int round               = 0;
    public static int homeScore               = 0;
    public static int awayScore               = 0;
    public static int matchTime               = 0;

    public GameConstants() {
        initImages();
    }

    /**
     * Images behind a null check survive clearMenuImages and load only once. Background, fans and
     * logo always reload because clearMenuImages drops them. This must run before
     * HelpState.canHandle, which reads backgroundImage.
     */
    public static void initImages() {
        try {
            System.out.println("GoolGlobals: init Images");
            backgroundImage = Image.createImage("/background.jpg");
            
            if (winIcon == null) winIcon = Image.createImage("/ico_win.png");
            if (lostIcon == null) lostIcon = Image.createImage("/ico_lost.png");
            
            if (arrowUpSprite == null) {
                tempImage = Image.createImage("/small_arrow_up.png");
                // Half the width per frame, so the strip holds two frames.
                arrowUpSprite = new SpriteSheet(tempImage, tempImage.getWidth() / 2, tempImage.getHeight());
            }
            
            if (arrowDownSprite == null) {
                tempImage = Image.createImage("/small_arrow_down.png");
                arrowDownSprite = new SpriteSheet(tempImage, tempImage.getWidth() / 2, tempImage.getHeight());
            }

            if (buttonSprite == null) {
                tempImage = Image.createImage("/button.png");
                buttonSprite = new SpriteSheet(tempImage, tempImage.getWidth(), tempImage.getHeight());
            }

            tempImage = Image.createImage("/kibice.jpg");
            // Width split in three, giving three frames.
            fansSprite = new SpriteSheet(tempImage, tempImage.getWidth() / 3, tempImage.getHeight());

            if (menuBackground == null) {
                menuBackground = Image.createImage("/menu_bg.png");
            }

            logoImage = Image.createImage("/logo176o.png");

            
        } catch (IOException e) {
            // One failed image load skips every load after it in this block, but music loading
            // below still runs.
            e.printStackTrace();
        } 
        
        try {
            // If the menu tune fails, the in-game tune is not tried either. The id stays null, so
            // a later call retries it.
            if (menuMusicId == null) menuMusicId = MidiLoader.load("/_menu.mid");
            if (ingameMusicId == null) ingameMusicId = MidiLoader.load("/_ingame.mid");

        } catch (Exception e) {
            return;
        }
    }

    /**
     * Frees only the images initImages reloads unconditionally. Icons, arrows, button and
     * menuBackground stay loaded. Call initImages again before anything reads backgroundImage.
     */
    public static void clearMenuImages() {
        System.out.println("GoolGlobals: clear Menu Images");
        backgroundImage = null;
        tempImage = null;
        fansSprite = null;
        logoImage = null;
       
        // Only a hint to the VM; collection is not guaranteed.
        System.gc();
    }
}
