/*
 * Declares the administration of object-level permissions. It covers reading and revoking a
 * subject's grants for an object type, and adding or removing permissions across sets of objects
 * and subjects. It also covers locking a subject on an object and deleting objects. The constants
 * give both a base path with relative segments and the same endpoints already joined.
 */
package com.renritor.remote.model.dc;

import java.util.List;
import java.util.Set;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.auth.SMObjectType;
import org.jkiss.dbeaver.model.security.SMObjectPermissionsGrant;

public interface DCAdminObjectsService {
    String ADMIN_OBJECT_ENDPOINT_URL = "admin/objects";
    /**
     * Each segment joined to ADMIN_OBJECT_ENDPOINT_URL with a slash equals one of the *_ENDPOINTS
     * constants below; for example, admin/objects plus grants gives admin/objects/grants.
     */
    String ADMIN_OBJECT_GRANTS_ENDPOINT_URL = "grants";
    String ADMIN_OBJECT_LOCK_ENDPOINT_URL = "lock";
    String ADMIN_OBJECT_DELETE_ENDPOINT_URL = "delete";

    String ADMIN_OBJECTS_GRANTS_ENDPOINTS = "admin/objects/grants";
    String ADMIN_OBJECTS_LOCK_ENDPOINTS = "admin/objects/lock";
    String ADMIN_OBJECTS_DELETE_ENDPOINTS = "admin/objects/delete";

    void deleteAllSubjectObjectPermissions(String subjectId, SMObjectType objectType) throws DBException;

    List<SMObjectPermissionsGrant> getSubjectObjectPermissionGrants(String subjectId, SMObjectType objectType) throws DBException;

    /**
     * Takes sets on every axis, so one call covers each combination of the given objects, subjects
     * and permissions for a single object type.
     */
    void deleteObjectPermissions(Set<String> objectIds, SMObjectType objectType, Set<String> subjectIds, Set<String> permissions) throws DBException;

    void addObjectPermissions(Set<String> objectIds, SMObjectType objectType, Set<String> subjectIds, Set<String> permissions) throws DBException;

    void lockSubjectByBruteForceProtection(String projectId, String objectId, SMObjectType objectType, String subjectId) throws DBException;

    void deleteObject(String projectId, SMObjectType objectType, String objectId) throws DBException;
}
