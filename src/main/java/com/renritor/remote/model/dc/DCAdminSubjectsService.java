/*
 * Declares subject-level administration. It fetches the meta parameter descriptors for a subject
 * type and replaces a subject's permissions through a request object. It assigns global
 * permissions either per subject or as defaults, each time with a grantor id. It also reads back
 * the defaults and a single subject's granted global permissions.
 */
package com.renritor.remote.model.dc;

import com.renritor.model.sm.permissions.SMGlobalPermission;
import com.renritor.model.sm.permissions.SMGlobalPermissionGrant;
import com.renritor.remote.model.dc.subjects.DCSubjectUpdatePermissionsRequest;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.security.SMPropertyDescriptor;
import org.jkiss.dbeaver.model.security.SMSubjectType;

@SuppressWarnings("unused")
public interface DCAdminSubjectsService {
    String ADMIN_SUBJECTS_ENDPOINT_URL = "admin/subjects";
    String ADMIN_SUBJECTS_META_PARAMETERS_ENDPOINT_URL = "metaParameters";
    String ADMIN_SUBJECTS_PERMISSIONS_SEGMENT_URL = "permissions";
    /**
     * The permission segments nest, each extending the one before: permissions, then
     * permissions/global, then permissions/global/grants.
     */
    String ADMIN_SUBJECTS_GLOBAL_PERMISSIONS_SEGMENT_URL = "permissions/global";
    String ADMIN_SUBJECTS_GLOBAL_PERMISSIONS_GRANTS_SEGMENT_URL = "permissions/global/grants";

    SMPropertyDescriptor[] getMetaParametersBySubjectType(SMSubjectType subjectType) throws DBException;

    /**
     * Takes a request object, unlike the global setters below, which take the permission list and
     * grantor id directly.
     */
    void setSubjectPermissions(String subjectId, DCSubjectUpdatePermissionsRequest request) throws DBException;

    /**
     * The grantor id is passed as a plain String, just as in setGlobalDefaultPermissions.
     */
    void setGlobalSubjectPermissions(String subjectId, List<SMGlobalPermission> globalPermissions, String grantorId) throws DBException;

    /**
     * Assigns the default global permissions
     */
    void setGlobalDefaultPermissions(List<SMGlobalPermission> globalPermissions, String grantorId) throws DBException;

    /**
     * Returns bare SMGlobalPermission values, while getGrantedGlobalPermissions returns
     * SMGlobalPermissionGrant records for one subject.
     */
    List<SMGlobalPermission> getGlobalDefaultPermissions() throws DBException;

    List<SMGlobalPermissionGrant> getGrantedGlobalPermissions(String subjectId) throws DBException;

}
