/*
 * Immutable request carrying a list of permission ids, built through a nested builder whose one
 * setter replaces the list; build hands the builder's current list straight to the private
 * constructor.
 */
package com.renritor.remote.model.dc.subjects;

import java.util.Collections;
import java.util.List;

/**
 * The update user permissions request
 */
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
         * Starts as an immutable empty list, so a builder used without setPermissionIds yields an
         * empty permission list rather than null.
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
