// Stand-in for the host platform's SMAuthProviderDescriptor: only the members this project uses.
package org.jkiss.dbeaver.model.security;

public class SMAuthProviderDescriptor {

    private final String id;
    private final String label;

    public SMAuthProviderDescriptor(String id, String label) {
        this.id = id;
        this.label = label;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
