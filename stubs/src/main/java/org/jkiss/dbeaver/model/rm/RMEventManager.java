// Stand-in for the host platform's RMEventManager: only the members this project uses.
package org.jkiss.dbeaver.model.rm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands resource-manager events to the listeners the host registered.
 */
public class RMEventManager {

    /** Receives resource-manager events. */
    public interface RMEventListener {
        void handleRMEvent(RMEvent event);
    }

    private static final List<RMEventListener> listeners = new CopyOnWriteArrayList<>();

    public static void addEventListener(RMEventListener listener) {
        listeners.add(listener);
    }

    public static void removeEventListener(RMEventListener listener) {
        listeners.remove(listener);
    }

    public static void fireEvent(RMEvent event) {
        listeners.forEach(listener -> listener.handleRMEvent(event));
    }
}
