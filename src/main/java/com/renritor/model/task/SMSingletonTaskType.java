package com.renritor.model.task;

/**
 * Server-side tasks of which only one may run at a time.
 */
public enum SMSingletonTaskType {
    USER_SYNCHRONIZATION,
    LICENSE_VALIDATION
}
