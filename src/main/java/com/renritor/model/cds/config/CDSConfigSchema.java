package com.renritor.model.cds.config;

import java.util.Collection;

/**
 * A schema of a database as the federated database shows it: under its target name, unless
 * disabled, with all its tables (no list) or those the list names.
 */
public class CDSConfigSchema {

    private final String sourceName;
    private String targetName;
    private boolean disabled;
    private Collection<String> tables;

    /** A null source name stands for a database that holds its tables directly. */
    public CDSConfigSchema(String sourceName, String targetName) {
        this.sourceName = sourceName;
        this.targetName = targetName;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /** The enabled tables, kept as given (callers change the list in place); null enables all. */
    public Collection<String> getTables() {
        return tables;
    }

    public void setTables(Collection<String> tables) {
        this.tables = tables;
    }

    public boolean isTableEnabled(String tableName) {
        return tables == null || tables.contains(tableName);
    }

    @Override
    public String toString() {
        return sourceName == null || sourceName.equals(targetName) ? targetName : targetName + " (" + sourceName + ")";
    }
}
