/*
 * Declares account operations: teams, profile, parameters, UI settings, credentials, linked auth
 * providers, permissions, team membership and API tokens. Most methods take no user id, while
 * getUserPermissions, getUserCredentials, getTeamMembers and hasAccessToUsers take an explicit
 * user, provider, team or role. Every method may throw DBException.
 */
package com.renritor.remote.model.dc;

import com.renritor.model.auth.SMAPIToken;
import com.renritor.remote.model.dc.user.DCCreateAPITokenRequest;
import com.renritor.remote.model.dc.user.DCUserUpdateCredentialsRequest;
import com.renritor.remote.model.dc.user.DCUserUpdateParameterRequest;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.security.user.SMTeam;
import org.jkiss.dbeaver.model.security.user.SMUser;

public interface DCUsersService {
    /**
     * Single path names; the USERS_ constants below join users with one of them.
     */
    String USERS_ENDPOINT_URL = "users";
    String TEAMS_ENDPOINT_URL = "teams";
    String ACCESS_ENDPOINT_URL = "access";
    String PARAMETERS_ENDPOINT_URL = "parameters";
    String UI_SETTINGS_ENDPOINT_URL = "ui-settings";
    String CREDENTIALS_ENDPOINT_URL = "credentials";
    String PROVIDERS_ENDPOINT_URL = "providers";
    String TOKENS_ENDPOINT_URL = "tokens";

    String MEMBERS_SEGMENT_URL = "members";
    String PERMISSIONS_SEGMENT_URL = "permissions";
    String DELETE_SEGMENT_URL = "delete";

    /**
     * Built by joining with a slash, e.g. users plus / plus parameters gives users/parameters.
     */
    String USERS_PARAMETER_ENDPOINT_URL = USERS_ENDPOINT_URL + "/" + PARAMETERS_ENDPOINT_URL;
    String USERS_UI_SETTINGS_ENDPOINT_URL = USERS_ENDPOINT_URL + "/" + UI_SETTINGS_ENDPOINT_URL;
    String USERS_CREDENTIALS_ENDPOINT_URL = USERS_ENDPOINT_URL + "/" + CREDENTIALS_ENDPOINT_URL;
    String USERS_PROVIDERS_ENDPOINT_URL = USERS_ENDPOINT_URL + "/" + PROVIDERS_ENDPOINT_URL;
    String USERS_TOKENS_ENDPOINT_URL = USERS_ENDPOINT_URL + "/" + TOKENS_ENDPOINT_URL;

    SMTeam[] getUserTeams() throws DBException;

    SMUser getCurrentUser() throws DBException;

    Map<String, Object> getUserParameters() throws DBException;

    void setUserParameter(DCUserUpdateParameterRequest request) throws DBException;

    /**
     * Bulk counterpart of setUserParameter, taking a whole name-to-value map instead of a request
     * object.
     */
    void setUserParameters(Map<String, Object> parameters) throws DBException;

    Map<String, Object> getUserUISettings() throws DBException;

    /**
     * Takes a settings map and, unlike the other setters here, returns a map as well.
     */
    Map<String, Object> updateUserUISettings(Map<String, Object> settings) throws DBException;

    void setUserCredentials(DCUserUpdateCredentialsRequest request) throws DBException;

    String[] getUserLinkedProviders() throws DBException;

    Set<String> getUserPermissions(String userId) throws DBException;

    Map<String, Object> getUserCredentials(String authProviderId) throws DBException;

    String[] getTeamMembers(String teamId) throws DBException;

    /**
     * Checks access with the team role to the whole set of user ids in one call.
     */
    boolean hasAccessToUsers(String teamRole, Set<String> userIds) throws DBException;

    List<SMAPIToken> getAPITokens() throws DBException;

    /**
     * Takes a request object and returns the created token; deletion below goes by token name
     * alone.
     */
    SMAPIToken createAPIToken(DCCreateAPITokenRequest createRequest) throws DBException;

    void deleteAPIToken(String tokenName) throws DBException;
}
