/*
 * Declares one call returning a project's permission ids as a set, with its two path segments.
 */
package com.renritor.remote.client.dc.model;

import java.util.Set;

import org.jkiss.dbeaver.DBException;

public interface DCSubjectsService {
    String SUBJECTS_ENDPOINT_URL = "subjects";

    String PERMISSIONS_SEGMENT_URL = "permissions";

    Set<String> getSubjectPermissions(String projectId) throws DBException;
}
