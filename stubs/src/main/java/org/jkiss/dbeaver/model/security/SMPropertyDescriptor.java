// Stand-in for the host platform's SMPropertyDescriptor: only the members this project uses.
package org.jkiss.dbeaver.model.security;

public class SMPropertyDescriptor {

    private final String id;
    private final String displayName;

    public SMPropertyDescriptor(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
