package com.renritor.model.cds.config;

/**
 * The catalog of a database whose schemas a federated database takes.
 */
public class CDSConfigCatalog {

    private final String sourceName;

    public CDSConfigCatalog(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getSourceName() {
        return sourceName;
    }
}
