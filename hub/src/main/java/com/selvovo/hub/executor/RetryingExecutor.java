/*
 * Runs a callable through CheckedExecutor.call and retries ConnectorExceptions that report a
 * temporary failure, for at most two attempts. An ApiLimitExceededException ends retrying at once,
 * and a permanent ConnectorException is rethrown immediately. Other exceptions, including the
 * NullPointerException for a null result, pass straight out.
 */
package com.selvovo.hub.executor;

import static java.util.Optional.empty;
import static java.util.Optional.of;

import com.selvovo.artifacts.exceptions.ApiLimitExceededException;
import com.selvovo.artifacts.exceptions.ConnectorException;

import java.util.Optional;
import java.util.concurrent.Callable;

import lombok.NonNull;

import org.springframework.stereotype.Component;

@Component
public class RetryingExecutor {

    private static final int DEFAULT_MAX_ATTEMPTS = 2;

    private final int maxAttempts;

    public RetryingExecutor() {
        maxAttempts = DEFAULT_MAX_ATTEMPTS;
    }

    public <T> T call(@NonNull Callable<T> callable) {
        Optional<ConnectorException> exception = empty();

        for (int attempt = 0; attempt < maxAttempts; attempt++) {
            try {
                return CheckedExecutor.call(callable);
            } catch (ApiLimitExceededException e) {
                exception = processException(exception, e);
                break;
            } catch (ConnectorException e) {
                if (e.isTemporaryFailure()) {
                    // retry
                    exception = processException(exception, e);
                } else {
                    throw e;
                }
            }
        }

        // Always present here, since the loop can only end without returning after recording an
        // exception.
        throw exception.get();
    }

    private Optional<ConnectorException> processException(Optional<ConnectorException> exception, ConnectorException e) {
        // Example: temporary failures A then B end with B thrown and A suppressed; the identity
        // check avoids self-suppression, which addSuppressed rejects.
        exception.filter(original -> original != e).ifPresent(original -> e.addSuppressed(original));
        return of(e);
    }
}
