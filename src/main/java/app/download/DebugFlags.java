/*
 * Holds one compile-time boolean switch, fixed at false here.
 */
package app.download;

public final class DebugFlags {
    public static final boolean DEBUG = false;
}
