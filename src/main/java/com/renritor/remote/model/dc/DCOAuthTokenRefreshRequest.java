/*
 * Immutable record holding the refresh token, client id and resource for one refresh call.
 */
package com.renritor.remote.model.dc;

public record DCOAuthTokenRefreshRequest(
    String refreshToken,
    String clientId,
    String resource
) {
}
