package com.renritor.remote.model.dc.user;

import java.time.LocalDateTime;

public record DCCreateAPITokenRequest(
        String tokenName,
        /**
         * The period before the token expires.
         */
        Integer period,
        LocalDateTime expiresAt
) {
}
