/*
 * Validation error for a state transition that pairs a validation status with a participant hub
 * context and a message of its own.
 */
package com.selvovo.hub.mapping.exceptions;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.error.ParticipantContextContributor;

public class InvalidStateTransitionException extends ValidationException implements ParticipantContextContributor {

    private static final long serialVersionUID = 1L;
    private final HubContext participantContext;
    /**
     * Stored separately because getMessage is overridden to return this text in place of the
     * parent's message.
     */
    private final String message;

    public InvalidStateTransitionException(String message, ValidationStatus status, HubContext participantContext) {
        super(status);
        // Both checks run after super, so a null argument throws NullPointerException only once
        // the parent is built. Neither getter can then return null.
        this.message = checkNotNull(message, "Must provide a message");
        this.participantContext = checkNotNull(participantContext, "Must provide a participantContext");
    }

    @Override
    public HubContext getParticipantContext() {
        return participantContext;
    }
    
    @Override
    public String getMessage() {
        return message;
    }

}
