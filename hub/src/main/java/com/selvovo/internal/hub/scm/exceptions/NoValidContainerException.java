/*
 * Unchecked exception thrown when a container-link field finds no container in the target
 * repository. It carries the hub context, which error reporting reads through
 * getParticipantContext.
 */
package com.selvovo.internal.hub.scm.exceptions;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.error.ParticipantContextContributor;

import java.text.MessageFormat;

public class NoValidContainerException extends RuntimeException implements ParticipantContextContributor {

	private static final long serialVersionUID = 1L;

	private final HubContext context;

	public NoValidContainerException(Field<ContainerLink> field, ArtifactRepositoryHandle repositoryHandle,
			HubContext context) {
		// The message is built by a static helper because the super call must come before any
		// other statement.
		super(createMessage(field, repositoryHandle));

		// A null context fails here with a NullPointerException rather than later, during
		// reporting.
		this.context = Preconditions.checkNotNull(context);
	}

	private static String createMessage(Field<ContainerLink> field, ArtifactRepositoryHandle repositoryHandle) {
		// For example, {0} becomes the field's log identity and {1} becomes the repository
		// handle's toString.
		return MessageFormat.format("Could not find a container {0} for the target artifact in repository {1}.",
				field.logIdentity(), repositoryHandle.toString());
	}

	@Override
	public HubContext getParticipantContext() {
		return context;
	}

}
