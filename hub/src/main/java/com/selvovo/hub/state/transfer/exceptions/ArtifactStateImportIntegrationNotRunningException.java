/*
 * Runtime exception raised when a named integration is not running. Its message is built with
 * MessageFormat from the integration name. It also carries a required HubContext, which it hands
 * back through the ParticipantContextContributor method.
 */
package com.selvovo.hub.state.transfer.exceptions;

import com.google.common.base.Preconditions;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.error.ParticipantContextContributor;

import java.text.MessageFormat;

public class ArtifactStateImportIntegrationNotRunningException extends RuntimeException
		implements ParticipantContextContributor {

	private static final long serialVersionUID = 1L;
	private final HubContext context;

	public ArtifactStateImportIntegrationNotRunningException(String integrationName, HubContext context) {
		super(MessageFormat.format("The following integration is not running: {0}.", integrationName));
		// The null check runs after super, so the message is already built; a null context then
		// fails with NullPointerException.
		this.context = Preconditions.checkNotNull(context);
	}

	@Override
	public HubContext getParticipantContext() {
		return context;
	}

}
