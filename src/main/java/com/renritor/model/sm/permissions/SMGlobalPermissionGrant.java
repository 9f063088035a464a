package com.renritor.model.sm.permissions;

/**
 * Records who granted a global permission to a subject.
 */
public record SMGlobalPermissionGrant(String subjectId, String permissionId, String grantorId) {
}
