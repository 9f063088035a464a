// Stand-in for the host platform's DBInternalDatabaseInformationProvider: only the members this project uses.
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.DBException;

public interface DBInternalDatabaseInformationProvider {

    DBPConnectionInformation getInternalDatabaseInformation() throws DBException;
}
