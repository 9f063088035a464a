// Stand-in for the host platform's DBPConnectionInformation: only the members this project uses.
package org.jkiss.dbeaver.model;

public class DBPConnectionInformation {

    private String databaseProductName;
    private String url;

    public DBPConnectionInformation(String databaseProductName, String url) {
        this.databaseProductName = databaseProductName;
        this.url = url;
    }

    public String getDatabaseProductName() {
        return databaseProductName;
    }

    public String getUrl() {
        return url;
    }
}
