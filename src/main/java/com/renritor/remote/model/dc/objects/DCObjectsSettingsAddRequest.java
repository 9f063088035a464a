/*
 * Immutable record pairing a project id, an object id and an SMObjectType with a map of string
 * settings for that object.
 */
package com.renritor.remote.model.dc.objects;

import java.util.Map;

import org.jkiss.dbeaver.model.auth.SMObjectType;

public record DCObjectsSettingsAddRequest(String projectId,
                                          String objectId,
                                          SMObjectType objectType,
                                          Map<String, String> settings) {
}
