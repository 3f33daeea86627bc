package menu;

import containers.Localizaton;

import framework.MainGameCanvas;
import framework.graphics.TextRenderer;
import framework.menu.IMenuFormListener;
import framework.menu.MenuControl;
import framework.menu.MenuForm;

import javax.microedition.lcdui.Graphics;

import root.GoolGlobals;

/**
 * About screen that slides in, shows a scrolling about text with a back button, and slides out to
 * the "Menu" state when the right soft key is pressed.
 */
public class AboutState extends GoolMenu implements IMenuFormListener {
	//menu contains the menu that will be drawn
	MenuForm menu;
	//qmenu contains the main menu
	//nextmenu contains the next menu to be loaded, if any
	public static MenuForm qMenu, nextMenu;
	// menuOffset, the offset
	private int menuOffset;
	// nextState, the nextState if it exists otherwise null
	private String nextState;
	// aboutTextID, exit2ID, music2ID id of the controls in menu
	private int aboutTextID, music2ID, exit2ID;
	// sensitivityBuff, string buffer containing sensitivity range
	private StringBuffer sensitivityBuff = new StringBuffer("1");
	// maxSensitivity, maxTime, minTime the minimum and maximum sensitivity to bet. The min time of animation delay and it's max
	private int maxSensitivity = 5, minTime = 1, maxTime=5;

	public AboutState( String stateName, MainGameCanvas mainGameCanvas ) {
		super( stateName, mainGameCanvas );
	}


	/**
	 * The form is updated before the base class. Entering takes precedence, so an exit request
	 * waits until the slide-in ends.
	 */
	public void update( int deltaTime ) {
		menu.update(deltaTime);
		super.update(deltaTime);
		if(enter) {
			enter(deltaTime);
		}
		else if(out)
			out(deltaTime);
	}

	public void keyPressed( int keyCode ) {
		// Only this key starts the slide-out; other input reaches the form through
		// handleInput.
		if (keyCode == MainGameCanvas.SOFTKEY_RIGHT) {
			out = true;
		}
	}

	public void render( Graphics g ) {
		super.render(g);
		menu.drawMenu(g);
	}

	private void createAboutMenu() {
		int fontSize = TextRenderer.getInstance().getStringHeight(1);
		// column and row layout of the form
		int[] cols = { GoolGlobals.MAINMENU_MARGIN,
			GoolGlobals.menuBackground.getWidth() - GoolGlobals.MAINMENU_MARGIN,-1
		};
		int[] rows = { 
			GoolGlobals.MAINMENU_BG_Y, (GoolGlobals.menuBackground.getHeight()/2- (2 * fontSize) - 15 ), 
			(2 * fontSize), (2 * fontSize), (GoolGlobals.menuBackground.getHeight()/2- (2 * fontSize)), -1
		};
		// The first argument matches the four controls created below. Their order matters, because
		// changeMenuOffset moves the last two vertically.
		menu = MenuForm.createMenuForm(4, rows, cols, 240, 320, MenuForm.PIXEL_SPACING, MenuForm.KEYS_UPDOWN);

		//add the listener for receiving input
		menu.listener = this;

		aboutTextID = menu.createScrollBox(240 - 6 * fontSize, TextRenderer.getInstance().getStringHeight(10), -1, 2, 1, 10, 10, Localizaton.ABOUT_INFO2, 0);
		menu.setRendererFonts(aboutTextID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
		exit2ID = menu.createControl(MenuControl.BUTTON, 1, 3, 1, null, Localizaton.EMPTY);
		int tempID = menu.createControl(MenuControl.BUTTON, -1, 5, 0, null, Localizaton.EMPTY);
		menu.setRendererFonts(tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
		tempID = menu.createControl(MenuControl.LABEL, GoolGlobals.button.frameWidth , GoolGlobals.button.frameHeight , -1, 5, 2, 36 , 18, GoolGlobals.button, Localizaton.BACK, 0, 0);
		menu.setRendererFonts(tempID, "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED");
		// qMenu is static and is what initialize checks, so it must point at the form just built.
		qMenu = menu;
	}

	public boolean initialize( Object param ) {
		super.initialize(param);
		// The form is rebuilt after a language switch so the localized texts are read again; the
		// flag is then cleared.
		if (menu == null || GoolGlobals.switchLangAbout) {
			createAboutMenu();
			GoolGlobals.switchLangAbout = false;
		}
		// Start one background width away; enter() steps this back to zero.
		menuOffset = GoolGlobals.background.getWidth();		// Initialize Moving-offsets for menu's and menu-background
		// Skipped when absoluteX is negative, so a form already pushed offscreen is not shifted a
		// second time.
		if(qMenu.absoluteX >= 0) {
			changeMenuOffset(menuOffset,qMenu);
		}
		if(bgOffset >= 0) changeBgOffset(menuOffset);
		enter = true;		// Menu is opening
		nextState = null;	// No following state yet
		nextMenu = null;	// No following menu yet

		return true;
	}

	public void notifyKeypressed( int formID, int controlID ) {
	}

	public void changeMusic() {
		GoolGlobals.playMusic = !GoolGlobals.playMusic;
		if (GoolGlobals.playMusic) {
			menu.getControlByID(music2ID).text = new StringBuffer().append(Localizaton.OPTIONS_MUSIC).append(" ").append(Localizaton.ON);
		} else {
			menu.getControlByID(music2ID).text = new StringBuffer().append(Localizaton.OPTIONS_MUSIC).append(" ").append(Localizaton.OFF);
		}
	}

	public void handleInput() {
		menu.handleInput(mainGameCanvas.getKeyStates());
	}
	/**
	 * Moves the menu into the screen, after entering continues in the update-loop
	 */
	public void enter( int deltaTime ) {
		// A moveStart of 0 means timing has not started; the first call only records the time.
		if (moveStart == 0)
			moveStart = currentTime;
		else if (currentTime - moveStart > moveSpeed) {
			// Stops once menuOffset is zero or less. With a width of 240 and a step of 50 it goes
			// 190, 140, 90, 40, -10 and ends at -10.
			if (menuOffset > 0) {
				menuOffset -= GoolGlobals.MENU_OFFSET;
				changeMenuOffset(-GoolGlobals.MENU_OFFSET,menu);
				changeBgOffset(-GoolGlobals.MENU_OFFSET);
			} else {
				enter = false;
				moveStart = 0;
			}
		}
	}
	/**
	 * Moves the menu out of the screen, after exiting continues on the given nextState or nextMenu
	 */
	public void out( int deltaTime ) {
		if (moveStart == 0)
			moveStart = currentTime;
		else if (currentTime - moveStart > moveSpeed) {
			if (menuOffset < GoolGlobals.background.getWidth()) {
				menuOffset += GoolGlobals.MENU_OFFSET;
				changeMenuOffset(GoolGlobals.MENU_OFFSET,menu);
				changeBgOffset(GoolGlobals.MENU_OFFSET);
			} else {
				out = false;
				moveStart = 0;
				// "Menu" is always requested first; a set nextState is requested right after it.
				mainGameCanvas.requestAppStateChange("Menu");
				if (nextState != null)
					mainGameCanvas.requestAppStateChange(nextState);
				else if (nextMenu != null) {
					menu = nextMenu;
					enter = true;
				}
			}
		}
	}

	public void deinitialize() {
		nextState = null;
		nextMenu = null;
	}

	/**
	 * Moves the menu by the given offset, by shifting its children's positions
	 * @param offset the distance to move
	 * @param targetMenu the menu to be moved
	 */
	public void changeMenuOffset( int offset, MenuForm targetMenu ) {
		// All controls except the last two move horizontally
		for(int i = 0;i<targetMenu.controls.length-2;i++) {
			// With fewer than two controls, the indexes used for the last two go negative.
			targetMenu.controls[i].textPozX -= offset;
			targetMenu.controls[i].pozX -= offset;
		}
		targetMenu.absoluteX -= offset;
		// The last two controls move vertically
		targetMenu.controls[targetMenu.controls.length-2].textPozY += offset;
		targetMenu.controls[targetMenu.controls.length-1].textPozY += offset;
		targetMenu.controls[targetMenu.controls.length-2].pozY += offset;
		targetMenu.controls[targetMenu.controls.length-1].pozY += offset;
	}
	/**
	 * Moves the menu-background, by subtracting param offset from bgOffset
	 * @param offset determines the difference in offset
	 */
	public void changeBgOffset(int offset) {
		// A positive offset lowers bgOffset, the same direction the form's absoluteX moves.
		bgOffset -= offset;
	}
}
