/*
 * Passes window attach and detach events from a ViewTreeObserver to the matching WindowController
 * handlers.
 */
package app.download;

import android.view.ViewTreeObserver;

class WindowAttachListener implements ViewTreeObserver.OnWindowAttachListener {
    final WindowController owner;

    WindowAttachListener(WindowController owner) {
        this.owner = owner;
    }

    public void onWindowAttached() {
        owner.handleWindowAttached();
    }

    public void onWindowDetached() {
        owner.handleWindowDetached();
    }
}
