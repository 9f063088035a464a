/*
 * Immutable record carrying a token name, an Integer period and an expiry timestamp.
 */
package com.renritor.remote.client.dc.model.user;

import java.time.LocalDateTime;

public record DCCreateAPITokenRequest(
    String tokenName,
    Integer period,
    LocalDateTime expiresAt) {
}
