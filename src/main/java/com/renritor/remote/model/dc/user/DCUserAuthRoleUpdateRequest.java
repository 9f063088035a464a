/*
 * Immutable request holding one auth role value, set only by its public constructor.
 */
package com.renritor.remote.model.dc.user;

public class DCUserAuthRoleUpdateRequest {

    private final String authRole;

    public DCUserAuthRoleUpdateRequest(String authRole) {
        this.authRole = authRole;
    }

    public String getAuthRole() {
        return authRole;
    }
}
