// Stand-in for the host platform's SMUserFilter: only the members this project uses.
package org.jkiss.dbeaver.model.security.user;

public class SMUserFilter {

    private final String userIdMask;
    private final Boolean enabledState;

    public SMUserFilter(String userIdMask, Boolean enabledState) {
        this.userIdMask = userIdMask;
        this.enabledState = enabledState;
    }

    public String getUserIdMask() {
        return userIdMask;
    }

    public Boolean getEnabledState() {
        return enabledState;
    }
}
