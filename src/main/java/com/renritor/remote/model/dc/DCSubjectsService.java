/*
 * Fetches the set of permission strings held by one subject, looked up by subject id.
 */
package com.renritor.remote.model.dc;

import java.util.Set;

import org.jkiss.dbeaver.DBException;

public interface DCSubjectsService {
    String SUBJECTS_ENDPOINT_URL = "subjects";
    String PERMISSIONS_SEGMENT_URL = "permissions";

    Set<String> getSubjectPermissions(String subjectId) throws DBException;
}
