/*
 * Immutable request holding the list of team ids for a user, built through a nested builder with a
 * single setter.
 */
package com.renritor.remote.model.dc.user;

import java.util.List;

/**
 * The user team update request
 */
public class DCUserTeamsUpdateRequest {
    private final List<String> teamIds;

    private DCUserTeamsUpdateRequest(List<String> teamIds) {
        this.teamIds = teamIds;
    }

    public List<String> getTeamIds() {
        return teamIds;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        /**
         * Has no default, so calling build without setTeamIds yields a request whose getTeamIds
         * returns null.
         */
        private List<String> teamIds;

        private Builder() {
        }

        public Builder setTeamIds(List<String> teamIds) {
            this.teamIds = teamIds;
            return this;
        }

        public DCUserTeamsUpdateRequest build() {
            return new DCUserTeamsUpdateRequest(teamIds);
        }
    }
}
