// Stand-in for the host platform's WSEvent: only the members this project uses.
package org.jkiss.dbeaver.model.websocket.event;

import java.util.Map;

/**
 * An event the server sends: its id (what happened), its topic, when, and its data.
 */
public class WSEvent {

    private final String id;
    private final String topicId;
    private final long timestamp;
    private final Map<String, Object> data;

    public WSEvent(String id, String topicId, long timestamp, Map<String, Object> data) {
        this.id = id;
        this.topicId = topicId;
        this.timestamp = timestamp;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public String getTopicId() {
        return topicId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
