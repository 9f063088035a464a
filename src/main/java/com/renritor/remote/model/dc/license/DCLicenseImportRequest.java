/*
 * Holds one license string, passed unchanged from builder(license) through Builder into the
 * immutable request that getLicense returns.
 */
package com.renritor.remote.model.dc.license;

/**
 * Wraps a license string; the constructor is private, so instances come only from
 * builder(license).build().
 */
public class DCLicenseImportRequest {
    private final String license;

    private DCLicenseImportRequest(String license) {
        this.license = license;
    }

    public String getLicense() {
        return this.license;
    }

    public static Builder builder(String license) {
        return new Builder(license);
    }

    public static final class Builder {
        private final String license;

        /**
         * Private, so a Builder comes only from builder(license); the string is not checked, so
         * null or empty values reach getLicense as given.
         */
        private Builder(String license) {
            this.license = license;
        }

        public DCLicenseImportRequest build() {
            return new DCLicenseImportRequest(
                this.license
            );
        }
    }
}
