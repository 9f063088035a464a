package com.renritor.remote.event.client;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.websocket.event.WSClientEvent;

/**
 * Event client receives server events and sends client events.
 */
public interface EventsClient {

    void connect() throws DBException;

    boolean isConnected();

    void closeConnection() throws DBException;

    void sendMessage(WSClientEvent message) throws DBException;

    /**
     * While true, implementations hold off new connection or poll attempts; closing is left to
     * closeConnection.
     */
    void setPauseConnection(boolean value);

}
