package app;

/**
 * The reading text sizes in sp: small, medium, large.
 */
public class FontSizes {
	/**
	 * Indexed by the chosen size: 0 small, 1 medium, 2 large. The order must stay.
	 */
	public static final int[] SIZES = {14, 16, 18};
}
