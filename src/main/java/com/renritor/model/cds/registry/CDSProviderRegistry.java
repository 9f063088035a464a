package com.renritor.model.cds.registry;

import com.renritor.model.cds.CDSCalciteProvider;

import java.util.List;

/**
 * The federated-database engines this product has. A federated database's driver names its
 * engine in its "cds-provider" parameter.
 */
public class CDSProviderRegistry {

    private static final CDSProviderRegistry instance = new CDSProviderRegistry();

    private final List<CDSProviderDescriptor> providers = List.of(
        new CDSProviderDescriptor(CDSCalciteProvider.PROVIDER_ID, "Apache Calcite", CDSCalciteProvider::new));

    public static CDSProviderRegistry getInstance() {
        return instance;
    }

    /** The engine with this id, or null. */
    public CDSProviderDescriptor getProvider(String id) {
        return providers.stream().filter(provider -> provider.getId().equals(id)).findFirst().orElse(null);
    }
}
