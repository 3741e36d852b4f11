/*
 * Matches errors that look the same as a reference error, whatever their identity.
 */
package com.selvovo.hub.error;

import static com.google.common.base.Preconditions.checkNotNull;

import java.util.function.Predicate;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Test whether an {@link ApplicationError} duplicates a reference error by code, message, contexts and impact.
 */
public class ApplicationErrorDuplicatePredicate implements Predicate<ApplicationError> {

    private final ApplicationError reference;

    public ApplicationErrorDuplicatePredicate(final ApplicationError reference) {
        this.reference = checkNotNull(reference);
    }

    @Override
    public boolean test(final @Nullable ApplicationError e) {
        final ApplicationError error = checkNotNull(e);
        // Compares code, composed message (type message plus detail), both contexts and impact,
        // but not id, creation date, source or exception, so a re-created error with a new id
        // still counts as a duplicate; a null input throws NullPointerException.
        return error.getCode().equals(reference.getCode()) && error.getMessage().equals(reference.getMessage())
                && error.getCauseContext().equals(reference.getCauseContext())
                && error.getParticipantContext().equals(reference.getParticipantContext())
                && error.getImpact().equals(reference.getImpact());
    }
}
