/*
 * Extends StateListener with progress, toggle and two PrintStream output hooks.
 */
package app.download;

import java.io.PrintStream;

public interface DebugStateListener extends StateListener {
    void onProgress(int percent);

    void dumpTo(PrintStream out);

    void onToggle(boolean enabled);

    void printStateTo(PrintStream out);
}
