/*
 * Describes a change to a user's enabled flag, with optional details of who disabled the user and
 * why. The flag is fixed when the builder is created, and the constructor copies the builder's
 * three fields.
 */
package com.renritor.remote.client.dc.model.user;

public class DCEnableUserUpdateRequest {
    private final boolean enabled;
    private final String disabledBy;
    private final String disableReason;

    /**
     * Reads the builder's fields at construction time, so build() takes a snapshot: setter calls
     * made on the same builder afterwards do not change an already built request.
     */
    private DCEnableUserUpdateRequest(Builder builder) {
        this.enabled = builder.enabled;
        this.disabledBy = builder.disabledBy;
        this.disableReason = builder.disableReason;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String disabledBy() {
        return disabledBy;
    }

    public String disableReason() {
        return disableReason;
    }

    public static Builder builder(boolean enabled) {
        return new Builder(enabled);
    }

    public static final class Builder {

        private final boolean enabled;

        private String disabledBy;
        private String disableReason;

        private Builder(boolean enabled) {
            this.enabled = enabled;
        }

        public Builder disabledBy(String disabledBy) {
            this.disabledBy = disabledBy;
            return this;
        }

        public Builder disableReason(String disableReason) {
            this.disableReason = disableReason;
            return this;
        }

        public DCEnableUserUpdateRequest build() {
            return new DCEnableUserUpdateRequest(this);
        }
    }
}
