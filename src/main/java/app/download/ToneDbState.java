package app.download;

/**
 * Whether the tone table has been loaded (PlayerService plays no sound before).
 */
public class ToneDbState {
	/**
	 * Static, so it is false again whenever the process starts.
	 */
	public static boolean loaded = false;
}
