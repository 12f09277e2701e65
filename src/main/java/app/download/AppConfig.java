package app.download;

/**
 * Fixed sizes of the lesson views: scaleValues are the pixel sizes the small icons drawn in the
 * text (the grammar's open/close square) are made at.
 */
public class AppConfig {
	/**
	 * In ascending order.
	 */
	public static final int[] scaleValues = { 16, 24, 32, 48 };
}
