/*
 * Declares remote user operations: reading the current user, teams, parameters, linked providers,
 * permissions and credentials; writing parameters and credentials; listing team members; checking
 * access to a set of users; and listing, creating and deleting API tokens. Several reads take no
 * id at all, such as getCurrentUser and getUserTeams, while getUserPermissions takes a user id,
 * getUserCredentials a provider id and getTeamMembers a team id. Every method may fail with
 * DBException. The constants are path segments, four of them prejoined under "users".
 */
package com.renritor.remote.client.dc.model;

import com.renritor.model.auth.SMAPIToken;
import com.renritor.remote.client.dc.model.user.DCCreateAPITokenRequest;
import com.renritor.remote.client.dc.model.user.DCUserUpdateCredentialsRequest;
import com.renritor.remote.model.dc.user.DCUserUpdateParameterRequest;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.security.user.SMTeam;
import org.jkiss.dbeaver.model.security.user.SMUser;

public interface DCUsersService {
    String USERS_ENDPOINT_URL = "users";

    String TEAMS_ENDPOINT_URL = "teams";

    String ACCESS_ENDPOINT_URL = "access";

    String PARAMETERS_ENDPOINT_URL = "parameters";

    String CREDENTIALS_ENDPOINT_URL = "credentials";

    String PROVIDERS_ENDPOINT_URL = "providers";

    String TOKENS_ENDPOINT_URL = "tokens";

    String MEMBERS_SEGMENT_URL = "members";

    String PERMISSIONS_SEGMENT_URL = "permissions";

    String DELETE_SEGMENT_URL = "delete";

    /**
     * A String plus the char '/' concatenates, giving "users/parameters"; the three below follow
     * the same pattern, for example "users/tokens".
     */
    String USERS_PARAMETER_ENDPOINT_URL = USERS_ENDPOINT_URL + '/' + PARAMETERS_ENDPOINT_URL;

    String USERS_CREDENTIALS_ENDPOINT_URL = USERS_ENDPOINT_URL + '/' + CREDENTIALS_ENDPOINT_URL;

    String USERS_PROVIDERS_ENDPOINT_URL = USERS_ENDPOINT_URL + '/' + PROVIDERS_ENDPOINT_URL;

    String USERS_TOKENS_ENDPOINT_URL = USERS_ENDPOINT_URL + '/' + TOKENS_ENDPOINT_URL;

    SMTeam[] getUserTeams() throws DBException;

    SMUser getCurrentUser() throws DBException;

    Map<String, Object> getUserParameters() throws DBException;

    /**
     * One parameter goes through a request object, while setUserParameters below sends a whole map
     * in a single call.
     */
    void setUserParameter(DCUserUpdateParameterRequest request) throws DBException;

    void setUserParameters(Map<String, Object> parameters) throws DBException;

    void setUserCredentials(DCUserUpdateCredentialsRequest request) throws DBException;

    String[] getUserLinkedProviders() throws DBException;

    Set<String> getUserPermissions(String userId) throws DBException;

    Map<String, Object> getUserCredentials(String providerId) throws DBException;

    String[] getTeamMembers(String teamId) throws DBException;

    /**
     * Checks a whole set of user ids with one team role in a single call.
     */
    boolean hasAccessToUsers(String teamRole, Set<String> userIds) throws DBException;

    List<SMAPIToken> getAPITokens() throws DBException;

    SMAPIToken createAPIToken(DCCreateAPITokenRequest request) throws DBException;

    /**
     * API tokens are removed by name, whereas creation takes a request object and returns the new
     * SMAPIToken.
     */
    void deleteAPIToken(String tokenName) throws DBException;
}
