/*
 * Declares remote operations on per-object permissions and settings, each keyed by an object id
 * and SMObjectType, with project or subject ids where a call needs them. Grants can be set through
 * a request object, listed for an object, read for one subject, cleared for an object, or checked
 * for data-source connect access. Settings are read by project, object and an array of setting
 * ids, and written through a request object. Every method may fail with DBException, and the
 * string constants are path segments for these calls.
 */
package com.renritor.remote.client.dc.model;

import com.renritor.remote.model.dc.objects.DCObjectsSettingsAddRequest;
import com.renritor.remote.model.dc.objects.DCObjectsUpdatePermissionsRequest;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.auth.SMObjectType;
import org.jkiss.dbeaver.model.security.SMObjectPermissionsGrant;
import org.jkiss.dbeaver.model.security.SMObjectSettings;
import org.jkiss.dbeaver.model.security.user.SMObjectPermissions;

public interface DCObjectsService {
    String OBJECTS_ENDPOINT_URL = "objects";

    String SETTINGS_ENDPOINT_URL = "settings";

    String GRANTS_SEGMENT_URL = "grants";

    String VALIDATE_SEGMENT_URL = "validate";

    void setObjectPermissions(DCObjectsUpdatePermissionsRequest request) throws DBException;

    List<SMObjectPermissions> getAllAvailableObjectsPermissions(SMObjectType objectType) throws DBException;

    List<SMObjectPermissionsGrant> getObjectPermissionGrants(String objectId, SMObjectType objectType) throws DBException;

    SMObjectPermissions getObjectPermissions(String subjectId, String objectId, SMObjectType objectType) throws DBException;

    void deleteAllObjectPermissions(String objectId, SMObjectType objectType) throws DBException;

    /**
     * Answers only yes or no, not the permissions themselves.
     */
    boolean verifyDataSourceConnectAccess(String projectId, String objectId, SMObjectType objectType) throws DBException;

    List<SMObjectSettings> getObjectSettings(String projectId, SMObjectType objectType, String objectId, String[] settingIds) throws DBException;

    void setObjectSettings(DCObjectsSettingsAddRequest request) throws DBException;
}
