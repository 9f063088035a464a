// Stand-in for a database the host would connect to: schemas and their tables, kept in memory,
// for the federated-database page's start and tests.
package stubs.data;

import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;

public record InMemoryDatabase(String name, List<Schema> schemas) implements DBPDataSource, DBSObjectContainer {

    public record Schema(String name, List<Table> tables) implements DBSObjectContainer {
        @Override
        public String getName() {
            return name;
        }

        @Override
        public List<Table> getChildren(DBRProgressMonitor monitor) {
            return tables;
        }
    }

    public record Table(String name) implements DBSEntity {
        @Override
        public String getName() {
            return name;
        }
    }

    /** A database of the given schemas, each with the given table names. */
    public static InMemoryDatabase of(String name, Map<String, List<String>> tablesBySchema) {
        return new InMemoryDatabase(name, tablesBySchema.entrySet().stream()
            .map(schema -> new Schema(schema.getKey(), schema.getValue().stream().map(Table::new).toList())).toList());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<? extends DBSObject> getChildren(DBRProgressMonitor monitor) {
        return schemas;
    }
}
