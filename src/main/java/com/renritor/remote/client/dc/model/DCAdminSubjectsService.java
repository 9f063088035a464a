/*
 * Declares the admin operations on security subjects: reading property descriptors for a subject
 * type, setting one subject's permissions, and reading or writing global permissions for one
 * subject or as defaults. Implementations build request paths from the string constants here, and
 * every method reports failure through DBException.
 */
package com.renritor.remote.client.dc.model;

import com.renritor.model.sm.permissions.SMGlobalPermission;
import com.renritor.model.sm.permissions.SMGlobalPermissionGrant;
import com.renritor.remote.client.dc.model.subjects.DCSubjectUpdatePermissionsRequest;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.security.SMPropertyDescriptor;
import org.jkiss.dbeaver.model.security.SMSubjectType;

/**
 * Subject endpoints live under "admin/subjects". The permission segments are relative to that
 * base.
 */
public interface DCAdminSubjectsService {
    /**
     * Base path; the segment constants below are joined onto it rather than carrying it
     * themselves.
     */
    String ADMIN_SUBJECTS_ENDPOINT_URL = "admin/subjects";
    String ADMIN_SUBJECTS_META_PARAMETERS_ENDPOINT_URL = "metaParameters";
    String ADMIN_SUBJECTS_PERMISSIONS_SEGMENT_URL = "permissions";
    /**
     * Resolves to "permissions/global".
     */
    String ADMIN_SUBJECTS_GLOBAL_PERMISSIONS_SEGMENT_URL = ADMIN_SUBJECTS_PERMISSIONS_SEGMENT_URL + "/global";
    /**
     * Resolves to "permissions/global/grants".
     */
    String ADMIN_SUBJECTS_GLOBAL_PERMISSIONS_GRANTS_SEGMENT_URL = ADMIN_SUBJECTS_GLOBAL_PERMISSIONS_SEGMENT_URL + "/grants";

    // ===============================
    // Security - admin subject service
    // ===============================
    SMPropertyDescriptor[] getMetaParametersBySubjectType(
        SMSubjectType subjectType
    ) throws DBException;

    /**
     * setSubjectPermissions and setGlobalSubjectPermissions take a subject id, while
     * setGlobalDefaultPermissions does not.
     */
    void setSubjectPermissions(
        String subjectId,
        DCSubjectUpdatePermissionsRequest subjectSetPermissionParam
    ) throws DBException;

    /**
     * grantorId travels with the permission list, so each write records who granted it as well as
     * what was granted.
     */
    void setGlobalSubjectPermissions(
        String subjectId,
        List<SMGlobalPermission> permissions,
        String grantorId
    ) throws DBException;

    void setGlobalDefaultPermissions(
        List<SMGlobalPermission> permissions,
        String grantorId
    ) throws DBException;

    /**
     * Returns plain permission values, whereas getGrantedGlobalPermissions returns grant records
     * for a single subject.
     */
    List<SMGlobalPermission> getGlobalDefaultPermissions() throws DBException;

    List<SMGlobalPermissionGrant> getGrantedGlobalPermissions(String subjectId) throws DBException;
}
