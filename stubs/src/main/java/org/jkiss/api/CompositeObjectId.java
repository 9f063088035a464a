// Stand-in for the host platform's CompositeObjectId: only the members this project uses.
package org.jkiss.api;

import java.util.List;

/**
 * An id made of several parts, such as a driver's provider id and its own id.
 */
public record CompositeObjectId(List<String> parts) {

    public CompositeObjectId(String... parts) {
        this(List.of(parts));
    }

    @Override
    public String toString() {
        return String.join(":", parts);
    }
}
