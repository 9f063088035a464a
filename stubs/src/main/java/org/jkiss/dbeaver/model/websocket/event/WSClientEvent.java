// Stand-in for the host platform's WSClientEvent: only the members this project uses.
package org.jkiss.dbeaver.model.websocket.event;

/**
 * An event the client sends to the server, such as subscribing to a topic.
 */
public class WSClientEvent {

    private final String id;
    private final String topicId;

    public WSClientEvent(String id, String topicId) {
        this.id = id;
        this.topicId = topicId;
    }

    public String getId() {
        return id;
    }

    public String getTopicId() {
        return topicId;
    }
}
