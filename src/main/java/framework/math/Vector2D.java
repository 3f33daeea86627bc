package framework.math;

/*
 * Fixedpoint vector2d helper class
 */
public final class Vector2D {
	public int fp_x, fp_y;

	public Vector2D(int x, int y) {
		this.fp_x = x;
		this.fp_y = y;
	}

	public final int getLength() {
		// The length is exact but costly. Squaring before the shift can overflow int for large
		// components.
		return MathUtils.sqrt(((fp_x * fp_x) >> FP.SHIFT) + ((fp_y * fp_y) >> FP.SHIFT));
	}

	/**
	 * A cheap magnitude estimate from the larger and smaller absolute components, weighted by
	 * alpha and beta. Normalize and the ball speed depend on it.
	 */
	public final int getLengthApprox2() {
		int absX = (fp_x < 0) ? -fp_x : fp_x;
		int absY = (fp_y < 0) ? -fp_y : fp_y;

		if (absX < absY)
			return ((MathUtils.alpha * absX) >> FP.SHIFT) + ((MathUtils.beta * absY) >> FP.SHIFT);
		else
			return ((MathUtils.beta * absX) >> FP.SHIFT) + ((MathUtils.alpha * absY) >> FP.SHIFT);
	}

	/**
	 * A zero vector stays zero instead of dividing by zero.
	 */
	public final void normalizeApprox2() {
		int length = getLengthApprox2();
		if (length != 0) {
			fp_x = (fp_x << FP.SHIFT) / length;
			fp_y = (fp_y << FP.SHIFT) / length;
		} else {
			fp_x = 0;
			fp_y = 0;
		}
	}

	public final void add(Vector2D vector) {
		fp_x += vector.fp_x;
		fp_y += vector.fp_y;
	}

	public final void mul(int number) {
		fp_x = (fp_x * number) >> FP.SHIFT;
		fp_y = (fp_y * number) >> FP.SHIFT;
	}

	public final int dotProduct(Vector2D vector) {
		return ((fp_x * vector.fp_x) >> FP.SHIFT) + ((fp_y * vector.fp_y) >> FP.SHIFT);
	}
}
