package unnamed;

/*
 * Fixedpoint vector2d helper class
 */
public final class Vec2 {
	public int x, y;

	public Vec2() {
		x = FixedPoint.ZERO;
		y = FixedPoint.ZERO;
	}

	public Vec2(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final int length() {
		// The length is exact but costly. Squaring before the shift can overflow int for large
		// components.
		return FixedMath.sqrt(((x * x) >> FixedPoint.SHIFT) + ((y * y) >> FixedPoint.SHIFT));
	}

	/**
	 * A cheap magnitude estimate from the larger and smaller absolute components, weighted by
	 * alpha and beta. Normalize and the ball speed depend on it.
	 */
	public final int approxLength() {
		int fd = (x < 0) ? -x : x;
		int sd = (y < 0) ? -y : y;

		if (fd < sd)
			return ((FixedMath.alpha * fd) >> FixedPoint.SHIFT) + ((FixedMath.beta * sd) >> FixedPoint.SHIFT);
		else
			return ((FixedMath.beta * fd) >> FixedPoint.SHIFT) + ((FixedMath.alpha * sd) >> FixedPoint.SHIFT);
	}

	/**
	 * A zero vector stays zero instead of dividing by zero.
	 */
	public final void normalize() {
		int length = approxLength();
		if (length != 0) {
			x = (x << FixedPoint.SHIFT) / length;
			y = (y << FixedPoint.SHIFT) / length;
		} else {
			x = 0;
			y = 0;
		}
	}

	public final void add(Vec2 vector) {
		x += vector.x;
		y += vector.y;
	}

	public final void scale(int number) {
		x = (x * number) >> FixedPoint.SHIFT;
		y = (y * number) >> FixedPoint.SHIFT;
	}

	public final int dot(Vec2 vector) {
		return ((x * vector.x) >> FixedPoint.SHIFT) + ((y * vector.y) >> FixedPoint.SHIFT);
	}

	public final String toString() {
		return "[" + FixedPoint.format(x) + ", " + FixedPoint.format(y) + "]";
	}
}
