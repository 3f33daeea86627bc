package framework.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Decimal text to fixed point, as the game's speed and force limits are given. */
public class FPTest {

	@Test
	public void fiveFractionalDigitsComeOutIn256ths() {
		assertEquals(2 * 256 + 183, FP.fromString("2.71828"));
		assertEquals(-255, FP.fromString("-0.99999"));
	}
}
