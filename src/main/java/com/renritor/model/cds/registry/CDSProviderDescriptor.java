/*
 * Describes one federated-database engine by id and display name, and builds its provider from the
 * factory supplier only when first asked. getInstance is synchronized, so concurrent first calls
 * run the factory once and later calls return the same cached provider.
 */
package com.renritor.model.cds.registry;

import com.renritor.model.cds.CDSProvider;

import java.util.function.Supplier;

/**
 * A registered federated-database engine; its provider is made on first use.
 */
public class CDSProviderDescriptor {

    private final String id;
    private final String displayName;
    private final Supplier<CDSProvider> factory;
    private CDSProvider instance;

    public CDSProviderDescriptor(String id, String displayName, Supplier<CDSProvider> factory) {
        this.id = id;
        this.displayName = displayName;
        this.factory = factory;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public synchronized CDSProvider getInstance() {
        // Null means not yet built; if the factory itself returns null, the next call runs it
        // again.
        if (instance == null) {
            instance = factory.get();
        }
        return instance;
    }
}
