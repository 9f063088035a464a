/*
 * Declares the admin operations on object permissions, on object locking and on object deletion,
 * along with the relative endpoint paths used by implementations. The combined constants join a
 * base path and a segment with "/", and the methods take ids as strings together with an
 * SMObjectType that says which kind of object they refer to.
 */
package com.renritor.remote.client.dc.model;

import java.util.List;
import java.util.Set;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.auth.SMObjectType;
import org.jkiss.dbeaver.model.security.SMObjectPermissionsGrant;

public interface DCAdminObjectsService {

    String ADMIN_OBJECT_ENDPOINT_URL = "admin/objects";
    String ADMIN_OBJECT_GRANTS_ENDPOINT_URL = "grants";
    String ADMIN_OBJECT_LOCK_ENDPOINT_URL = "lock";
    String ADMIN_OBJECT_DELETE_ENDPOINT_URL = "delete";

    /**
     * For example, "admin/objects" plus "grants" gives "admin/objects/grants", and the lock and
     * delete paths follow the same pattern.
     */
    String ADMIN_OBJECTS_GRANTS_ENDPOINTS = ADMIN_OBJECT_ENDPOINT_URL + "/" + ADMIN_OBJECT_GRANTS_ENDPOINT_URL;
    String ADMIN_OBJECTS_LOCK_ENDPOINTS = ADMIN_OBJECT_ENDPOINT_URL + "/" + ADMIN_OBJECT_LOCK_ENDPOINT_URL;
    String ADMIN_OBJECTS_DELETE_ENDPOINTS = ADMIN_OBJECT_ENDPOINT_URL + "/" + ADMIN_OBJECT_DELETE_ENDPOINT_URL;

    // ========================
    // Admin object permissions
    // ========================

    void deleteAllSubjectObjectPermissions(String subjectId, SMObjectType objectType) throws DBException;

    /**
     * Returns the grants held by one subject on objects of a single type.
     */
    List<SMObjectPermissionsGrant> getSubjectObjectPermissionGrants(String subjectId, SMObjectType objectType) throws DBException;

    /**
     * Every argument except the type is a set, so one call covers many objects, subjects and
     * permissions.
     */
    void deleteObjectPermissions(
        Set<String> objectIds,
        SMObjectType objectType,
        Set<String> subjectIds,
        Set<String> permissions
    ) throws DBException;

    /**
     * Takes the same parameters in the same order as deleteObjectPermissions.
     */
    void addObjectPermissions(
        Set<String> objectIds,
        SMObjectType objectType,
        Set<String> subjectIds,
        Set<String> permissions
    ) throws DBException;

    // ===============================
    // Security - objects data locking
    // ===============================

    void lockSubjectByBruteForceProtection(
        String projectId,
        String objectId,
        SMObjectType objectType,
        String subjectId
    ) throws DBException;

    // ========================
    // Subjects and credentials
    // ========================

    void deleteObject(String projectId, SMObjectType objectType, String objectId) throws DBException;
}
