// Stand-in for the host platform's DBSObjectContainer: only the members this project uses.
package org.jkiss.dbeaver.model.struct;

import java.util.Collection;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * An object that holds others: a database holds catalogs or schemas, a schema holds tables.
 */
public interface DBSObjectContainer extends DBSObject {

    Collection<? extends DBSObject> getChildren(DBRProgressMonitor monitor) throws DBException;
}
