/*
 * Produces the REST form of a hub context by converting the same element handles twice: once into
 * REST artifact handles and once into configuration element references.
 */
package com.selvovo.internal.services.rest.converters;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.context.HubContext;
import com.selvovo.services.rest.model.RestHubContext;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class HubContextConverter {

	private final ConfigurationElementReferenceConverter configurationElementConverter;
	private final ElementHandleToRestArtifactHandleConverter artifactHandleConverter;

	@Inject
	HubContextConverter(ElementHandleToRestArtifactHandleConverter artifactHandleConverter,
			ConfigurationElementReferenceConverter configurationElementConverter) {
		// Both collaborators are required, so a missing one fails at construction rather than on
		// first use.
		this.artifactHandleConverter = checkNotNull(artifactHandleConverter);
		this.configurationElementConverter = checkNotNull(configurationElementConverter);
	}

	public RestHubContext toRest(HubContext context) {
		// A null context fails here with a NullPointerException before any conversion is done.
		checkNotNull(context);
		return new RestHubContext(
				artifactHandleConverter.toRestArtifactHandles(context.getElementHandles()),
				configurationElementConverter.toRestConfigurationElementReferences(context.getElementHandles()));
	}
}
