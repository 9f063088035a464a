// Stand-in for the host platform's SMController: only the members this project uses.
package org.jkiss.dbeaver.model.security;

import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.auth.SMAuthInfo;
import org.jkiss.dbeaver.model.auth.SMObjectType;
import org.jkiss.dbeaver.model.auth.SMSessionType;
import org.jkiss.dbeaver.model.security.user.SMAuthPermissions;
import org.jkiss.dbeaver.model.security.user.SMObjectPermissions;
import org.jkiss.dbeaver.model.security.user.SMUser;
import org.jkiss.dbeaver.model.security.user.SMUserTeam;

public interface SMController {

    SMUser getCurrentUser() throws DBException;

    SMUserTeam[] getCurrentUserTeams() throws DBException;

    Map<String, Object> getCurrentUserParameters() throws DBException;

    void setCurrentUserParameter(String name, Object value) throws DBException;

    void setCurrentUserParameters(Map<String, Object> parameters) throws DBException;

    void setCurrentUserCredentials(String authProviderId, Map<String, Object> credentials) throws DBException;

    String[] getCurrentUserLinkedProviders() throws DBException;

    boolean isSessionPersisted(String id) throws DBException;

    SMAuthInfo authenticateAnonymousUser(String appSessionId, Map<String, Object> sessionParameters,
                                         SMSessionType sessionType) throws DBException;

    SMAuthInfo authenticate(String appSessionId, String previousSmSessionId, Map<String, Object> sessionParameters,
                            SMSessionType sessionType, String authProviderId, String authProviderConfigurationId,
                            Map<String, Object> userCredentials, boolean forceSessionsLogout) throws DBException;

    SMAuthInfo getAuthStatus(String authId) throws DBException;

    SMAuthInfo restoreUserSession(String appSessionId) throws DBException;

    void logout() throws DBException;

    SMTokens refreshSession(String refreshToken) throws DBException;

    void updateSession(String sessionId, Map<String, Object> parameters) throws DBException;

    SMAuthPermissions getTokenPermissions() throws DBException;

    SMAuthProviderDescriptor[] getAvailableAuthProviders() throws DBException;

    SMObjectPermissions getObjectPermissions(String subjectId, String objectId, SMObjectType objectType) throws DBException;

    List<SMObjectPermissions> getAllAvailableObjectsPermissions(SMObjectType objectType) throws DBException;
}
