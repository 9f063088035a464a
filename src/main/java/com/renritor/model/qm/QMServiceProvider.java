package com.renritor.model.qm;

/**
 * Supplies the query manager the workspace is connected to.
 */
public interface QMServiceProvider {

    QMService getActiveQueryManagerService();
}
