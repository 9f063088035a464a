/*
 * Both calls take an SMSingletonTaskType and answer with a boolean; creating a task also takes an
 * int timeoutBeforeExpired.
 */
package com.renritor.model.task;

import org.jkiss.dbeaver.DBException;

/**
 * Starts and ends singleton tasks.
 */
public interface SMSingletonTaskController {

    boolean createSingletonTask(SMSingletonTaskType taskType, int timeoutBeforeExpired) throws DBException;

    boolean endTask(SMSingletonTaskType taskType) throws DBException;
}
