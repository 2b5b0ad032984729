package welvatro.printer;

/**
 * Base of the printer parameters: inverse printing and the character size multipliers.
 */
public class Parameters {

	private boolean m_IsInverse = false;
	/**
	 * Both multipliers start at 1, normal size.
	 */
	private int m_HorizontalMultiplier = 1;
	private int m_VerticalMultiplier = 1;

	public boolean getIsInverse() {
		return m_IsInverse;
	}

	public void setIsInverse(boolean value) {
		this.m_IsInverse = value;
	}

	public int getHorizontalMultiplier() {
		return m_HorizontalMultiplier;
	}

	public int getVerticalMultiplier() {
		return m_VerticalMultiplier;
	}

	/**
	 * Both bounds are inclusive; a value outside them throws and keeps the current multiplier.
	 */
	protected void setHorizontalMultiplier(int value, int min, int max) {
		// The check comes first, so with a range of 1 to 8, a value of 9 throws and the old
		// multiplier stays.
		checkRange(value, min, max);
		this.m_HorizontalMultiplier = value;
	}

	protected void setVerticalMultiplier(int value, int min, int max) {
		checkRange(value, min, max);
		this.m_VerticalMultiplier = value;
	}

	/**
	 * The message names the range and the value, e.g. "range of 1 to 8, a value of 9 was given".
	 */
	private static void checkRange(int value, int min, int max) {
		if (value < min || value > max)
			throw new IllegalArgumentException(
					String.format("Parameter 'value' must be in the range of %d to %d, a value of %d was given.", min,
							max, value));
	}
}
