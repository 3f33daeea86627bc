/*
 * Runs the front-end menu screen. It builds a set of MenuLayout grids (main, team, difficulty,
 * options, high scores and settings), shows one at a time as currentMenu, and slides menus
 * horizontally across a 176-pixel width. On first entry, enter loads the stored "sett" record,
 * loads strings and builds every menu while building is set. After that, update runs scrollIn
 * while sliding and scrollOut while transitioning. Key presses go to handleItem, which either sets
 * pendingScreen so scrollOut navigates away when it ends, or sets nextMenu so scrollOut swaps
 * currentMenu and slides the new one in. Changes to a setting update GameGlobals, the row text and
 * the stored record together.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import root.GoolMidlet;

public final class MenuScreen2 extends BaseScreen implements ScreenLifecycle {
   /**
    * Static and shared with the static buildMainMenu. When it is null the menus are not built yet,
    * so enter loads settings and builds them. The exit key sets it back to null, which makes the
    * next entry rebuild everything.
    */
   public static MenuLayout currentMenu;
   public static MenuLayout teamMenu;
   public static MenuLayout difficultyMenu;
   public static MenuLayout optionsMenu;
   public static MenuLayout highScoresMenu;
   public static MenuLayout mainMenu;
   /**
    * Unlike the other layouts this one is an instance field, so it belongs to this screen object;
    * buildSettingsMenu replaces it on each rebuild.
    */
   public MenuLayout settingsMenu;
   /**
    * The menu scrollOut switches to once the current one has slid fully out. scrollOut uses it
    * only when pendingScreen is null, and enter and release clear it.
    */
   public static MenuLayout nextMenu;
   public static x settings;
   private int scrollX;
   /**
    * These ids are returned by addText when a menu is built. handleItem compares them with the
    * menu's selectedIndex, so each id is also used as the index of its item, and a rebuild
    * refreshes them.
    */
   private static int gameItemId;
   private static int teamItemId;
   private static int settingsItemId;
   private static int aboutItemId;
   private static int helpItemId;
   private static int highScoresItemId;
   private static int teamSelectItemId;
   private static int noTeamItemId;
   private static int difficultyItemId;
   private static int soundItemId;
   private static int resetItemId;
   /**
    * The screen name that scrollOut hands to canvas.navigate when the slide-out finishes. It takes
    * priority over nextMenu.
    */
   private String pendingScreen;
   private int soundRowId;
   private int languageRowId;
   private int levelRowId;
   private int highScoresRowId;
   private int resetRowId;
   /**
    * A one-character buffer; changeLanguage overwrites its only character with one taken from
    * GoolMidlet.alphabet.
    */
   private StringBuffer languageBuffer = new StringBuffer("1");
   /**
    * Upper bound for GameGlobals.difficulty in changeLanguage, which wraps the value within 1 to
    * 3.
    */
   private int maxLanguage = 3;
   /**
    * Bounds for GameGlobals.playerCount in changeLevel, which wraps the value within 1 to 5.
    */
   private int minLevel = 1;
   private int maxLevel = 5;
   /**
    * True while menus are being built or rebuilt; paint skips drawing currentMenu during that
    * time, so a half-built layout is never drawn.
    */
   private boolean building = false;
   /**
    * Passed along with pendingScreen; only the game item sets it, to Integer 1, and only while
    * GameGlobals.paused is true.
    */
   private Object pendingArgument = null;

   public MenuScreen2(String name, ScreenManager manager) {
      super(name, manager);
   }

   /**
    * The current menu is ticked before the base update. sliding is checked before transitioning,
    * so at most one animation step runs per frame.
    */
   public final void update(int time) {
      currentMenu.tick(time);
      super.update(time);
      if (sliding) {
         this.scrollIn();
      } else {
         if (transitioning) {
            this.scrollOut();
         }

      }
   }

   // -7 is the right soft key; -6, -5 and 53 are the left soft key, fire and '5';
   // -4/54 and -3/52 step a setting right and left.
   public final void handleKeyPress(int keyCode) {
      // All keys are ignored during a slide, so the menu cannot change while it is partly moved.
      // difficultyMenu exists only if enter found languageState 1, so its id check is guarded
      // against null.
      if (!sliding && !transitioning) {
         if (currentMenu.id == mainMenu.id) {
            // On the main menu the right soft key releases the text renderer and destroys the
            // midlet. Clearing currentMenu makes a later enter rebuild everything.
            if (keyCode == -7) {
               TextRenderer.getInstance();
               TextRenderer.release();
               GoolMidlet.midlet.destroyApp(false);
               currentMenu = null;
            } else if (keyCode == -6 || keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
               this.handleItem(currentMenu.id, currentMenu.selectedIndex);
            }
         } else if (currentMenu.id == teamMenu.id) {
            if (keyCode == -7) {
               // From the team menu the right soft key slides back to the main menu rather than
               // exiting.
               nextMenu = mainMenu;
               transitioning = true;
            } else if (keyCode == -6 || keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
               this.handleItem(currentMenu.id, currentMenu.selectedIndex);
            }
         } else if (currentMenu.id == optionsMenu.id) {
            if (keyCode == -7) {
               TextRenderer.getInstance();
               TextRenderer.release();
               GoolMidlet.midlet.destroyApp(false);
               currentMenu = null;
            } else if (keyCode == -6 || keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
               this.handleItem(currentMenu.id, currentMenu.selectedIndex);
            }
         } else if (currentMenu.id == highScoresMenu.id) {
            if (keyCode == -7) {
               // The high scores menu is reached from the settings menu, so its back key returns
               // there.
               nextMenu = this.settingsMenu;
               transitioning = true;
            } else if (keyCode == -6 || keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
               this.handleItem(currentMenu.id, currentMenu.selectedIndex);
            }
         } else if (difficultyMenu != null && currentMenu.id == difficultyMenu.id) {
            if (keyCode == -7) {
               TextRenderer.getInstance();
               TextRenderer.release();
               GoolMidlet.midlet.destroyApp(false);
               currentMenu = null;
            } else if (keyCode == -6 || keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
               this.handleItem(currentMenu.id, currentMenu.selectedIndex);
            }
         } else if (currentMenu.id == this.settingsMenu.id) {
            if (keyCode == -7) {
               nextMenu = mainMenu;
               transitioning = true;
            } else if (keyCode == -6 || keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
               this.handleItem(currentMenu.id, currentMenu.selectedIndex);
            } else if (keyCode != -4 && keyCode != 54) {
               if (keyCode == -3 || keyCode == Canvas.KEY_NUM4) {
                  if (currentMenu.selectedIndex == 0 || currentMenu.selectedIndex == 1
                     || currentMenu.selectedIndex == 2) {
                     if (currentMenu.selectedIndex == 0) {
                        this.toggleSound();
                     }

                     if (currentMenu.selectedIndex == 1) {
                        this.changeLanguage(-1);
                     }

                     if (currentMenu.selectedIndex == 2) {
                        this.changeLevel(-1);
                     }
                  }
               }
            } else if (currentMenu.selectedIndex == 0 || currentMenu.selectedIndex == 1
               || currentMenu.selectedIndex == 2) {
               if (currentMenu.selectedIndex == 0) {
                  this.toggleSound();
               }

               if (currentMenu.selectedIndex == 1) {
                  this.changeLanguage(1);
               }

               if (currentMenu.selectedIndex == 2) {
                  this.changeLevel(1);
               }
            }
         }
      }
   }

   /**
    * The base paint runs every frame; the menu is drawn on top of it only when no rebuild is in
    * progress.
    */
   public final void paint(Graphics graphics) {
      super.paint(graphics);
      if (!this.building) {
         currentMenu.draw(graphics);
      }
   }

   public static void buildMainMenu() {
      // scaled(1) gives the text unit that all row heights below are built from.
      int unit = TextRenderer.getInstance().scaled(1);
      int[] columns = new int[]{
         GameGlobals.margin, GameGlobals.menuBackground.getWidth() - GameGlobals.margin, -1
      };
      // The layout has one top offset of menuTop minus lineHeight, one row of unit, and seven rows
      // of unit+2. With unit 10 the item rows are 12 pixels each.
      int[] rows = new int[]{
         GameGlobals.menuTop - GameGlobals.lineHeight, unit, unit + 2, unit + 2, unit + 2, unit + 2, unit + 2, unit + 2, unit + 2, -1
      };
      currentMenu = MenuLayout.create(9, rows, columns, 176, 220, (byte)1, (byte)0);
      // With fullMenu 1, the six items take positions 0 to 5. Otherwise the game item gets -1 in
      // place of a position, as the blank row and the buttons do, and inactive fonts in all three
      // states. The other items then move up one, so position 0 becomes the team item.
      if (x.fullMenu == 1) {
         gameItemId = currentMenu.addText(4, 0, 3, 1, null, Strings.gameLabel);
         teamItemId = currentMenu.addText(4, 1, 4, 1, null, Strings.teamLabel);
         settingsItemId = currentMenu.addText(4, 2, 5, 1, null, Strings.settingsLabel);
         highScoresItemId =
            currentMenu.addText(4, 3, 6, 1, null, Strings.highScoresLabel);
         helpItemId = currentMenu.addText(4, 4, 7, 1, null, Strings.helpLabel);
         aboutItemId = currentMenu.addText(4, 5, 8, 1, null, Strings.aboutLabel);
      } else {
         gameItemId = currentMenu.addText(4, -1, 3, 1, null, Strings.gameLabel);
         currentMenu.setFonts(gameItemId, "FONT_INACTIVE", "FONT_INACTIVE", "FONT_INACTIVE");
         teamItemId = currentMenu.addText(4, 0, 4, 1, null, Strings.teamLabel);
         settingsItemId = currentMenu.addText(4, 1, 5, 1, null, Strings.settingsLabel);
         highScoresItemId =
            currentMenu.addText(4, 2, 6, 1, null, Strings.highScoresLabel);
         helpItemId = currentMenu.addText(4, 3, 7, 1, null, Strings.helpLabel);
         aboutItemId = currentMenu.addText(4, 4, 8, 1, null, Strings.aboutLabel);
      }

      // The blank row fills row 9 before the two buttons that share it.
      currentMenu.addText(4, -1, 9, 1, null, Strings.blankLabel);
      // The last two entries are the back button in column 0 and the ok button in column 2.
      // shiftMenu treats the final two items as these buttons, so any item added after them would
      // be moved as a button.
      int itemId = currentMenu.addEntry(
         2,
         GameGlobals.buttonSprite.originX,
         GameGlobals.buttonSprite.originY,
         -1,
         9,
         0,
         33,
         18,
         GameGlobals.buttonSprite,
         Strings.backLabel,
         0,
         0
      );
      currentMenu.setFonts(itemId, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
      itemId = currentMenu.addEntry(
         2,
         GameGlobals.buttonSprite.originX,
         GameGlobals.buttonSprite.originY,
         -1,
         9,
         2,
         36,
         18,
         GameGlobals.buttonSprite,
         Strings.okLabel,
         0,
         0
      );
      currentMenu.setFonts(itemId, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
      // buildMainMenu builds into currentMenu and then keeps a reference to it. Callers that want
      // a different menu shown must reassign currentMenu afterwards.
      mainMenu = currentMenu;
   }

   private void buildTeamMenu() {
      int unit = TextRenderer.getInstance().scaled(1);
      int[] columns = new int[]{
         GameGlobals.margin, GameGlobals.menuBackground.getWidth() - GameGlobals.margin, -1
      };
      // The two choices sit between two equal spacers of half the background height minus two
      // units. With height 200 and unit 10, each spacer is 100 - 20 = 80.
      int[] rows = new int[]{
         GameGlobals.menuTop + 8, GameGlobals.menuBackground.getHeight() / 2 - 2 * unit, unit + 2, unit + 2, GameGlobals.menuBackground.getHeight() / 2 - 2 * unit, -1
      };
      currentMenu = MenuLayout.create(4, rows, columns, 176, 220, (byte)1, (byte)0);
      // buildMainMenu, being static, never sets owner; every other layout here gets this screen as
      // its owner.
      currentMenu.owner = this;
      // Both ids are compared in handleItem. The confirm choice goes straight to SelectTeam, while
      // the no-team choice slides out first.
      noTeamItemId = currentMenu.addText(4, 0, 2, 1, null, Strings.noTeamLabel);
      teamSelectItemId = currentMenu.addText(4, 1, 3, 1, null, Strings.teamSelectLabel);
      int itemId = currentMenu.addEntry(
         2,
         GameGlobals.buttonSprite.originX,
         GameGlobals.buttonSprite.originY,
         -1,
         5,
         0,
         33,
         18,
         GameGlobals.buttonSprite,
         Strings.backLabel,
         0,
         0
      );
      currentMenu.setFonts(itemId, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
      itemId = currentMenu.addEntry(
         2,
         GameGlobals.buttonSprite.originX,
         GameGlobals.buttonSprite.originY,
         -1,
         5,
         2,
         36,
         18,
         GameGlobals.buttonSprite,
         Strings.confirmLabel,
         0,
         0
      );
      currentMenu.setFonts(itemId, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
      teamMenu = currentMenu;
   }

   private void buildDifficultyMenu() {
      int unit = TextRenderer.getInstance().scaled(1);
      int[] columns = new int[]{
         GameGlobals.margin, GameGlobals.menuBackground.getWidth() - GameGlobals.margin, -1
      };
      int[] rows = new int[]{
         GameGlobals.menuTop + 8, GameGlobals.menuBackground.getHeight() / 2 - 2 * unit, unit + 2, unit + 2, GameGlobals.menuBackground.getHeight() / 2 - 2 * unit, -1
      };
      currentMenu = MenuLayout.create(5, rows, columns, 176, 220, (byte)1, (byte)0);
      currentMenu.owner = this;
      currentMenu.addText(4, 0, 2, 1, null, Strings.easyLabel);
      // Only the second choice is recorded. handleItem treats any other selection in this menu as
      // the first choice.
      difficultyItemId = currentMenu.addText(4, 1, 3, 1, null, Strings.hardLabel);
      // The title uses -1 in place of a position, like the blank rows elsewhere.
      int itemId = currentMenu.addText(2, -1, 1, 1, null, Strings.difficultyTitle);
      currentMenu.setFonts(itemId, "FONT_NORMAL", "FONT_NORMAL", "FONT_NORMAL");
      itemId = currentMenu.addEntry(
         2,
         GameGlobals.buttonSprite.originX,
         GameGlobals.buttonSprite.originY,
         -1,
         5,
         0,
         33,
         18,
         GameGlobals.buttonSprite,
         Strings.backLabel,
         0,
         0
      );
      currentMenu.setFonts(itemId, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
      itemId = currentMenu.addEntry(
         2,
         GameGlobals.buttonSprite.originX,
         GameGlobals.buttonSprite.originY,
         -1,
         5,
         2,
         36,
         18,
         GameGlobals.buttonSprite,
         Strings.okLabel,
         0,
         0
      );
      currentMenu.setFonts(itemId, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
      difficultyMenu = currentMenu;
   }

   private void buildOptionsMenu() {
      int unit = TextRenderer.getInstance().scaled(1);
      int[] columns = new int[]{
         GameGlobals.margin, GameGlobals.menuBackground.getWidth() - GameGlobals.margin, -1
      };
      int[] rows = new int[]{
         GameGlobals.menuTop + 8, GameGlobals.menuBackground.getHeight() / 2 - 2 * unit, unit + 2, unit + 2, GameGlobals.menuBackground.getHeight() / 2 - 2 * unit, -1
      };
      currentMenu = MenuLayout.create(5, rows, columns, 176, 220, (byte)1, (byte)0);
      currentMenu.owner = this;
      // handleItem turns the first choice into sound on and the second into sound off, through
      // toggleSound.
      soundItemId = currentMenu.addText(4, 0, 2, 1, null, Strings.toggleLabel);
      currentMenu.addText(4, 1, 3, 1, null, Strings.secondChoiceLabel);
      int itemId = currentMenu.addText(2, -1, 1, 1, null, Strings.optionsTitle);
      currentMenu.setFonts(itemId, "FONT_NORMAL", "FONT_NORMAL", "FONT_NORMAL");
      itemId = currentMenu.addEntry(
         2,
         GameGlobals.buttonSprite.originX,
         GameGlobals.buttonSprite.originY,
         -1,
         5,
         0,
         33,
         18,
         GameGlobals.buttonSprite,
         Strings.backLabel,
         0,
         0
      );
      currentMenu.setFonts(itemId, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
      itemId = currentMenu.addEntry(
         2,
         GameGlobals.buttonSprite.originX,
         GameGlobals.buttonSprite.originY,
         -1,
         5,
         2,
         36,
         18,
         GameGlobals.buttonSprite,
         Strings.okLabel,
         0,
         0
      );
      currentMenu.setFonts(itemId, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
      optionsMenu = currentMenu;
   }

   private void buildHighScoresMenu() {
      int unit = TextRenderer.getInstance().scaled(1);
      int[] columns = new int[]{
         GameGlobals.margin, GameGlobals.menuBackground.getWidth() - GameGlobals.margin, -1
      };
      int[] rows = new int[]{
         GameGlobals.menuTop + 8, GameGlobals.menuBackground.getHeight() / 2 - 2 * unit, unit + 2, unit + 2, unit + 2, -1
      };
      // The top offset is followed by one spacer and three item rows. The reset choice and the
      // second choice are placed on rows 3 and 4.
      currentMenu = MenuLayout.create(5, rows, columns, 176, 220, (byte)1, (byte)0);
      currentMenu.owner = this;
      resetItemId = currentMenu.addText(4, 0, 3, 1, null, Strings.toggleLabel);
      currentMenu.addText(4, 1, 4, 1, null, Strings.secondChoiceLabel);
      // The title entry has no sprite and sits at x = 176 - 2*unit - unit/2, so with unit 10 it is
      // at 151. It is added before the buttons so that they stay the last two items.
      int itemId = currentMenu.addEntry(
         1,
         176 - 2 * unit - unit / 2,
         TextRenderer.getInstance().scaled(10),
         -1,
         1,
         1,
         10,
         10,
         null,
         Strings.scoresTitle,
         0,
         0
      );
      currentMenu.setFonts(itemId, "FONT_NORMAL", "FONT_NORMAL", "FONT_NORMAL");
      itemId = currentMenu.addEntry(
         2,
         GameGlobals.buttonSprite.originX,
         GameGlobals.buttonSprite.originY,
         -1,
         5,
         0,
         33,
         18,
         GameGlobals.buttonSprite,
         Strings.backLabel,
         0,
         0
      );
      currentMenu.setFonts(itemId, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
      itemId = currentMenu.addEntry(
         2,
         GameGlobals.buttonSprite.originX,
         GameGlobals.buttonSprite.originY,
         -1,
         5,
         2,
         36,
         18,
         GameGlobals.buttonSprite,
         Strings.confirmLabel,
         0,
         0
      );
      currentMenu.setFonts(itemId, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
      highScoresMenu = currentMenu;
   }

   /**
    * Runs only when the "sett" store cannot be opened. It clears the store and writes a fresh
    * record with full menu, language and sound set to 1 and the other fields 0.
    */
   private static void initSettings() {
      RecordStore2.clear("sett");
      settings = new x((byte)0, (byte)0, (byte)0, (byte)0);
      settings.setFullMenu((byte)1);
      settings.setLanguage((byte)1);
      settings.setSound((byte)1);
      RecordStore2.write("sett", settings);
   }

   private static void loadSettings() {
      try {
         // Opening with createIfNecessary false throws RecordStoreException when the store is
         // missing, which is the only path to the defaults.
         RecordStore.openRecordStore("sett", false).closeRecordStore();
      } catch (RecordStoreException e) {
         initSettings();
      }

      Vector records;
      try {
         // The class is looked up by name for RecordStore2. Only the first record read is used as
         // the settings.
         records = RecordStore2.readAll("sett", Class.forName("unnamed.x"));
      } catch (ClassNotFoundException e) {
         throw new RuntimeException("Impossible!");
      }

      settings = (x)records.elementAt(0);
      // A stored gameFlag of 1 marks a paused game, which makes the game item resume "Game"
      // instead of starting "Tournament".
      GameGlobals.paused = x.gameFlag == 1;
   }

   private void buildSettingsMenu() {
      // Stored values are copied into GameGlobals before the rows are built, so the row text
      // matches. scaleE follows the same formula as in changeLanguage; difficulty 2 gives 64 + 128
      // = 192.
      GameGlobals.playerCount = x.playerCount;
      GameGlobals.difficulty = x.difficulty;
      GameGlobals.scaleE = 64 + GameGlobals.difficulty * 64;
      if (x.soundOn == 1) {
         GameGlobals.soundOn = true;
      } else {
         GameGlobals.soundOn = false;
      }

      int unit = TextRenderer.getInstance().scaled(1);
      int[] columns = new int[]{
         GameGlobals.margin, GameGlobals.menuBackground.getWidth() - GameGlobals.margin, -1
      };
      // The last row is taller than the rest: with unit 10 it is 10 + 4 + 5 = 19 pixels against 12
      // for the others.
      int[] rows = new int[]{
         GameGlobals.menuTop,
         unit / 4,
         unit + 2,
         unit + 2,
         unit + 2,
         unit + 2,
         unit + 2,
         unit + 2,
         unit + 4 + unit / 2,
         -1
      };
      MenuLayout menu = MenuLayout.create(8, rows, columns, 176, 220, (byte)1, (byte)0);
      menu.owner = this;
      String rowText;
      if (GameGlobals.soundOn) {
         rowText = new StringBuffer().append("").append(Strings.soundOnText).toString();
      } else {
         rowText = new StringBuffer().append("").append(Strings.soundOffText).toString();
      }

      this.soundRowId = menu.addText(4, 0, 3, 1, null,
         (new StringBuffer()).append(Strings.soundLabel).append(" ").append(rowText));
      // At build time this row shows the number from x.difficulty. changeLanguage later rewrites
      // it using the character in languageBuffer.
      this.languageRowId = menu.addText(4, 1, 4, 1, null,
         (new StringBuffer()).append(Strings.languageLabel).append(" ").append(x.difficulty));
      // With playerCount 3 the row reads the level label, a space, then "3" followed by
      // levelSuffix.
      rowText = (new StringBuffer()).append("").append(x.playerCount).append(Strings.levelSuffix).toString();
      this.levelRowId = menu.addText(4, 2, 5, 1, null,
         (new StringBuffer()).append(Strings.levelLabel).append(" ").append(rowText));
      this.highScoresRowId = menu.addText(4, 3, 6, 1, null, Strings.highScoresLabel2);
      this.resetRowId = menu.addText(4, 4, 7, 1, null, Strings.resetLabel);
      menu.addText(4, -1, 7, 1, null, Strings.blankLabel);
      // Here the confirm button in column 3 is added before back in column 0. Both are still the
      // last two items, so shiftMenu moves them as buttons.
      int itemId = menu.addEntry(
         4,
         GameGlobals.buttonSprite.originX,
         GameGlobals.buttonSprite.originY,
         -1,
         9,
         3,
         36,
         18,
         GameGlobals.buttonSprite,
         Strings.confirmLabel,
         0,
         0
      );
      menu.setFonts(itemId, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
      itemId = menu.addEntry(
         4,
         GameGlobals.buttonSprite.originX,
         GameGlobals.buttonSprite.originY,
         -1,
         9,
         0,
         33,
         18,
         GameGlobals.buttonSprite,
         Strings.backLabel,
         0,
         0
      );
      menu.setFonts(itemId, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
      menu.owner = this;
      this.settingsMenu = menu;
   }

   /**
    * enter pushes every menu out by 176 and sets sliding, so each entry animates currentMenu back
    * in. Building happens only when currentMenu is null.
    */
   public final boolean enter(Object argument) {
      super.enter(argument);
      this.pendingArgument = null;
      if (currentMenu == null) {
         loadSettings();
         // Strings are reloaded only in two cases: stored language 1 with languageId 1, or stored
         // language 0 with languageId 2. Other combinations keep the strings already loaded.
         if (x.language != 1 || Strings.languageId != 1) {
            if (x.language == 0 && Strings.languageId == 2) {
               Strings.load();
            }
         } else {
            Strings.load();
         }

         this.building = true;
         // Each builder except buildSettingsMenu leaves currentMenu pointing at what it just
         // built. The assignment to optionsMenu afterwards is therefore what chooses the first
         // menu shown.
         this.buildTeamMenu();
         this.buildHighScoresMenu();
         this.buildSettingsMenu();
         buildMainMenu();
         this.buildOptionsMenu();
         currentMenu = optionsMenu;
         // When languageState is 1, the difficulty menu is built and shown first. The record is
         // saved and updated before it appears.
         if (settings.languageState == 1) {
            this.buildDifficultyMenu();
            settings.save();
            RecordStore2.update("sett", settings);
            currentMenu = difficultyMenu;
         }

         this.building = false;
      }

      // Only menus with offsetX of 0 or more are shifted, so a menu already pushed out (offsetX
      // -176) is not pushed twice. scrollIn later brings currentMenu back.
      this.scrollX = 176;
      if (mainMenu.offsetX >= 0) {
         shiftMenu(this.scrollX, mainMenu);
      }

      if (optionsMenu.offsetX >= 0) {
         shiftMenu(this.scrollX, optionsMenu);
      }

      if (highScoresMenu.offsetX >= 0) {
         shiftMenu(this.scrollX, highScoresMenu);
      }

      if (difficultyMenu != null && difficultyMenu.offsetX >= 0) {
         shiftMenu(this.scrollX, difficultyMenu);
      }

      if (teamMenu.offsetX >= 0) {
         shiftMenu(this.scrollX, teamMenu);
      }

      if (this.settingsMenu.offsetX >= 0) {
         shiftMenu(this.scrollX, this.settingsMenu);
      }

      if (slideX >= 0) {
         this.adjustScroll(this.scrollX);
      }

      sliding = true;
      this.pendingScreen = null;
      nextMenu = null;
      return true;
   }

   /**
    * The first argument is a menu id and the second is the selected index. Choices either set
    * pendingScreen, so scrollOut navigates after the slide, or set nextMenu, so scrollOut swaps
    * menus.
    */
   private void handleItem(int menuId, int itemId) {
      if (menuId == mainMenu.id) {
         if (itemId == gameItemId) {
            GameGlobals.tournamentMode = true;
            // When the game is paused, the game item resumes "Game" with argument 1; otherwise it
            // starts "Tournament". Both clear nothing else and fall through to the checks below.
            if (GameGlobals.paused) {
               this.pendingArgument = new Integer(1);
               this.pendingScreen = "Game";
            } else {
               this.pendingScreen = "Tournament";
            }

            transitioning = true;
         }

         if (itemId == aboutItemId) {
            this.pendingScreen = "About";
            transitioning = true;
         } else {
            if (itemId == helpItemId) {
               this.pendingScreen = "Help";
               transitioning = true;
               return;
            }

            if (itemId == teamItemId) {
               nextMenu = teamMenu;
               transitioning = true;
               return;
            }

            if (itemId == settingsItemId) {
               nextMenu = this.settingsMenu;
               transitioning = true;
               return;
            }

            if (itemId == highScoresItemId) {
               this.pendingScreen = "HighScores";
               transitioning = true;
            }
         }
      } else if (menuId == teamMenu.id) {
         if (itemId == teamSelectItemId) {
            // The confirm choice navigates at once with this screen as the argument, with no
            // slide-out, unlike the no-team choice below.
            canvas.navigate("SelectTeam", this);
         } else {
            if (itemId == noTeamItemId) {
               GameGlobals.tournamentMode = false;
               this.pendingScreen = "SelectTeam";
               transitioning = true;
            }
         }

      } else {
         if (menuId == optionsMenu.id) {
            // The flag is set to the opposite of the wanted result, and toggleSound then flips it.
            // Choosing the first item sets false, which toggles to true and starts the menu music.
            // Any other item ends with sound off.
            boolean soundOn;
            if (itemId != soundItemId) {
               soundOn = true;
            } else {
               soundOn = false;
            }

            GameGlobals.soundOn = soundOn;
            this.toggleSound();
            transitioning = true;
            nextMenu = mainMenu;
         } else if (menuId == highScoresMenu.id) {
            // Reset deletes the "highs" store if it exists and lets HighScoreTable.ensureScores
            // recreate it. Either choice slides back to the settings menu.
            if (itemId == resetItemId) {
               if (RecordStore2.exists("highs")) {
                  RecordStore2.remove("highs");
               }

               HighScoreTable.ensureScores();
            }

            transitioning = true;
            nextMenu = this.settingsMenu;
         } else {
            if (difficultyMenu != null && menuId == difficultyMenu.id) {
               // The second (hard) choice sets languageId 1 and language 1; anything else sets 2
               // and 0. Strings are then reloaded, and the team, main, settings and options menus
               // are rebuilt with the new text.
               if (itemId == difficultyItemId) {
                  Strings.languageId = 1;
                  x.language = 1;
               } else {
                  Strings.languageId = 2;
                  x.language = 0;
               }

               RecordStore2.update("sett", settings);
               Strings.load();
               this.building = true;
               this.scrollX = 176;
               this.buildTeamMenu();
               // Each rebuilt menu starts at offset 0, so it is pushed out by 176 here, matching
               // what enter does. currentMenu is still the difficulty menu, so scrollOut slides it
               // off and then shows optionsMenu.
               if (teamMenu.offsetX >= 0) {
                  shiftMenu(this.scrollX, teamMenu);
               }

               buildMainMenu();
               if (mainMenu.offsetX >= 0) {
                  shiftMenu(this.scrollX, mainMenu);
               }

               this.buildSettingsMenu();
               if (this.settingsMenu.offsetX >= 0) {
                  shiftMenu(this.scrollX, this.settingsMenu);
               }

               this.buildOptionsMenu();
               if (optionsMenu.offsetX >= 0) {
                  shiftMenu(this.scrollX, optionsMenu);
               }

               if (slideX >= 0) {
                  this.adjustScroll(this.scrollX);
               }

               this.building = false;
               transitioning = true;
               nextMenu = optionsMenu;
               return;
            }

            if (menuId == this.settingsMenu.id) {
               if (itemId == this.languageRowId) {
                  this.changeLanguage(1);
               } else if (itemId == this.levelRowId) {
                  this.changeLevel(1);
               } else if (itemId == this.soundRowId) {
                  this.toggleSound();
               } else if (itemId == this.resetRowId) {
                  // After the strings are reloaded, the stored language is set to 1 when
                  // languageId is 2 and to 0 otherwise. The team, high scores, main and settings
                  // menus are then rebuilt.
                  Strings.load();
                  if (Strings.languageId == 2) {
                     x.language = 1;
                  } else {
                     x.language = 0;
                  }

                  RecordStore2.update("sett", settings);
                  this.building = true;
                  this.scrollX = 176;
                  this.buildTeamMenu();
                  if (teamMenu.offsetX >= 0) {
                     shiftMenu(this.scrollX, teamMenu);
                  }

                  this.buildHighScoresMenu();
                  if (highScoresMenu.offsetX >= 0) {
                     shiftMenu(this.scrollX, highScoresMenu);
                  }

                  buildMainMenu();
                  if (mainMenu.offsetX >= 0) {
                     shiftMenu(this.scrollX, mainMenu);
                  }

                  this.buildSettingsMenu();
                  // The old selection is cleared before item 4, the reset row, is marked selected.
                  // This leaves one selected item and puts the cursor back on reset.
                  if (this.settingsMenu.selectedIndex >= 0) {
                     this.settingsMenu.items[this.settingsMenu.selectedIndex].selected =
                        0;
                  }

                  GameGlobals.skipMenuInit = true;
                  GameGlobals.fullscreen = true;
                  GameGlobals.quitRequested = true;
                  this.settingsMenu.items[4].selected = 1;
                  this.settingsMenu.selectedIndex = 4;
                  this.building = false;
                  // This path switches currentMenu at once, without a slide. scrollX is set to 0
                  // so that no slide step remains.
                  this.scrollX = 0;
                  nextMenu = this.settingsMenu;
                  currentMenu = nextMenu;
               } else {
                  if (itemId == this.highScoresRowId) {
                     this.scrollX = 176;
                     // The high scores menu is brought back to its resting place if it was pushed
                     // out, and the settings menu is pushed out. The switch then happens
                     // immediately, without scrollOut.
                     if (highScoresMenu.offsetX < 0) {
                        shiftMenu(-this.scrollX, highScoresMenu);
                     }

                     if (this.settingsMenu.offsetX >= 0) {
                        shiftMenu(this.scrollX, this.settingsMenu);
                     }

                     this.scrollX = 0;
                     nextMenu = highScoresMenu;
                     currentMenu = nextMenu;
                  }
               }
            }
         }
      }
   }

   /**
    * GameGlobals.difficulty wraps within 1 to maxLanguage: 3 + 1 becomes 1, and 1 - 1 becomes 3.
    * The shown character comes from GoolMidlet.alphabet at index difficulty+4, so indexes 5 to 7.
    * The row is updated through currentMenu, so this runs only while the settings menu is current.
    * The value is then stored and scaleE is recomputed.
    */
   private void changeLanguage(int step) {
      GameGlobals.difficulty += step;
      if (GameGlobals.difficulty < 1) {
         GameGlobals.difficulty = this.maxLanguage;
      } else if (GameGlobals.difficulty > this.maxLanguage) {
         GameGlobals.difficulty = 1;
      }

      this.languageBuffer.setCharAt(0, GoolMidlet.alphabet[GameGlobals.difficulty + 4]);
      currentMenu.itemAt(this.languageRowId).text =
         (new StringBuffer()).append(Strings.languageLabel).append(" ").append(this.languageBuffer);
      x.difficulty = (byte)GameGlobals.difficulty;
      RecordStore2.update("sett", settings);
      GameGlobals.scaleE = 64 + GameGlobals.difficulty * 64;
   }

   /**
    * playerCount wraps within minLevel and maxLevel: 5 + 1 becomes 1, and 1 - 1 becomes 5. The
    * value is stored before the level row text is rebuilt with levelSuffix.
    */
   private void changeLevel(int step) {
      GameGlobals.playerCount += step;
      if (GameGlobals.playerCount < this.minLevel) {
         GameGlobals.playerCount = this.maxLevel;
      } else if (GameGlobals.playerCount > this.maxLevel) {
         GameGlobals.playerCount = this.minLevel;
      }

      x.playerCount = (byte)GameGlobals.playerCount;
      RecordStore2.update("sett", settings);
      String levelText = (new StringBuffer())
         .append("")
         .append(GameGlobals.playerCount)
         .append(Strings.levelSuffix)
         .toString();
      currentMenu.itemAt(this.levelRowId).text =
         (new StringBuffer()).append(Strings.levelLabel).append(" ").append(levelText);
   }

   /**
    * Unlike changeLanguage, this writes to settingsMenu directly. The sound row therefore stays
    * correct even when the toggle comes from the options menu. Turning sound on starts
    * GameGlobals.menuMusicId, turning it off stops the player, and both cases update the stored
    * record.
    */
   private void toggleSound() {
      GameGlobals.soundOn = !GameGlobals.soundOn;
      if (GameGlobals.soundOn) {
         this.settingsMenu.itemAt(this.soundRowId).text =
            (new StringBuffer()).append(Strings.soundLabel).append(" ").append(Strings.soundOnText);
         x.soundOn = 1;
         MusicPlayer.play(GameGlobals.menuMusicId);
         RecordStore2.update("sett", settings);
      } else {
         this.settingsMenu.itemAt(this.soundRowId).text =
            (new StringBuffer()).append(Strings.soundLabel).append(" ").append(Strings.soundOffText);
         x.soundOn = 0;
         MusicPlayer.stop();
         RecordStore2.update("sett", settings);
      }
   }

   /**
    * Each call passes the canvas key states to whichever menu is current, for cursor movement.
    */
   public final void handleInput() {
      currentMenu.handleKeys(canvas.getKeyStates());
   }

   /**
    * The first call only stamps slideStart. After more than slideInterval has passed since that
    * stamp, every frame moves the menu by scrollStep, because slideStart is not reset between
    * steps. With a step of 16, the 176-pixel slide takes 11 steps. The slide stops once scrollX is
    * 0 or less.
    */
   private void scrollIn() {
      if (slideStart == 0L) {
         slideStart = now;
      } else if (now - slideStart > (long)slideInterval) {
         if (this.scrollX > 0) {
            this.scrollX -= GameGlobals.scrollStep;
            shiftMenu(-GameGlobals.scrollStep, currentMenu);
            this.adjustScroll(-GameGlobals.scrollStep);
         } else {
            sliding = false;
            slideStart = 0L;
         }
      }
   }

   /**
    * Mirrors scrollIn, moving outward until scrollX reaches 176. The slide then ends: a pending
    * screen is navigated to, or else nextMenu becomes current and sliding restarts to bring it in.
    * If both are null, the screen just stops.
    */
   private void scrollOut() {
      if (slideStart == 0L) {
         slideStart = now;
      } else if (now - slideStart > (long)slideInterval) {
         if (this.scrollX < 176) {
            this.scrollX += GameGlobals.scrollStep;
            shiftMenu(GameGlobals.scrollStep, currentMenu);
            this.adjustScroll(GameGlobals.scrollStep);
         } else {
            transitioning = false;
            slideStart = 0L;
            if (this.pendingScreen != null) {
               canvas.navigate(this.pendingScreen, this.pendingArgument);
            } else {
               if (nextMenu != null) {
                  currentMenu = nextMenu;
                  sliding = true;
               }
            }
         }
      }
   }

   /**
    * Only the pending targets are cleared. The built menus and currentMenu stay, so a later enter
    * skips rebuilding.
    */
   public final void release() {
      this.pendingScreen = null;
      nextMenu = null;
      System.gc();
   }

   // The last two items are the soft-key buttons, which move the opposite way.
   private static void shiftMenu(int delta, MenuLayout menu) {
      // Every item except the two buttons moves left by delta, and homeX moves with x so its
      // resting position follows.
      for(int index = 0; index < menu.items.length - 2; ++index) {
         menu.items[index].x -= delta;
         menu.items[index].homeX -= delta;
      }

      // offsetX records the total shift: 0 when in place and -176 after a full push. enter and
      // handleItem test it to avoid shifting twice.
      menu.offsetX -= delta;
      // The buttons move the opposite way through arrowX and arrowBaseX; x and homeX are left
      // unchanged.
      menu.items[menu.items.length - 2].arrowX += delta;
      menu.items[menu.items.length - 1].arrowX += delta;
      menu.items[menu.items.length - 2].arrowBaseX += delta;
      menu.items[menu.items.length - 1].arrowBaseX += delta;
   }

   private void adjustScroll(int delta) {
      // slideX comes from the base screen and moves by -delta, the same direction as the menu
      // items.
      slideX -= delta;
   }
}
