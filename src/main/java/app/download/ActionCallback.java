/*
 * Declares a two-hook callback, one hook for when an action begins and one for when it ends.
 */
package app.download;

public interface ActionCallback {
    void onBegin();

    void onEnd();
}
