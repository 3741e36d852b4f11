package com.selvovo.internal.hub.logging.masking;

import com.google.common.base.Preconditions;
import com.google.common.base.Ticker;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * A handler for the temporary secrets that are detected in a log message. Secrets added to this container will be
 * added to the container of all other recently read secrets.
 */
@Component
public class TemporarySecretFilter extends AbstractSecretFilter {

    private static final Object VALUE = new Object();

    private final Cache<String, Object> temporarySecrets;

    @Inject
    public TemporarySecretFilter() {
        this(Ticker.systemTicker());
    }

    TemporarySecretFilter(Ticker ticker) {
        // Entries expire an hour after their last write; each removal rebuilds the pattern so
        // expired secrets stop being masked.
        temporarySecrets = CacheBuilder.newBuilder().expireAfterWrite(1, TimeUnit.HOURS)
                .removalListener(notification -> updateFilterPattern()).ticker(Preconditions.checkNotNull(ticker))
                .build();
    }

    @Override
    protected void putSecret(String secret) {
        temporarySecrets.put(secret, VALUE);
    }

    @Override
    protected Set<String> getSecrets() {
        return temporarySecrets.asMap().keySet();
    }

    /**
     * Forces pending expirations, and the resulting pattern updates, to run now instead of on
     * later cache access.
     */
    void cleanUp() {
        temporarySecrets.cleanUp();
    }
}
