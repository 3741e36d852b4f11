/*
 * A runtime exception for a duplicate state transition that carries the hub context it arose in
 * and exposes it as a ParticipantContextContributor.
 */
package com.selvovo.internal.services.mapping.statetransition;

import com.google.common.base.Preconditions;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.error.ParticipantContextContributor;

public class StateTransitionDuplicateException extends RuntimeException implements ParticipantContextContributor {
	
	private static final long serialVersionUID = 1L;

	private final HubContext participantContext;
	
	public StateTransitionDuplicateException(String message, HubContext participantContext) {
		super(message);
		// A null context is rejected while the exception is being built, so getParticipantContext
		// never returns null.
		this.participantContext = Preconditions.checkNotNull(participantContext);
	}
	
	@Override
	public HubContext getParticipantContext() {
		return participantContext;
	}
	
}
