// Stand-in for the host platform's DBSSecretValue: only the members this project uses.
package org.jkiss.dbeaver.model.secret;

public class DBSSecretValue {

    private final String id;
    private final String value;

    public DBSSecretValue(String id, String value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
