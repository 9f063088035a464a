/*
 * Immutable wrapper for a single auth role string, set once through the public constructor with no
 * null check.
 */
package com.renritor.remote.client.dc.model.user;

public class DCUserAuthRoleUpdateRequest {

    private final String authRole;

    public DCUserAuthRoleUpdateRequest(String authRole) {
        this.authRole = authRole;
    }

    public String getAuthRole() {
        return authRole;
    }
}
