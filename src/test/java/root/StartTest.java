package root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import framework.graphics.TextRenderer;

import menu.MainMenu;
import menu.Menus;

import org.junit.Test;

/** The host starts GoolMidlet, the fonts load, Splash shows, then the menu. */
public class StartTest {

	@Test
	public void startsThroughSplashToMenu() throws Exception {
		Emulator.start();
		assertEquals("Splash", Emulator.state());
		for (String font : new String[] {"FONT_NORMAL", "FONT_HIGHLIGHTED", "FONT_HIGHLIGHTED_2", "FONT_INACTIVE"}) {
			assertNotNull(font, TextRenderer.getFont(font));
		}
		Emulator.waitFor("Menu");
		Menus.showing(() -> MainMenu.langMenu);
		// the first-run language question is drawn in the fonts: white and yellow blocks
		assertTrue(Emulator.count(0xFFFFFF) > 0);
		assertTrue(Emulator.count(0xFFFF00) > 0);
	}
}
