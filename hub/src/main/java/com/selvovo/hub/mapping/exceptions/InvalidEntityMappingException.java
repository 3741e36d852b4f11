/*
 * Validation error for an entity mapping. It carries a validation status and the hub context of
 * the participant involved, which it exposes through ParticipantContextContributor.
 */
package com.selvovo.hub.mapping.exceptions;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.error.ParticipantContextContributor;

public class InvalidEntityMappingException extends ValidationException implements ParticipantContextContributor {

    private static final long serialVersionUID = 1L;
    private final HubContext participantContext;

    public InvalidEntityMappingException(ValidationStatus validationStatus, HubContext participantContext) {
        super(validationStatus);
        // A null context is rejected here, so getParticipantContext never returns null.
        this.participantContext = checkNotNull(participantContext, "Must provide a participantContext");
    }

    @Override
    public HubContext getParticipantContext() {
        return participantContext;
    }

    
}
