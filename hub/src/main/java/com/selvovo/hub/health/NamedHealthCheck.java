/*
 * Wraps the Codahale HealthCheck so that subclasses implement checkHealth(). check() turns
 * anything thrown there into an unhealthy result and logs each unhealthy result at debug level,
 * prefixed with the check's name.
 */
package com.selvovo.hub.health;

import static com.google.common.base.Preconditions.checkNotNull;

import com.codahale.metrics.health.HealthCheck;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link HealthCheck} with an added name.
 */
public abstract class NamedHealthCheck extends HealthCheck {

    private final Logger logger;

    protected NamedHealthCheck() {
        this(LoggerFactory.getLogger(NamedHealthCheck.class));
    }

    protected NamedHealthCheck(Logger logger) {
        this.logger = checkNotNull(logger);
    }

    public abstract String getName();

    public abstract boolean isDatabaseRequired();

    @Override
    protected Result check() {
        Result result = doCheck();
        logUnhealthyResult(result);
        return result;
    }

    private Result doCheck() {
        Result result;
        try {
            // Catching Throwable also covers Errors such as OutOfMemoryError, so the registry
            // receives a Result rather than an exception.
            result = checkHealth();
        } catch (Throwable e) {
            // We catch an unexpected error in case there is an unhandled one.
            result = HealthCheck.Result.unhealthy("An unexpected error occured.");
        }

        return result;
    }

    private void logUnhealthyResult(HealthCheck.Result result) {
        if (!result.isHealthy()) {
            // For example, this logs "memoryUsage: Relevant errors are found."
            logger.debug(MessageFormat.format("{0}: {1}", getName(), result.getMessage()));
        }
    }

    public abstract HealthCheck.Result checkHealth();
}
