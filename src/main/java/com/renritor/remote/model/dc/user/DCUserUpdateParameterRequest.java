/*
 * Carries one user parameter as a name and a value of any type, filled through a nested builder.
 */
package com.renritor.remote.model.dc.user;

/**
 * The user parameter update request
 */
public class DCUserUpdateParameterRequest {
    private final String name;
    /**
     * Object, so any value type passes through unchanged; null is accepted.
     */
    private final Object value;

    private DCUserUpdateParameterRequest(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Both stay null unless set; build() does not check them.
         */
        private String name;
        private Object value;

        private Builder() {
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setValue(Object value) {
            this.value = value;
            return this;
        }

        /**
         * Each call makes a new request from the builder's current values.
         */
        public DCUserUpdateParameterRequest build() {
            return new DCUserUpdateParameterRequest(name, value);
        }
    }
}
