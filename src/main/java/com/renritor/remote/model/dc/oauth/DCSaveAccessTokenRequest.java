/*
 * Immutable record carrying a state string, a token and an error message.
 */
package com.renritor.remote.model.dc.oauth;

public record DCSaveAccessTokenRequest(String state, String token, String errorMessage) {
}
