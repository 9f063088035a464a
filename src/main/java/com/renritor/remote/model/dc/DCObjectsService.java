/*
 * Declares the operations for reading and writing per-object permissions and settings, keyed by
 * object id and SMObjectType and, for settings, also by project. Permission writes and settings
 * writes each take a single request object, while reads and deletes take plain ids. Every
 * operation may throw DBException, so callers must be ready for any call to fail.
 */
package com.renritor.remote.model.dc;

import com.renritor.remote.model.dc.objects.DCObjectsSettingsAddRequest;
import com.renritor.remote.model.dc.objects.DCObjectsUpdatePermissionsRequest;

import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.auth.SMObjectType;
import org.jkiss.dbeaver.model.security.SMObjectPermissionsGrant;
import org.jkiss.dbeaver.model.security.SMObjectSettings;
import org.jkiss.dbeaver.model.security.user.SMObjectPermissions;

/**
 * Objects service
 */
public interface DCObjectsService {
    /**
     * Path names for the objects and settings endpoints and for their grants and validate
     * segments.
     */
    String OBJECTS_ENDPOINT_URL = "objects";
    String SETTINGS_ENDPOINT_URL = "settings";
    String GRANTS_SEGMENT_URL = "grants";
    String VALIDATE_SEGMENT_URL = "validate";

    void setObjectPermissions(@NotNull DCObjectsUpdatePermissionsRequest request) throws DBException;

    List<SMObjectPermissions> getAllAvailableObjectsPermissions(@NotNull SMObjectType objectType) throws DBException;

    List<SMObjectPermissionsGrant> getObjectPermissionGrants(@NotNull String objectId, @NotNull SMObjectType objectType) throws DBException;

    SMObjectPermissions getObjectPermissions(String subjectId, String objectId, SMObjectType objectType) throws DBException;

    void deleteAllObjectPermissions(String objectId, SMObjectType objectType) throws DBException;

    /**
     * Answers connect access for the object within the project as a single boolean rather than
     * returning a permission set.
     */
    boolean verifyDataSourceConnectAccess(String projectId, String objectId, SMObjectType objectType) throws DBException;

    /**
     * Reads settings in a project, limited to the given object and setting ids.
     */
    List<SMObjectSettings> getObjectSettings(String projectId, SMObjectType objectType, String objectId, String[] settingIds) throws DBException;

    void setObjectSettings(@NotNull DCObjectsSettingsAddRequest request) throws DBException;
}
