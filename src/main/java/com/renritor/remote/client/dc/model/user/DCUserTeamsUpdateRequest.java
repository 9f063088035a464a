/*
 * Holds the list of team ids for updating a user's teams, set on a builder and passed through
 * build() as is.
 */
package com.renritor.remote.client.dc.model.user;

import java.util.List;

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
         * Has no default, so building without setTeamIds yields a request whose getTeamIds returns
         * null.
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
