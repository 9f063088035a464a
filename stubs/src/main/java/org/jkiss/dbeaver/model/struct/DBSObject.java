// Stand-in for the host platform's DBSObject: only the members this project uses.
package org.jkiss.dbeaver.model.struct;

/**
 * An object of a database: a catalog, a schema, a table.
 */
public interface DBSObject {

    String getName();
}
