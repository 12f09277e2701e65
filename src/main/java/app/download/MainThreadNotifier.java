/*
 * Keeps two listener registries, one for string callbacks and one for no-argument callbacks, and
 * registers every listener against the main Looper. Only the string registry is resumed, paused
 * and dispatched to. Each dispatch is followed at once by a flush. The no-argument registry only
 * gains and loses listeners here.
 */
package app.download;

import android.os.Looper;

public abstract class MainThreadNotifier {
    private final ListenerRegistry<StringCallback, String> stringListeners = new StringListenerRegistry(this);
    private final ListenerRegistry<VoidCallback, String> voidListeners = new VoidListenerRegistry(this);

    public void resume() {
        this.stringListeners.resume();
    }

    public void pause() {
        this.stringListeners.pause();
    }

    public void clearAll() {
        // Sends "*" through the same dispatch-then-flush path that dispatchEvent uses.
        this.stringListeners.dispatch("*");
        this.stringListeners.flush();
    }

    public void addStringListener(StringCallback callback) {
        // The main Looper is passed whatever thread adds the listener.
        this.stringListeners.addListener(callback, Looper.getMainLooper());
    }

    public void addVoidListener(VoidCallback callback) {
        this.voidListeners.addListener(callback, Looper.getMainLooper());
    }

    public void dispatchEvent(String event) {
        this.stringListeners.dispatch(event);
        this.stringListeners.flush();
    }

    public void removeStringListener(StringCallback callback) {
        this.stringListeners.removeListener(callback);
    }

    public void removeVoidListener(VoidCallback callback) {
        this.voidListeners.removeListener(callback);
    }

    public interface StringCallback {
        void onValue(String value);
    }

    public interface VoidCallback {
        void onEvent();
    }
}
