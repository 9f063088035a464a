package com.renritor.remote.client.dc.model.oauth;

/**
 * Holds a state value with a token and an error message; none of them are null-checked.
 */
public record DCSaveAccessTokenRequest(String state, String token, String errorMessage) {
}
