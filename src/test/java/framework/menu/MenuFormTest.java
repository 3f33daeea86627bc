/*
 * Builds MenuForm layouts with the static factory and checks the pixel positions it gives controls
 * and their text, a scroll box's line, how focus moves on keys and which rows a scrolling form
 * draws; the 10-pixel font height enters several expected values.
 */
package framework.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import framework.graphics.TextRenderer;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.BeforeClass;
import org.junit.Test;

import root.Emulator;

/** Where a form puts its cells, controls and text, and which rows a scrolling form shows. */
public class MenuFormTest {

	static final int TOP_LEFT = MenuForm.TOP | MenuForm.LEFT;

	/**
	 * The fonts (8 by 10 pixels) come from the pool the MIDlet loads; its game loop is then stopped,
	 * so that nothing else uses the renderer.
	 */
	@BeforeClass
	public static void fonts() throws Exception {
		Emulator.start();
		Emulator.waitFor("Menu");
		Emulator.canvas().endMainLoop();
	}

	static MenuForm form(int controls, int[] rows, int[] columns) {
		return MenuForm.createMenuForm(controls, rows, columns, 200, 200, MenuForm.PIXEL_SPACING, MenuForm.KEYS_UPDOWN);
	}

	@Test
	public void fixedCellsSmallerThanTheFormLeaveTheRestToTheLastCell() {
		// The zero-sized control centred in the 20 wide, 10 high cell 0,0 sits at 10,5; the one
		// top-left in cell 1,1 starts where the first column and row end, at 20,10.
		MenuForm form = form(2, new int[] {10, 10}, new int[] {20, 20});
		MenuControl first = form.controls[form.createControl(MenuControl.IMAGE, 0, 0, -1, 0, 0, MenuForm.MIDDLE | MenuForm.CENTER, 0, null, null, 0, 0)];
		MenuControl last = form.controls[form.createControl(MenuControl.IMAGE, 0, 0, -1, 1, 1, TOP_LEFT, 0, null, null, 0, 0)];
		assertEquals(10, first.relativeX);
		assertEquals(5, first.relativeY);
		assertEquals(20, last.relativeX);
		assertEquals(10, last.relativeY);
	}

	@Test
	public void boxesPadTheirTextNotTheirCell() {
		// With padding 4 the control stays at x 0 while the text of both box kinds starts 4 pixels
		// in on each axis.
		MenuForm form = form(2, new int[] {-1}, new int[] {-1});
		MenuControl text = form.controls[form.createTextBox(100, 40, -1, 0, 0, TOP_LEFT, TOP_LEFT, new StringBuffer("ab"), 4)];
		MenuControl scroll = form.controls[form.createScrollBox(100, 40, -1, 0, 0, TOP_LEFT, TOP_LEFT, new StringBuffer("ab"), 4)];
		for (MenuControl box : new MenuControl[] {text, scroll}) {
			assertEquals(0, box.pozX);
			assertEquals(4, box.textPozX);
			assertEquals(4, box.textPozY);
		}
	}

	@Test
	public void bottomTextOfAVerticallyCentredControlEndsAtItsBottomLessPadding() {
		// one row, 100 high: the control's middle is at y 50, its bottom at 70
		MenuForm form = form(2, new int[] {100, -1}, new int[] {-1});
		int bottomText = MenuForm.BOTTOM | MenuForm.LEFT;
		MenuControl button = form.controls[form.createControl(MenuControl.BUTTON, 100, 40, -1, 0, 0, MenuForm.MIDDLE | MenuForm.LEFT, bottomText, null, new StringBuffer("ab"), 2, 0)];
		MenuControl box = form.controls[form.createTextBox(100, 40, -1, 0, 0, MenuForm.MIDDLE | MenuForm.LEFT, bottomText, new StringBuffer("ab"), 2)];
		// Bottom-aligned text starts one font height and the padding above the bottom: 70 - 10 - 2
		// = 58, for a button and a text box alike.
		assertEquals(70 - 10 - 2, button.textPozY);
		assertEquals(70 - 10 - 2, box.textPozY);
	}

	@Test
	public void aScrollBoxWithFewerLinesThanItShowsStaysOnItsFirstLine() {
		MenuForm form = form(1, new int[] {-1}, new int[] {-1});
		MenuControl box = form.controls[form.createScrollBox(100, 100, -1, 0, 0, TOP_LEFT, TOP_LEFT, new StringBuffer("one\ntwo"), 0)];
		assertEquals(10, box.visibleLines);
		for (int frame = 0; frame < 2; frame++) {
			box.draw(Image.createImage(200, 200).getGraphics(), TextRenderer.getInstance());
			assertEquals(0, box.currentLine);
		}
	}

	@Test
	public void upFromTheOnlyFocusableControlKeepsItFocused() {
		MenuForm form = form(2, new int[] {-1}, new int[] {-1});
		form.createControl(MenuControl.LABEL, -1, 0, 0, null, new StringBuffer("a"));
		form.createControl(MenuControl.BUTTON, 0, 0, 0, null, new StringBuffer("b"));
		// The button, id 1, is the only focusable control, so UP has nowhere to go and must leave
		// it focused.
		form.handleInput(GameCanvas.UP_PRESSED);
		assertEquals(1, form.focusedID);
		assertEquals(MenuForm.STATE_CONTROL_FOCUS, form.controls[1].state);
	}

	@Test
	public void aScrollingFormShowsItsLastRowWhenItIsFocused() throws Exception {
		// three rows in a window of two, and the two controls drawn outside the window
		MenuForm form = MenuForm.createMenuForm(5, new int[] {-1}, new int[] {-1}, 200, 200, MenuForm.PIXEL_SPACING, MenuForm.KEYS_UPDOWN, 2);
		for (int row = 0; row < 3; row++) {
			form.createControl(MenuControl.BUTTON, row, 0, 0, null, new StringBuffer("row"));
		}
		form.createControl(MenuControl.LABEL, -1, 0, 0, null, new StringBuffer("a"));
		form.createControl(MenuControl.LABEL, -1, 0, 0, null, new StringBuffer("b"));
		// With no key delay each handleInput call in the loop moves the focus, as the focusedID
		// check needs.
		form.keyDelay = 0;
		Field first = MenuForm.class.getDeclaredField("firstVisibleRow");
		first.setAccessible(true);
		for (int row = 1; row < 3; row++) {
			form.handleInput(GameCanvas.DOWN_PRESSED);
			form.drawMenu(Image.createImage(200, 200).getGraphics());
			int shown = first.getInt(form);
			assertEquals(row, form.focusedID);
			// For row 2 the window must have moved down to start at 1 or 2.
			assertTrue("row " + row + " in the window from " + shown, shown <= row && row < shown + 2);
		}
	}
}
