/*
 * Holds process-wide static state shared by the screens: tuning and layout numbers, settings,
 * score counters, the images and sprite sheets the menus draw, and the ids of two music tracks.
 * loadImages fills the image fields. Most are loaded only while still null, but the background,
 * crowd sheet and logo are recreated on every call. These are the fields clearMenuImages nulls,
 * apart from tempImage. Screens call clearMenuImages to free menu art before loading their own,
 * and BaseScreen.enter calls loadImages again when backgroundImage is null.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class GameGlobals {
    public static int scaleA = NumberParser.parse("1");
    public static int scaleB = NumberParser.parse("1.7");
    public static int scaleC = NumberParser.parse("3.5");
    public static int scaleD = NumberParser.parse("0.2");
    public static int scaleE = NumberParser.parse("1");

    static {
        NumberParser.parse("1");
    }

    public static int minStep = NumberParser.parse("0.05");
    public static int stepSmall = 4 * NumberParser.unit;
    public static int stepLarge = 6 * NumberParser.unit;
    public static int bufferSize = 1024;
    public static int seedValue = 1324;
    public static int colorMax = 255;
    public static int colorLimit = 251;
    public static int timeoutMs = 3000;
    public static int scrollStep = 8;
    public static int timeLimit = 60;
    public static int menuHalfHeight = 40;
    public static int smallPad = 20;
    public static int teamGap = 3;
    public static int rowGap = 5;
    public static int rightEdge = 166;
    public static int topPad = 20;
    public static int bottomEdge = 180;
    public static int rowCount = 6;
    public static int teamCount = 8;
    public static int menuY = 90;
    public static int menuOffsetX = 0;
    public static Image backgroundImage;
    public static SpriteImage crowdSprite;
    public static Image logoImage;
    public static Image tempImage;
    public static Image menuBackground;
    public static Image winIcon;
    public static Image lostIcon;
    public static SpriteImage buttonSprite;
    public static SpriteImage selectSprite;
    public static SpriteImage downArrowSprite;
    public static SpriteImage upArrowSprite;
    public static int margin = 10;
    public static int menuTop = 80;
    public static int titleHeight = 13;
    public static boolean soundOn = true;
    public static int difficulty = 1;
    public static int playerCount = 3;
    public static int lastTeam = 0;
    public static int lastPreview = 0;
    public static int tournamentRound = 0;
    public static boolean debugMode = false;
    public static boolean tournamentMode = false;
    public static boolean musicPaused = false;
    public static int currentMode = 1;

    public static int score = 0;
    public static int wins = 0;
    public static int losses = 0;
    public static int draws = 0;
    public static boolean gameOver = false;
    public static boolean paused = false;
    public static boolean quitRequested = false;
    public static boolean skipMenuInit = false;
    public static boolean fullscreen = false;
    /**
     * These stay null until loadImages loads the track; the null checks there load each tune only
     * while its field is still null.
     */
    public static Integer menuMusicId = null;
    public static Integer gameMusicId = null;

    /**
     * Constructing an instance only runs loadImages, since all state here is static.
     */
    public GameGlobals() {
        loadImages();
    }

    public static void loadImages() {
        // An IOException ends this block at the failing file. Later images in it keep their
        // previous values, possibly null, and only a stack trace is printed; music loading below
        // still runs.
        try {
            System.out.println("GoolGlobals: init Images");
            backgroundImage = Image.createImage("/background.jpg");
            if (winIcon == null)
                winIcon = Image.createImage("/ico_win.png");
            if (lostIcon == null)
                lostIcon = Image.createImage("/ico_lost.png");
            if (upArrowSprite == null) {
                // tempImage serves as a scratch holder for each sheet. Each arrow sheet is cut
                // into two frames, each half its width.
                tempImage = Image.createImage("/small_arrow_up.png");
                upArrowSprite = new SpriteImage(tempImage, tempImage.getWidth() / 2, tempImage.getHeight());
            }
            if (downArrowSprite == null) {
                tempImage = Image.createImage("/small_arrow_down.png");
                downArrowSprite = new SpriteImage(tempImage, tempImage.getWidth() / 2, tempImage.getHeight());
            }
            if (buttonSprite == null) {
                tempImage = Image.createImage("/button.png");
                buttonSprite = new SpriteImage(tempImage, tempImage.getWidth(), tempImage.getHeight());
            }
            // The crowd sheet is cut into three frames, each a third of its width, and
            // BaseScreen.update advances it with nextFrame. It is reloaded on every call, so
            // afterwards tempImage refers to this sheet.
            tempImage = Image.createImage("/kibice.jpg");
            crowdSprite = new SpriteImage(tempImage, tempImage.getWidth() / 3, tempImage.getHeight());
            if (menuBackground == null)
                menuBackground = Image.createImage("/menu_bg.png");
            logoImage = Image.createImage("/logo176o.png");
        } catch (IOException iOException) {
            iOException.printStackTrace();
        }
        try {
            // A failure while loading music is swallowed, and any track not yet loaded keeps a
            // null id.
            if (menuMusicId == null)
                menuMusicId = MusicPlayer.load("/_menu.mid");
            if (gameMusicId == null)
                gameMusicId = MusicPlayer.load("/_ingame.mid");
        } catch (Exception exception) {
            return;
        }
    }

    public static void clearMenuImages() {
        System.out.println("GoolGlobals: clear Menu Images");
        // Only these four are released. Icons, arrow and button sprites and the menu background
        // stay cached, which is why loadImages guards those with null checks.
        backgroundImage = null;
        tempImage = null;
        crowdSprite = null;
        logoImage = null;
        System.gc();
    }
}
