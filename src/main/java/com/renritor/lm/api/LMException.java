/*
 * Checked exception for licence management failures, carrying a message and optionally the cause.
 */
package com.renritor.lm.api;

/**
 * Licence management error.
 */
public class LMException extends Exception {

    public LMException(String message) {
        super(message);
    }

    public LMException(String message, Throwable cause) {
        super(message, cause);
    }
}
