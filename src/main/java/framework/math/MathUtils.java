package framework.math;

/**
 * Fixed point helpers (8 fractional bits, see FP) for the vectors and the menu animation.
 */
public final class MathUtils {

	/**
	 * Weights of the approximate vector length: beta times the larger absolute component plus
	 * alpha times the smaller one, in FP (0.398 and 0.960).
	 */
	public static final int alpha = 102;
	public static final int beta = 246;

	/** sin(degrees) in FP for 0..180 degrees. */
	public static final int[] sin8 = new int[181];

	static {
		for (int i = 0; i < sin8.length; i++) {
			sin8[i] = (int)Math.floor(Math.sin(Math.toRadians(i)) * FP.PRECISION_POW + 0.5);
		}
	}

	/** Plain integer power, base to the exponent; an exponent of 0 or less gives 1. */
	public static int pow(int base, int exponent) {
		int result = 1;
		for (int i = 0; i < exponent; i++) {
			result *= base;
		}
		return result;
	}

	/** Square root of an FP value, in FP; 0 for values of 0 or less. */
	public static int sqrt(int fp_value) {
		if (fp_value <= 0) {
			return 0;
		}
		long value = ((long)fp_value) << FP.SHIFT;
		long result = 0;
		long bit = 1L << 62;
		while (bit > value) {
			bit >>= 2;
		}
		while (bit != 0) {
			if (value >= result + bit) {
				value -= result + bit;
				result = (result >> 1) + bit;
			} else {
				result >>= 1;
			}
			bit >>= 2;
		}
		return (int)result;
	}
}
