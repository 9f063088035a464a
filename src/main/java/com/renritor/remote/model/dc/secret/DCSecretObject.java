/*
 * Mutable holder of a project id, a secret object type and a secret object id that implements
 * DBSSecretObject. It can be filled by copying another DBSSecretObject's three getters or from
 * explicit values. It can also start empty and be filled with setters.
 */
package com.renritor.remote.model.dc.secret;

import org.jkiss.dbeaver.model.secret.DBSSecretObject;

public class DCSecretObject implements DBSSecretObject {

    private String projectId;
    private String secretObjectType;
    private String secretObjectId;

    public DCSecretObject(DBSSecretObject secretObject) {
        this.projectId = secretObject.getProjectId();
        this.secretObjectType = secretObject.getSecretObjectType();
        this.secretObjectId = secretObject.getSecretObjectId();
    }

    /**
     * The parameter order is project id, object id, then type, which differs from the field order,
     * so positional callers must pass the id before the type.
     */
    public DCSecretObject(String projectId, String secretObjectId, String secretObjectType) {
        this.projectId = projectId;
        this.secretObjectId = secretObjectId;
        this.secretObjectType = secretObjectType;
    }

    public DCSecretObject() {
    }

    @Override
    public String getProjectId() {
        return projectId;
    }

    @Override
    public String getSecretObjectType() {
        return secretObjectType;
    }

    @Override
    public String getSecretObjectId() {
        return secretObjectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setSecretObjectType(String secretObjectType) {
        this.secretObjectType = secretObjectType;
    }

    public void setSecretObjectId(String secretObjectId) {
        this.secretObjectId = secretObjectId;
    }
}
