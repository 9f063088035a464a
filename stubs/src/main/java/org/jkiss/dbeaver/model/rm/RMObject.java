// Stand-in for the host platform's RMObject: only the members this project uses.
package org.jkiss.dbeaver.model.rm;

import org.jkiss.utils.ArrayUtils;

/**
 * A project or resource of the resource manager: its name, and for a folder its children.
 */
public abstract class RMObject {

    private String name;
    private boolean folder;
    private Long lastModified;
    private RMResource[] children;

    protected RMObject() {
    }

    protected RMObject(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFolder() {
        return folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public Long getLastModified() {
        return lastModified;
    }

    public void setLastModified(Long lastModified) {
        this.lastModified = lastModified;
    }

    public RMResource[] getChildren() {
        return children;
    }

    public void setChildren(RMResource[] children) {
        this.children = children;
    }

    public void addChild(RMResource child) {
        children = ArrayUtils.add(RMResource.class, children, child);
    }

    public void removeChild(RMResource child) {
        children = ArrayUtils.remove(RMResource.class, children, child);
    }

    /** Puts the resource in place of the child with this name. */
    public void updateChild(String childName, RMResource resource) {
        for (int i = 0; children != null && i < children.length; i++) {
            if (children[i].getName().equals(childName)) {
                children[i] = resource;
                return;
            }
        }
    }

    public RMResource getChild(String childName) {
        if (children != null) {
            for (RMResource child : children) {
                if (child.getName().equals(childName)) {
                    return child;
                }
            }
        }
        return null;
    }
}
