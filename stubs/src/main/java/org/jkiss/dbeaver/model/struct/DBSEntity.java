// Stand-in for the host platform's DBSEntity: only the members this project uses.
package org.jkiss.dbeaver.model.struct;

/**
 * A table or a view.
 */
public interface DBSEntity extends DBSObject {
}
