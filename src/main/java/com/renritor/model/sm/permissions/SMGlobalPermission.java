package com.renritor.model.sm.permissions;

/**
 * A global permission granted to a subject, such as "admin".
 */
public record SMGlobalPermission(String permissionId) {
}
