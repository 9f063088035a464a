package com.renritor.model.deploy;

/**
 * Price of one metered product dimension.
 */
public class DBPProductDimensionPriceInfo {
}
