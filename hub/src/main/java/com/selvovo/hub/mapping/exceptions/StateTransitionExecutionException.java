/*
 * Wraps a failure raised while performing a state transition, together with an optional
 * description of that transition. The message is composed on each call to getMessage from the
 * description and the cause.
 */
package com.selvovo.hub.mapping.exceptions;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Strings;

import java.text.MessageFormat;
import java.util.Optional;

public class StateTransitionExecutionException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final Optional<String> descriptionOfTransition;
    
    public StateTransitionExecutionException(Optional<String> descriptionOfTransition, Exception cause) {
        super(cause);
        this.descriptionOfTransition = checkNotNull(descriptionOfTransition, "Must provide descriptionOfTransition");
        // RuntimeException accepts a null cause, so this check is what makes getCause non-null for
        // getMessage.
        checkNotNull(cause, "Must provide cause");
    }
    
    @Override
    public String getMessage() {
        // Example: description Close with cause message timeout gives: Attempted to perform
        // transition "Close". then a newline and timeout. With no description the quoted part is
        // dropped.
        String description = descriptionOfTransition.map(d -> MessageFormat.format(" \"{0}\"", d)).orElse("");
        return MessageFormat.format("Attempted to perform transition{0}.\n{1}", description, getCauseMessage());
    }
    
    private Object getCauseMessage() {
        String causeMessage = getCause().getMessage();
        // A cause with a null or empty message is named by its simple class name instead, as in
        // Encountered IllegalStateException.
        if (Strings.isNullOrEmpty(causeMessage)) {
            causeMessage = "Encountered " + getCause().getClass().getSimpleName();
        }
        return causeMessage;
    }
}
