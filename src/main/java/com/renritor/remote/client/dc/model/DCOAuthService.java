/*
 * Adds three relative OAuth path segments to the OAuthStorageController contract it extends and
 * declares no methods of its own.
 */
package com.renritor.remote.client.dc.model;

import com.renritor.model.auth.oauth.OAuthStorageController;

public interface DCOAuthService extends OAuthStorageController {
    String OAUTH_ENDPOINT_URL = "oauth";

    String CLIENTS_ENDPOINT_URL = "clients";

    String REQUEST_ENDPOINT_URL = "request";
}
