// Stand-in for the host platform's SMUserProvisioning: only the members this project uses.
package org.jkiss.dbeaver.model.security.user;

import java.util.Map;

public class SMUserProvisioning {

    private final String userId;
    private final Map<String, String> metaParameters;

    public SMUserProvisioning(String userId, Map<String, String> metaParameters) {
        this.userId = userId;
        this.metaParameters = metaParameters;
    }

    public String getUserId() {
        return userId;
    }

    public Map<String, String> getMetaParameters() {
        return metaParameters;
    }
}
