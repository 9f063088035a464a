/*
 * Immutable record carrying a single access token for a token lookup.
 */
package com.renritor.remote.model.dc;

public record DCOAuthTokenLookupRequest(
    String accessToken
) {
}
