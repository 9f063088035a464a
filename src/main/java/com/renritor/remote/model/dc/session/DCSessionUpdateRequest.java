/*
 * Carries a map of session parameters, built through a nested builder. The map is stored and
 * returned exactly as it was given, without a copy.
 */
package com.renritor.remote.model.dc.session;

import java.util.Collections;
import java.util.Map;

/**
 * The session update request
 */
public class DCSessionUpdateRequest {

    private final Map<String, Object> parameters;

    private DCSessionUpdateRequest(Map<String, Object> parameters) {
        this.parameters = parameters;
    }

    public Map<String, Object> getParameters() {
        // Returns the builder's map itself, so later changes the caller makes to that map show
        // here too.
        return parameters;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        /**
         * Defaults to an empty map, so build() without setParameters never yields null;
         * setParameters(null) still stores null.
         */
        private Map<String, Object> parameters = Collections.emptyMap();

        private Builder() {
        }

        public Builder setParameters(Map<String, Object> parameters) {
            this.parameters = parameters;
            return this;
        }

        public DCSessionUpdateRequest build() {
            return new DCSessionUpdateRequest(parameters);
        }
    }
}
