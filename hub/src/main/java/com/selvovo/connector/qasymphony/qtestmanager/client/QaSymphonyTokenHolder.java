/*
 * Caches one token for a server and user and hands it out under a lock, so concurrent callers
 * share a single token. The first retrieval requests a token, and later ones return the cached
 * token until its expiry passes. At that point the old token is revoked and a new one requested.
 * Revocation and reset clear the cache, so the next retrieval starts over. Every access to the
 * cached token happens under the reentrant lock, which lets revokeToken lock again from within
 * retrieveToken.
 */
package com.selvovo.connector.qasymphony.qtestmanager.client;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.ConnectorInterruptedException;
import com.selvovo.artifacts.rest.RestClient;

import java.time.ZonedDateTime;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QaSymphonyTokenHolder {

    private static final Logger LOGGER = LoggerFactory.getLogger(QaSymphonyTokenHolder.class);
    /**
     * Callers that wait longer than this for the lock get a ConnectorException instead of blocking
     * indefinitely.
     */
    private static final long MAX_LOCK_SECONDS = 60;

    private final ReentrantLock tokenLock;
    private final QaSymphonyTokenApiCaller tokenApiCaller;
    private final QaSymphonyTokenConfigurationCreator tokenConfigurationCreator;
    /**
     * Empty until the first retrieval and after a revoke or reset; guarded by tokenLock.
     */
    private Optional<QaSymphonyTokenConfiguration> tokenConfiguration = Optional.empty();
    private final ArtifactRepository artifactRepository;

    QaSymphonyTokenHolder(ArtifactRepository artifactRepository, ReentrantLock tokenLock) {
        this(artifactRepository, //
                tokenLock, //
                new QaSymphonyTokenApiCaller(), //
                new QaSymphonyTokenConfigurationCreator());
    }

    QaSymphonyTokenHolder(ArtifactRepository artifactRepository, //
            ReentrantLock tokenLock, //
            QaSymphonyTokenApiCaller tokenApiCaller, //
            QaSymphonyTokenConfigurationCreator tokenConfigurationCreator //
    ) {

        this.tokenLock = tokenLock;
        this.tokenApiCaller = tokenApiCaller;
        this.artifactRepository = artifactRepository;
        this.tokenConfigurationCreator = tokenConfigurationCreator;
    }

    /**
     * Retrieve a token and metadata
     */
    QaSymphonyTokenConfiguration retrieveToken(RestClient restClient, ArtifactRepository repository) {
        // The lock is held across the expiry check and any token request. A request that hits the
        // API limit can retry for up to 200 s, so other callers may time out after 60 s.
        lockTokenLock();
        try {
            return retrieveStoredToken(restClient, repository);
        } finally {
            tokenLock.unlock();
        }
    }

    private QaSymphonyTokenConfiguration retrieveStoredToken(RestClient restClient, ArtifactRepository repository) {
        QaSymphonyTokenConfiguration returnValue;
        if (tokenConfiguration.isPresent()) {
            returnValue = retrieveStoredTokenCheckingExpiry(tokenConfiguration.get(), restClient, repository);
        } else {
            returnValue = updateTokenUsageWithNewToken(restClient, repository);
        }
        return returnValue;
    }

    private QaSymphonyTokenConfiguration retrieveStoredTokenCheckingExpiry(QaSymphonyTokenConfiguration tokenConfig,
            RestClient restClient, ArtifactRepository repository) {
        LOGGER.trace("Retrieving stored token.");
        // The expiry is stored in UTC while now uses the default zone; isAfter compares instants,
        // so the zones do not affect the result.
        ZonedDateTime now = ZonedDateTime.now();
        ZonedDateTime expiry = tokenConfig.getExpiry();
        QaSymphonyTokenConfiguration returnValue;

        if (now.isAfter(expiry)) {
            LOGGER.trace("Expired.  Need new token.");
            // Revoking empties the cache even if the server call fails, so the request that
            // follows always replaces the token.
            revokeToken(restClient);
            returnValue = updateTokenUsageWithNewToken(restClient, repository);
        } else {
            LOGGER.trace("Token still valid.");
            returnValue = tokenConfig;
        }

        return returnValue;
    }

    void revokeToken(RestClient restClientWithoutToken) {
        lockTokenLock();
        try {
            // Nothing is sent when no token is cached.
            if (tokenConfiguration.isPresent()) {
                try {
                    tokenApiCaller.revokeTokenConfiguration(tokenConfiguration.get(), restClientWithoutToken);
                } catch (Exception e) {
                    LOGGER.warn("Unable to revoke token but continuing on.", e);
                }
            }
        } finally {
            // Clearing in finally empties the cache whether or not revocation succeeded.
            tokenConfiguration = Optional.empty();
            tokenLock.unlock();
        }

    }

    private QaSymphonyTokenConfiguration updateTokenUsageWithNewToken(RestClient restClient,
            ArtifactRepository repository) {
        // The credentials come from the repository the caller passed, not the one stored in this
        // holder. If generation or validation throws, the cache stays empty, because both callers
        // reach this point only with an empty cache.
        QaSymphonyTokenResponse tokenResponse = tokenApiCaller.generateNewToken(restClient, repository);
        QaSymphonyTokenConfiguration newConfiguration = tokenConfigurationCreator.createTokenConfiguration(tokenResponse);
        tokenConfiguration = Optional.of(newConfiguration);
        return newConfiguration;
    }

    /**
     * Drops the cached token without revoking it on the server.
     */
    public void reset() {
        lockTokenLock();
        try {
            tokenConfiguration = Optional.empty();
        } finally {
            tokenLock.unlock();
        }
    }

    @VisibleForTesting
    void lockTokenLock() {
        try {
            // Waits up to 60 s. On timeout it throws before the caller enters its try block, so
            // the caller's finally never unlocks a lock it did not take.
            if (!tokenLock.tryLock(MAX_LOCK_SECONDS, TimeUnit.SECONDS)) {
                throw new ConnectorException("Timed out waiting for lock.");
            }
        } catch (InterruptedException e) {
            ConnectorInterruptedException.handleInterruptedException(e);
        }
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this) //
                .add("ArtifactRepository", artifactRepository) //
                .toString();
    }

    public ArtifactRepository getRepository() {
        return artifactRepository;
    }

}
