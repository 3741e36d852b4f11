package com.selvovo.hub.error;

import com.selvovo.hub.context.HubContext;

/**
 * Implemented by an exception, or a class wishing to contribute to an {@link ApplicationError#getParticipantContext()}
 */
public interface ParticipantContextContributor {

    /**
     * Get the participant context to associate with this exception.
     */
    public HubContext getParticipantContext();
}
