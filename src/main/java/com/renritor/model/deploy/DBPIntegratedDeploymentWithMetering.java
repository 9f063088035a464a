package com.renritor.model.deploy;

import java.util.List;

import org.jkiss.dbeaver.DBException;

/**
 * An integrated deployment that bills by metered dimensions.
 */
public interface DBPIntegratedDeploymentWithMetering {

    List<DBPProductDimensionPriceInfo> getDimensionPriceInfo() throws DBException;
}
