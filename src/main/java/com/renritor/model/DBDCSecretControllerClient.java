package com.renritor.model;

/**
 * Marks a secret controller that keeps its secrets on the domain controller.
 */
public interface DBDCSecretControllerClient {
}
