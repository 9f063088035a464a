/*
 * Carries a team's new name and description, filled through a nested builder whose build()
 * captures the values set so far.
 */
package com.renritor.remote.model.dc.team;

/**
 * The team update request
 */
public class DCTeamUpdateRequest {
    private final String name;
    private final String description;

    /**
     * Both values may be null, when a setter was never called or was given null.
     */
    private DCTeamUpdateRequest(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Start as null and keep the last value set.
         */
        private String name;
        private String description;

        private Builder() {
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        /**
         * Each call returns a new request, so one builder can produce several requests as its
         * values change.
         */
        public DCTeamUpdateRequest build() {
            return new DCTeamUpdateRequest(name, description);
        }
    }
}
