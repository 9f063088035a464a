/*
 * Extends the OAuth storage contract with four string constants naming the oauth, clients, request
 * and token endpoints.
 */
package com.renritor.remote.model.dc;

import com.renritor.model.auth.oauth.OAuthStorageController;

public interface DCOAuthService extends OAuthStorageController {
    String OAUTH_ENDPOINT_URL = "oauth";
    String CLIENTS_ENDPOINT_URL = "clients";
    String REQUEST_ENDPOINT_URL = "request";
    String TOKEN_ENDPOINT_URL = "token";
    
}
