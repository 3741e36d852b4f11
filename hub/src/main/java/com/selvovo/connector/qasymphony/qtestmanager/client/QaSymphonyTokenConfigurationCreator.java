/*
 * Turns a token response into a stored token configuration. It requires both an access token and a
 * token type, and computes an expiry from the current UTC time. The server's inactivity expiry is
 * used when present, otherwise 3599 seconds. In both cases the buffer is subtracted, so the holder
 * replaces the token a few seconds early.
 */
package com.selvovo.connector.qasymphony.qtestmanager.client;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.exceptions.ConnectorException;

import java.text.MessageFormat;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class QaSymphonyTokenConfigurationCreator {

    private static final Logger LOGGER = LoggerFactory.getLogger(QaSymphonyTokenConfigurationCreator.class);

    /** Buffer the expiry of the token just a bit to avoid using it at the edge of its expiry. */
    @VisibleForTesting
    static final int BUFFER_SECONDS = 3;
    private static final long DEFAULT_EXPIRY_SECONDS = 3599;

    QaSymphonyTokenConfiguration createTokenConfiguration(QaSymphonyTokenResponse tokenResponse) {

        Optional<String> accessToken = tokenResponse.getAccessToken();
        Optional<String> tokenType = tokenResponse.getTokenType();
        if (!accessToken.isPresent()) {
            throw new ConnectorException("Access token was not provided.");
        }
        if (!tokenType.isPresent()) {
            throw new ConnectorException("Token type was not provided.");
        }
        String accessTokenString = accessToken.get();
        String tokenTypeString = tokenType.get();
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of("UTC"));

        ZonedDateTime expiryZonedDateTime;

        // For example, an inactivity expiry of 600 gives now plus 597 seconds, and the default
        // gives now plus 3596 seconds.
        Optional<Long> inactivityExpirySeconds = tokenResponse.getInactivityExpirySeconds();
        if (inactivityExpirySeconds.isPresent()) {
            expiryZonedDateTime = createFutureZonedDateTime(now, inactivityExpirySeconds.get());
        } else {
            expiryZonedDateTime = createFutureZonedDateTime(now, DEFAULT_EXPIRY_SECONDS);
            LOGGER.debug("No expiry provided from server.  Setting a default expiry to {}", expiryZonedDateTime);
        }

        return new QaSymphonyTokenConfiguration(accessTokenString, tokenTypeString, expiryZonedDateTime);
    }

    @VisibleForTesting
    ZonedDateTime createFutureZonedDateTime(ZonedDateTime now, Long additionalSeconds) {
        // Values of 3 or less are rejected because subtracting the buffer would leave an expiry at
        // or before now. Such a token would be replaced on every retrieval.
        if (additionalSeconds <= BUFFER_SECONDS) {
            throw new ConnectorException(
                    MessageFormat.format("Expiry of token is too small.  additionalSeconds = {0}", additionalSeconds));
        }
        return now.plusSeconds(additionalSeconds).minusSeconds(BUFFER_SECONDS);
    }
}
