package com.renritor.model.deploy;

/**
 * A product offered on a cloud marketplace.
 */
public class MarketplaceProductDescriptor {
}
