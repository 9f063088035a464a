// Stand-in for the host platform's WSEventController: only the members this project uses.
package org.jkiss.dbeaver.model.websocket.event;

/**
 * Takes the server events an event client receives; the host hands it to the client.
 */
public interface WSEventController {

    void addEvent(WSEvent event);
}
