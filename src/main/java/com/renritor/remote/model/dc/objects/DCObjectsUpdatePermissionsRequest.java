/*
 * Describes a permission update over several objects of one SMObjectType: which object ids, which
 * subject ids and which permissions. The type is given to builder() and can be replaced with
 * setObjectType. The three sets default to empty and are replaced whole by their setters, and
 * build() passes all four values to the private constructor without checks.
 */
package com.renritor.remote.model.dc.objects;

import java.util.Set;

import org.jkiss.dbeaver.model.auth.SMObjectType;

public class DCObjectsUpdatePermissionsRequest {
    private final Set<String> objectIds;
    private final SMObjectType objectType;
    private final Set<String> subjectIds;
    private final Set<String> permissions;

    private DCObjectsUpdatePermissionsRequest(Set<String> objectIds, SMObjectType objectType, Set<String> subjectIds, Set<String> permissions) {
        this.objectIds = objectIds;
        this.objectType = objectType;
        this.subjectIds = subjectIds;
        this.permissions = permissions;
    }

    public Set<String> getObjectIds() {
        return objectIds;
    }

    public SMObjectType getObjectType() {
        return objectType;
    }

    public Set<String> getSubjectIds() {
        return subjectIds;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public static Builder builder(SMObjectType objectType) {
        return new Builder(objectType);
    }

    public static final class Builder {

        /**
         * Set.of() gives an immutable empty set, so any set not supplied is empty rather than
         * null. A supplied set replaces the default as given and is not merged with it.
         */
        private Set<String> objectIds = Set.of();
        private SMObjectType objectType;
        private Set<String> subjectIds = Set.of();
        private Set<String> permissions = Set.of();

        private Builder(SMObjectType objectType) {
            this.objectType = objectType;
        }

        public Builder setObjectIds(Set<String> objectIds) {
            this.objectIds = objectIds;
            return this;
        }

        /**
         * Overrides the type passed to builder(); the last call before build() wins, and null is
         * accepted.
         */
        public Builder setObjectType(SMObjectType objectType) {
            this.objectType = objectType;
            return this;
        }

        public Builder setSubjectIds(Set<String> subjectIds) {
            this.subjectIds = subjectIds;
            return this;
        }

        public Builder setPermissions(Set<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        public DCObjectsUpdatePermissionsRequest build() {
            return new DCObjectsUpdatePermissionsRequest(
                objectIds,
                objectType,
                subjectIds,
                permissions
            );
        }
    }
}
