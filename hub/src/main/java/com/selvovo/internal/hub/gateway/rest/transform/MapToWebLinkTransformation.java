/*
 * Turns a map into a WebLink by filling a WebLinkBuilder and then building the link. The
 * WebLinkBuilder is taken from the logical artifact working copy that is the current context
 * target. It therefore works only while a LogicalArtifactWorkingCopy is being filled, as inside
 * the web-link list transformation that the logical artifact mapping registers.
 */
package com.selvovo.internal.hub.gateway.rest.transform;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.types.WebLinkBuilder;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.artifactmodel.LogicalArtifactWorkingCopy;
import com.selvovo.hub.transform.ValueTransformationRegistryBuilderFactory;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
class MapToWebLinkTransformation extends RestMapToEntityTransformation<WebLinkBuilder, WebLink> {

	@Inject
	MapToWebLinkTransformation(ArtifactModelService artifactModelService,
			Provider<ValueTransformationRegistryBuilderFactory> registryBuilderFactory) {
		super("map-to-weblink", "Map To Web Link", ValueType.create(WebLink.class), artifactModelService,
				registryBuilderFactory);
	}

	@Override
	protected WebLink createEntity(WebLinkBuilder builder) {
		return builder.create();
	}

	@Override
	protected WebLinkBuilder createWorkingCopy(ValueTransformationContext context) {
		// An absent target, or one that is not a LogicalArtifactWorkingCopy, becomes null here,
		// and checkNotNull then throws NullPointerException.
		LogicalArtifactWorkingCopy artifactWorkingCopy = context.getTarget()
				.map(EntityContext::getEntity)
				.filter(LogicalArtifactWorkingCopy.class::isInstance)
				.map(LogicalArtifactWorkingCopy.class::cast)
				.orElse(null);
		return Preconditions.checkNotNull(artifactWorkingCopy).newWebLinkBuilder();
	}

}
