package com.renritor.lm.api;

/**
 * A role a licence grants, with the number of users it covers.
 */
public class LMLicenseRole {

    private final String roleId;
    private final int usersNumber;

    public LMLicenseRole(String roleId, int usersNumber) {
        this.roleId = roleId;
        this.usersNumber = usersNumber;
    }

    public String getRoleId() {
        return roleId;
    }

    public int getUsersNumber() {
        return usersNumber;
    }
}
