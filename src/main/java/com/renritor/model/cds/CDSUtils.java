package com.renritor.model.cds;

import java.util.Collection;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;

/**
 * Reads the schemas and tables a federated database can take from a database.
 */
public class CDSUtils {

    /**
     * The schemas of the database, or of the named catalog in it. A database that holds its tables
     * directly has none.
     */
    public static Collection<DBSObjectContainer> getAvailableSchemas(
        DBRProgressMonitor monitor,
        DBPDataSource dataSource,
        String catalogName
    ) throws DBException {
        if (!(dataSource instanceof DBSObjectContainer parent)) {
            return List.of();
        }
        if (catalogName != null) {
            parent = parent.getChildren(monitor).stream()
                .filter(child -> child instanceof DBSObjectContainer && catalogName.equals(child.getName()))
                .map(DBSObjectContainer.class::cast).findFirst()
                .orElseThrow(() -> new DBException("Catalog " + catalogName + " not found in " + dataSource.getName()));
        }
        return parent.getChildren(monitor).stream()
            .filter(DBSObjectContainer.class::isInstance).map(DBSObjectContainer.class::cast).toList();
    }

    /** The tables and views of a schema. */
    public static Collection<DBSEntity> getAvailableEntities(DBRProgressMonitor monitor, DBSObjectContainer container) throws DBException {
        return container.getChildren(monitor).stream()
            .filter(DBSEntity.class::isInstance).map(DBSEntity.class::cast).toList();
    }
}
