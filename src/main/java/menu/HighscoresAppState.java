package menu;

import containers.Localizaton;

import framework.MainGameCanvas;
import framework.menu.IMenuFormListener;
import framework.menu.MenuControl;
import framework.menu.MenuForm;
import framework.utils.rms.RMSUtils;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import root.GoolGlobals;

/**
 * High score screen, shown either as a menu entry or after a game. Which of the two it is decides
 * whether Continue or Back is offered.
 */
public final class HighscoresAppState extends GoolMenu implements IMenuFormListener {

    /**
     * Line width passed to createStringFromRecords when the score list text is built.
     */
    private static final int MAX_CHARACTERS_IN_LINE = 17;
    private static final int KEY_DELAY = 200;
    private int keyDelayTimer = KEY_DELAY;

    /**
     * Обект - меню за резултати
     */
    MenuForm highscores;
    private int exitButtonId;
    private int continueButtonId;
    private int scrollBoxId;
    private int descLeftButtonId;
    private boolean exitFlag = false;
    /**
     * Текст със списъка на резултатите
     */
    private StringBuffer highscoreList;
    /**
     * Списък с актуалните резултати
     */
    private Vector highscoresRecords;

    public static MenuForm nextMenu;
    private int menuOffset;
    private String nextState;
    /**
     * Флаг - дали моментно се намираме в менюто за резултати (Highscores) или в самата игра
     * при достигане на висок резултат...
     */
    private boolean menuHighScores;

    public HighscoresAppState(String name, MainGameCanvas gameCanvas) {
        super(name, gameCanvas);
    }

    @Override
    public boolean initialize(Object param) {
        // A language switch forces the form to be rebuilt with the new texts.
        if ((highscores == null) || (GoolGlobals.switchLangHscr)) {
            createMenu();
            GoolGlobals.switchLangHscr = false;
        }

        // A null parameter means the screen was opened from the menu. Any other value must be a
        // Boolean, or the cast throws.
        if (param == null) {
            menuHighScores = true;
        } else {
            menuHighScores = ((Boolean) param).booleanValue();
        }

        exitFlag = false;

        // Зареждаме записите с резултатите от RMS
        try {
            // Records are reloaded on every entry, because deinitialize drops them.
            highscoresRecords = RMSUtils.loadRecords("highs", Class.forName("menu.RMSHighscore"));
        } catch (ClassNotFoundException exc) {
            throw new RuntimeException("Impossible!");
        }

        // Сортираме ги по стойност
        highscoresInsertionSortScores(highscoresRecords);

        // Дефинираме връзката за менюто с записаните Highscores- скорове.
        highscores.controls[scrollBoxId].text = RMSHighscore.createStringFromRecords(highscoresRecords, MAX_CHARACTERS_IN_LINE, false);

        highscores.controls[descLeftButtonId].state = MenuForm.STATE_CONTROL_FOCUS;
        highscores.controls[descLeftButtonId].text = Localizaton.TEXT_HIGHSCORES_DESC;

        // With no control focused, highlightFocusedControl clears both buttons.
        highscores.focusedID = -1;
        highscores.controls[scrollBoxId].currentLine = 0;

        highlightFocusedControl();


        if (menuHighScores) {
            // Искаме менюто да е главно и да излизаме от него!
            highscores.controls[exitButtonId].isVisible = true;
            highscores.controls[continueButtonId].isVisible = false;
        } else {
            // Важно е да продължим след като сме разгледали скоровете и евентуално сме въвели себе си!
            highscores.controls[exitButtonId].isVisible = false;
            highscores.controls[continueButtonId].isVisible = true;
        }


        // The form and background are pushed one full background width off screen so enter() can
        // slide them back in.
        menuOffset = GoolGlobals.background.getWidth();
        if (highscores.absoluteX >= 0) {
            changeMenuOffset(menuOffset, highscores);
        }
        if (bgOffset >= 0) {
            changeBgOffset(this.menuOffset);
        }
        enter = true;

        nextState = null;
        nextMenu = null;
        return true;
    }

    /**
     * Определя реакцията ни към натиснатите клавиши
     *
     * @param keyCode - кода на клавиша
     */
    public void keyPressed(int keyCode) {
        // The right soft key starts the slide-out in both modes.
        if (keyCode == MainGameCanvas.SOFTKEY_RIGHT) {
            out = true;
        }

        // Потвърждаване - лява софт клавиша, 5 или огън
        if (keyCode == MainGameCanvas.SOFTKEY_LEFT || keyCode == MainGameCanvas.KEY_NUM5
                || keyCode == MainGameCanvas.KEY_FIRE) {

            // Ако не сме в главното меню, излизаме
            if (!menuHighScores) {
                // Важно е да продължим след като сме разгледали скоровете и евентуално сме въвели себе си!
                out = true;
            }
            // The key is still passed to the form and the highlight refreshed, even after the
            // slide-out has started.
            highscores.keyPressed(keyCode);
            highlightFocusedControl();
        } else {
            highscores.keyPressed(keyCode);
            highlightFocusedControl();
        }
    }

    public void notifyKeypressed(int formID, int controlID) {
    }

    /**
     * Обновява логиката на състоянието.
     *
     * @param deltaTime Времето от последното изпълнение
     */
    public void update(int deltaTime) {
        super.update(deltaTime);
        // Counts down by the frame time and is held at zero, so it never goes negative.
        keyDelayTimer -= deltaTime;
        if (keyDelayTimer < 0) {
            keyDelayTimer = 0;
        }
        if (enter) {
            enter(deltaTime);
        } else if (out) {
            out(deltaTime);
        }

    }

    public void enter(int deltaTime) {
        // moveStart is cleared only when the slide finishes. After the first moveSpeed wait, one
        // step happens on every update.
        if (moveStart == 0) {
            moveStart = currentTime;
        } else if (currentTime - moveStart > moveSpeed) {
            if (menuOffset > 0) {
                menuOffset -= GoolGlobals.MENU_OFFSET;
                changeMenuOffset(-GoolGlobals.MENU_OFFSET, highscores);
                changeBgOffset(-GoolGlobals.MENU_OFFSET);
            } else {
                enter = false;
                moveStart = 0;
            }
        }
    }

    /**
     * Измества контролите на менюто x наляво, а последните две - x надолу.
     *
     * @param x       - с колко да се изместят старите координати
     * @param menuObj - композитен обект от менюто на играта.
     */
    public void changeMenuOffset(int x, MenuForm menuObj) {
        // This relies on the last two controls being the Continue and Exit buttons, which
        // createMenu creates last.
        for (int i = 0; i < menuObj.controls.length - 2; i++) {
            menuObj.controls[i].textPozX -= x;
            menuObj.controls[i].pozX -= x;
        }
        menuObj.absoluteX -= x;
        menuObj.controls[menuObj.controls.length - 2].textPozY += x;
        menuObj.controls[menuObj.controls.length - 1].textPozY += x;
        menuObj.controls[menuObj.controls.length - 2].pozY += x;
        menuObj.controls[menuObj.controls.length - 1].pozY += x;
    }

    /**
     * Измества фона с x.
     *
     * @param x - отместването
     */
    public void changeBgOffset(int x) {
        bgOffset -= x;
    }

    public void out(int deltaTime) {
        if (moveStart == 0) {
            moveStart = currentTime;
        } else if (currentTime - moveStart > moveSpeed) {
            if (menuOffset < GoolGlobals.background.getWidth()) {
                menuOffset += GoolGlobals.MENU_OFFSET;
                changeMenuOffset(GoolGlobals.MENU_OFFSET, highscores);
                changeBgOffset(GoolGlobals.MENU_OFFSET);
            } else {
                out = false;
                moveStart = 0;
                // "Menu" is requested first, so a pending nextState is applied over it.
                mainGameCanvas.requestAppStateChange("Menu");
                if (nextState != null) {
                    mainGameCanvas.requestAppStateChange(nextState);
                } else if (nextMenu != null) {
                    highscores = nextMenu;
                    enter = true;
                }
            }
        }
    }


    /**
     * Функция-рисуване на Интерфейса за Highscores.
     * Визуализира контролите на менюто.
     *
     * @param g - графичен контекст
     */
    public void render(Graphics g) {
        super.render(g);
        highscores.drawMenu(g);
    }

    /**
     * Освобождава текста и записите с резултатите.
     */
    public void deinitialize() {
        // Drops the list text and the records to free memory. initialize rebuilds both, so the
        // screen must be initialized again before it is drawn.
        highscores.controls[scrollBoxId].text = null;
        highscoresRecords = null;
        System.gc();
    }


    /**
     * Взема идентификатора на контролата с описанието
     *
     * @return идентификатора на контролата
     */
    public int getDescLeftButtonId() {
        return descLeftButtonId;
    }

    /**
     * Initializes the menu from scratch
     */
    private void createMenu() {

        // Създаваме и инициализираме рекордите
        createHighscores();
        // Any exception while building the form is discarded here. The form fields keep whatever
        // was set before it was thrown.
        try {
            int rowsSizes[] = {40, 1, 8, -1, 8, 7};
            int columnsSizes[] = {95, -1, 10};
            try {
                highscoresRecords = RMSUtils.loadRecords("highs",
                        Class.forName("menu.RMSHighscore"));
            } catch (ClassNotFoundException exc) {
                throw new RuntimeException("Impossible!");
            }
            highscoreList = RMSHighscore.createStringFromRecords(highscoresRecords,
                    MAX_CHARACTERS_IN_LINE, false);

            // Инициализираме обекта за менюто!
            highscores = MenuForm.createMenuForm(5, rowsSizes,
                    columnsSizes, 240, 320, MenuForm.PERCENTAGE_SPACING,
                    MenuForm.KEYS_UPDOWN);
            highscores.listener = this;

            // Five controls are created, matching the 5 given to createMenuForm. Their order
            // decides which two slide vertically.
            highscores.createControl(MenuControl.BUTTON, 100, 10, -1, 0, 1, 18, 18, null, Localizaton.EMPTY, 0, 0);
            descLeftButtonId = highscores.createControl(MenuControl.BUTTON, 10, 10, -1, 2, 0, 18, 18, null, Localizaton.TEXT_HIGHSCORES_DESC, 0, 0);

            scrollBoxId = highscores.createScrollBox(200, 255, -1, 3, 0, 10, 10,
                    highscoreList, 0);
            highscores.setRendererFonts(scrollBoxId, "FONT_HIGHLIGHTED",
                    "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
            highscores.setRendererFonts(descLeftButtonId,
                    "FONT_NORMAL",
                    "FONT_NORMAL",
                    "FONT_NORMAL");

            highscores.getControlByID(scrollBoxId).pozX = 140;
            highscores.getControlByID(scrollBoxId).pozY = 220;

            // Continue and Exit must remain the last two controls created.
            continueButtonId = highscores.createControl(MenuControl.BUTTON, 100, 10, -1, 5, 0, 17, 17, null, Localizaton.TEXT_MAINMENU[0], 0, 5);

            exitButtonId = highscores.createControl(MenuControl.LABEL, GoolGlobals.button.frameWidth, GoolGlobals.button.frameHeight, -1, 5, 2, 36, 18, GoolGlobals.button, Localizaton.BACK, 0, 0);
            highscores.setRendererFonts(exitButtonId,
                    "FONT_HIGHLIGHTED",
                    "FONT_HIGHLIGHTED",
                    "FONT_HIGHLIGHTED");
        } catch (Exception exc) {
        }
    }

    /**
     * Начални стойности на резултатите в RMS.
     */
    private static final short initialHighScores[] = {25, 20, 15, 10, 5, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Създава и настройва Highscores.
     */
    public static void createHighscores() {

        // Създаваме хранилището, ако не съществува.
        try {
            // openRecordStore with false throws when the store is missing, and that is how absence
            // is detected here.
            RecordStore.openRecordStore("highs", false).closeRecordStore();
        } catch (RecordStoreException ex) {
            RMSUtils.createRecordStore("highs");
        }

        // Попълваме единствено, когато хранилището е празно
        if (RMSUtils.getRecordsCount("highs") == 0) {
            // Only an empty store is seeded, so saved scores are never overwritten. Only the first
            // five initialHighScores are used, and TEXT_HIGHSCORES_ANIMALS needs at least five
            // entries.
            RMSHighscore[] hs = new RMSHighscore[5];
            for (int i = 0; i < hs.length; i++) {
                hs[i] = new RMSHighscore(-1, Localizaton.TEXT_HIGHSCORES_ANIMALS[i].toString(), initialHighScores[i]);
            }
            Vector vec = new Vector();
            // Stored in reverse order as 5, 10, 15, 20, 25. The sort on load puts them back in
            // descending order.
            for (int i = hs.length - 1; i >= 0; i--) {
                vec.addElement(hs[i]);
            }
            RMSUtils.storeRecords("highs", vec);
        }
    }

    /**
     * Clears the background of the highlighted 'button',
     * and sets it for the one that is really highlighted.
     */
    private void highlightFocusedControl() {
        // Both buttons are reset first, so at most one is ever lit.
        highscores.controls[exitButtonId].state = MenuForm.STATE_CONTROL_IDLE;
        highscores.controls[continueButtonId].state = MenuForm.STATE_CONTROL_IDLE;

        if (highscores.focusedID == exitButtonId) {
            highscores.controls[exitButtonId].state = MenuForm.STATE_CONTROL_FOCUS;
        }
        if (highscores.focusedID == continueButtonId) {
            highscores.controls[continueButtonId].state = MenuForm.STATE_CONTROL_FOCUS;
        }
    }

    /**
     * Сортиране на записите за Highscore-а.
     * Сортиране чрез вмъкване, в низходящ ред.
     *
     * @param vec - Списъка с Резултатите от RMS
     */
    public static void highscoresInsertionSortScores(java.util.Vector vec) {
        // Descending insertion sort, done in place. Equal scores are shifted too, so among equal
        // scores the later record ends up first: [10a, 10b] becomes [10b, 10a]. Empty and
        // single-element lists are left unchanged.
        int in, out;
        RMSHighscore temp;
        for (out = 1; out < vec.size(); out++) {
            temp = (RMSHighscore) vec.elementAt(out);
            in = out;
            // Местим надясно записите с по-малък или равен резултат
            while (in > 0 && ((RMSHighscore) vec.elementAt(in - 1)).scores <= temp.scores) {
                vec.setElementAt(vec.elementAt(in - 1), in);
                --in;
            }
            vec.setElementAt(temp, in);
        }
    }

    @Override
    public void pauseStateChanged(boolean paused) {
        super.pauseStateChanged(paused);
    }
}
