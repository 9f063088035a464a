// Stand-in for the host platform's RMResource: only the members this project uses.
package org.jkiss.dbeaver.model.rm;

import java.util.Map;

public class RMResource extends RMObject {

    private long length;
    private Map<String, String> properties;
    /** The server's record of changes to the resource. */
    private Object[] changes;

    public RMResource() {
    }

    public RMResource(String name) {
        super(name);
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    public Object[] getChanges() {
        return changes;
    }

    public void setChanges(Object[] changes) {
        this.changes = changes;
    }
}
