package com.renritor.model.auth;

import org.jkiss.dbeaver.model.DBInternalDatabaseInformationProvider;

/**
 * Security controller calls used by internal processes.
 */
public interface SMInternalProcessController extends DBInternalDatabaseInformationProvider {
}
