/*
 * Holds the fields for creating a team. builder() takes the team id and grantor up front, the
 * optional name and description are added through setters, and build() passes all four to the
 * private constructor.
 */
package com.renritor.remote.client.dc.model.team;

import java.util.Objects;

public class DCTeamCreateRequest {

    private final String teamId;
    private final String name;
    private final String description;
    private final String grantor;

    private DCTeamCreateRequest(String teamId, String name, String description, String grantor) {
        // The null checks on team id and grantor run only when build() is called, not in
        // builder(). So builder(null, grantor) succeeds, and the NullPointerException appears
        // later at build(); name and description may stay null.
        this.teamId = Objects.requireNonNull(teamId, "The team id is null");
        this.name = name;
        this.description = description;
        this.grantor = Objects.requireNonNull(grantor, "The grantor is null");
    }

    public String getTeamId() {
        return teamId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getGrantor() {
        return grantor;
    }

    public static Builder builder(String teamId, String grantor) {
        return new Builder(teamId, grantor);
    }

    public static final class Builder {

        private final String teamId;
        private final String grantor;
        private String name;
        private String description;

        private Builder(String teamId, String grantor) {
            this.teamId = teamId;
            this.grantor = grantor;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public DCTeamCreateRequest build() {
            return new DCTeamCreateRequest(
                teamId,
                name,
                description,
                grantor
            );
        }
    }
}
