/*
 * Builds Predicates over ApplicationError for filtering, such as those taken by the remove and
 * replace methods of ApplicationErrorService. Errors can be matched by id membership, impact,
 * source, error-type code, or overlap of cause or participant context. The id, impact, source and
 * code predicates are anonymous classes that null-check the input and give a readable toString.
 * The context predicates are lambdas made by negating an empty-intersection test.
 */
package com.selvovo.hub.error;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.context.HubContext;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Utility methods for creating or composing predicates of {@link ApplicationError}s
 */
public class ApplicationErrorPredicates {

    /**
     * Matches when the error's cause context and the given context have a non-empty intersection;
     * the participant variant below works the same way on getParticipantContext(), which also
     * includes the cause context.
     */
    public static Predicate<ApplicationError> matchesCauseContext(final HubContext causeContext) {
        return causeContextWithEmptyIntersectionPredicate(causeContext).negate();
    }

    public static Predicate<ApplicationError> matchesParticipantContext(final HubContext participantContext) {
        return participantContextWithEmptyIntersectionPredicate(participantContext).negate();
    }

    /**
     * Return a {@link Predicate} that returns true when an ApplicationError's id is the id of one of the given errors.
     * 
     * @param errors
     *            a collection of ApplicationErrors.
     * @return a predicate as described.
     */
    public static Predicate<ApplicationError> in(final Collection<ApplicationError> errors) {
        checkNotNull(errors, "Must provide errors");
        // The ids are captured now, so errors added to or removed from the collection afterwards
        // do not change what matches; duplicate ids collapse into one entry.
        final Set<String> ids = errors.stream().map(ApplicationError::getId).collect(Collectors.toSet());
        return new Predicate<ApplicationError>() {
            @Override
            public boolean test(final @Nullable ApplicationError input) {
                return ids.contains(checkNotNull(input).getId());
            }

            @Override
            public String toString() {
                // Sorted so the text is stable; for example, ids b and a print as "id in(a, b)".
                return MessageFormat.format("id in({0})", ids.stream().sorted().collect(Collectors.joining(", ")));
            }
        };
    }

    public static Predicate<ApplicationError> withImpact(final ErrorImpact impact) {
        checkNotNull(impact, "Must provide an impact");
        return new Predicate<ApplicationError>() {
            @Override
            public boolean test(final @Nullable ApplicationError input) {
                return checkNotNull(input).getImpact() == impact;
            }

            @Override
            public String toString() {
                return MessageFormat.format("impact={0}", impact);
            }
        };
    }

    public static Predicate<ApplicationError> withSource(final ErrorSource errorSource) {
        checkNotNull(errorSource, "Must provide an errorSource");
        return new Predicate<ApplicationError>() {
            @Override
            public boolean test(final @Nullable ApplicationError input) {
                // ErrorSource does not override equals, so this matches only the very same
                // instance, one of its shared constants.
                return checkNotNull(input).getSource().equals(errorSource);
            }

            @Override
            public String toString() {
                return MessageFormat.format("errorSource={0}", errorSource);
            }
        };
    }

    public static Predicate<ApplicationError> matchesErrorType(final ErrorType errorType) {
        checkNotNull(errorType, "Must provide an errorType");
        return new Predicate<ApplicationError>() {
            @Override
            public boolean test(final @Nullable ApplicationError input) {
                // Compares codes only, so a different ErrorType object with the same code also
                // matches.
                return checkNotNull(input).getCode().equals(errorType.getCode());
            }

            @Override
            public String toString() {
                return MessageFormat.format("code={0}", errorType.getCode());
            }
        };
    }

    private static Predicate<ApplicationError> participantContextWithEmptyIntersectionPredicate(
            final HubContext context) {
        checkNotNull(context, "Must provide context");
        // Unlike the public predicates, these lambdas do not null-check the input and keep the
        // default toString.
        return c -> c.getParticipantContext().intersection(context).isEmpty();
    }

    private static Predicate<ApplicationError> causeContextWithEmptyIntersectionPredicate(final HubContext context) {
        checkNotNull(context, "Must provide context");
        return c -> c.getCauseContext().intersection(context).isEmpty();
    }

    private ApplicationErrorPredicates() {
    }
}
