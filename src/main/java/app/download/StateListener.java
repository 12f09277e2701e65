/*
 * Event listener with seven callbacks, each receiving a StateEvent, for open, close, pause,
 * resume, error, update and select.
 */
package app.download;

import java.util.EventListener;

public interface StateListener extends EventListener {
    void onOpen(StateEvent event);

    void onClose(StateEvent event);

    void onPause(StateEvent event);

    void onResume(StateEvent event);

    void onError(StateEvent event);

    void onUpdate(StateEvent event);

    void onSelect(StateEvent event);
}
