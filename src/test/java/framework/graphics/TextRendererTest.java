package framework.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import root.Emulator;

/** How text is broken into lines, and that a box draws its text whatever first line it asks for. */
public class TextRendererTest {

	static TextRenderer renderer;

	/** The fonts come from the pool the MIDlet loads; they are 8 by 10 pixels. */
	@BeforeClass
	public static void fonts() throws Exception {
		Emulator.start();
		renderer = TextRenderer.getInstance();
		renderer.setCurrentFont("FONT_NORMAL");
	}

	static int lines(String text, int charactersInLine) {
		return renderer.getWordBreakLinesCount(charactersInLine * 8, 100, new StringBuffer(text), false);
	}

	@Test
	public void linesBreakAtSpacesAndLineBreaksAndCutWordsLongerThanALine() {
		assertEquals(1, lines("hello world", 11));
		assertEquals(2, lines("hello world", 10));
		assertEquals(4, lines("the quick brown fox", 6));
		assertEquals(2, lines("abcdef", 4));
		assertEquals(3, lines("x\n\ny", 10));
		assertEquals(4, lines("move your footballers and kick the ball", 12));
	}

	@Test
	public void aNegativeFirstLineDrawsFromTheTop() {
		for (int first = -3; first <= 0; first++) {
			Image image = Image.createImage(240, 100);
			renderer.renderTextWordBreak(image.getGraphics(), 0, 0, 240, 100, first, new StringBuffer("ab\ncd"), false);
			int[] rgb = new int[8 * 20];
			image.getRGB(rgb, 0, 8, 0, 0, 8, 20);
			for (int pixel : rgb) {
				assertTrue("first line " + first, (pixel & 0xFFFFFF) == 0xFFFFFF);
			}
		}
	}
}
