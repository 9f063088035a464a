/*
 * Carries a list of permission ids for a subject permission update. The list is assembled through
 * a builder whose only setter replaces it, and build() hands that list unchanged to the private
 * constructor.
 */
package com.renritor.remote.client.dc.model.subjects;

import java.util.Collections;
import java.util.List;

public class DCSubjectUpdatePermissionsRequest {

    private final List<String> permissionIds;

    private DCSubjectUpdatePermissionsRequest(List<String> permissionIds) {
        this.permissionIds = permissionIds;
    }

    public List<String> getPermissionIds() {
        return permissionIds;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        /**
         * Defaults to an immutable empty list, so a request built without setPermissionIds carries
         * no ids rather than null.
         */
        private List<String> permissionIds = Collections.emptyList();

        private Builder() {
        }

        public Builder setPermissionIds(List<String> permissionIds) {
            this.permissionIds = permissionIds;
            return this;
        }

        public DCSubjectUpdatePermissionsRequest build() {
            return new DCSubjectUpdatePermissionsRequest(permissionIds);
        }
    }
}
