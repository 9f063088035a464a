/*
 * Holds parameter name strings, paired singular and plural (objectId/objectIds,
 * subjectId/subjectIds, settingId/settingIds), plus projectId, objectType and permissions.
 */
package com.renritor.remote.client.dc.model;

public interface DCServiceConstants {
    
    String PARAM_OBJECT_ID = "objectId";
    String PARAM_OBJECT_IDS = "objectIds";
    String PARAM_OBJECT_TYPE = "objectType";
    String PARAM_SUBJECT_ID = "subjectId";
    String PARAM_SUBJECT_IDS = "subjectIds";
    String PARAM_PROJECT_ID = "projectId";
    String PARAM_SETTING_ID = "settingId";
    String PARAM_SETTING_IDS = "settingIds";
    String PARAM_PERMISSIONS = "permissions";
}
