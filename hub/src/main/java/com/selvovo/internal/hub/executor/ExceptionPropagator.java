package com.selvovo.internal.hub.executor;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Throwables;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ExceptionPropagator {

    /**
     * Like {@link Throwables#throwIfUnchecked(Throwable)}, but wraps checked exceptions in a
     * {@link RuntimeException} that carries any SQL "next" exceptions as suppressed exceptions.
     * 
     * @param exception
     *            the exception to throw or wrap
     * @return a never-returning exception (for convenience, to use {@code throw propagate(e)})
     */
    public static RuntimeException propagate(
            Throwable exception) {
        checkNotNull(exception, "Must provide an exception");
        Throwables.throwIfUnchecked(exception);
        RuntimeException runtimeException = new RuntimeException(exception);
        decorateWithSuppressedNextException(runtimeException, exception);
        // Always throws; the declared return type lets callers write throw propagate(e).
        throw runtimeException;
    }

    /**
     * Since the causal hierarchy does not contain a link to any "next" exception, those of any SQLException in the
     * chain are added as suppressed exceptions.
     */
    private static void decorateWithSuppressedNextException(RuntimeException toDecorate, Throwable cause) {
        List<Throwable> chain = Throwables.getCausalChain(cause);

        List<SQLException> sqlNextExceptions = chain
                .stream()
                .filter(t -> t instanceof SQLException)
                .flatMap(nextExceptionChain())
                .distinct()
                .collect(Collectors.toList());

        // Skip next exceptions that are already in the causal chain.
        sqlNextExceptions.removeAll(chain);

        for (SQLException sqlChained : sqlNextExceptions) {
            toDecorate.addSuppressed(sqlChained);
        }
    }

    private static Function<Throwable, Stream<SQLException>> nextExceptionChain() {
        return t -> {
            SQLException sqlException = (SQLException) t;
            List<SQLException> chain = new ArrayList<>();
            SQLException nextException = sqlException.getNextException();
            // The contains check stops on cyclic next chains, which would otherwise loop forever.
            while (nextException != null && !chain.contains(nextException)) {
                chain.add(nextException);
                nextException = nextException.getNextException();
            }
            return chain.stream();
        };
    }

    private ExceptionPropagator() {
    }
}
