/*
 * Creates a WebLinkBuilder for the target of a value transformation context. When the target has a
 * logical artifact, the builder comes from a new working copy of that artifact. Otherwise a
 * working copy of the plain artifact is made, and the builder comes from the artifact service for
 * the target's repository handle, bound to the target field cast to Field<List<WebLink>>. The
 * target must be present with a field and a repository handle, or an exception is thrown.
 */
package com.selvovo.internal.hub.transform.links;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.types.WebLinkBuilder;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactWorkingCopy;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.transform.links.ValueTransformationWebLinkBuilderFactory;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
public class DefaultValueTransformationWebLinkBuilderFactory implements ValueTransformationWebLinkBuilderFactory {

	private final Provider<ArtifactServiceLocator> artifactServiceLocator;

	@Inject
	public DefaultValueTransformationWebLinkBuilderFactory(Provider<ArtifactServiceLocator> artifactServiceLocator) {
		this.artifactServiceLocator = Preconditions.checkNotNull(artifactServiceLocator);
	}

	@Override
	public WebLinkBuilder newWebLinkBuilder(ValueTransformationContext context) {
		// A null context fails with NullPointerException and this message.
		Preconditions.checkNotNull(context, "Must provide context"); //$NON-NLS-1$

		// A logical working copy is created only when the target has a logical artifact.
		Optional<LogicalArtifactWorkingCopy> logicalWorkingCopy = context.getTarget()
				.flatMap(EntityContext::getLogicalArtifact).map(LogicalArtifact::createWorkingCopy);
		// The logical path wins, so a target that has both a logical artifact and a plain artifact
		// never uses the artifact service.
		if (logicalWorkingCopy.isPresent()) {
			return logicalWorkingCopy.get().newWebLinkBuilder();
		}

		// This second path is reached only when no logical artifact was found.
		Optional<ArtifactWorkingCopy> artifactWorkingCopy = context.getTarget()
				.flatMap(EntityContext::getArtifact)
				.map(artifact -> artifact.createWorkingCopy());
		// Optional.get on the target and on its field throws NoSuchElementException when either is
		// absent, and this happens before the "Target entity missing" check below.
		@SuppressWarnings("unchecked")
		Field<List<WebLink>> targetField = (Field<List<WebLink>>) context.getTarget().get().getField().get();
		// The service is resolved before orElseThrow, so a missing repository handle fails here
		// even when the artifact is absent.
		ArtifactService artifactService = getArtifactService(context);

		return artifactWorkingCopy
				.map(copy -> artifactService.newWebLinkBuilder(copy, targetField))
				.orElseThrow(() -> new IllegalStateException("Target entity missing")); //$NON-NLS-1$
	}

	/**
	 * Resolves the service through the locator on each call; get() throws NoSuchElementException
	 * if the target has no repository handle.
	 */
	private ArtifactService getArtifactService(ValueTransformationContext context) {
		return artifactServiceLocator.get().getArtifactService(
				context.getTarget().flatMap(EntityContext::getRepositoryHandle).get());
	}

}
