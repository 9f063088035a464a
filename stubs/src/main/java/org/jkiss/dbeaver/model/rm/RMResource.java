// Stand-in for the host platform's RMResource: only the members this project uses.
package org.jkiss.dbeaver.model.rm;

import java.util.Map;

public class RMResource extends RMObject {

    private long length;
    private Map<String, Object> properties;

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

    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }
}
