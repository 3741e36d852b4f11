package com.selvovo.services.artifact.event;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.hub.artifactevent.ArtifactEventChannel;

import java.util.List;
import java.util.Set;

/**
 * Base for wirings that handle one kind of configuration element, chosen via supports.
 */
public abstract class ArtifactEventSourceToChannelWiring {
	private final Class<?> supportedType;

	protected ArtifactEventSourceToChannelWiring(Class<?> supportedType) {
		// The supported type is required; supports dereferences it on every call.
		this.supportedType = Preconditions.checkNotNull(supportedType);
	}

	/**
	 * Indicates whether this implementation supports the given {@link ArtifactEventSource}
	 * {@link ArtifactEventSource#getConfigurationElement()}.
	 */
	public boolean supports(ArtifactEventSource artifactEventSource) {
		// Subclasses of the supported type also match, e.g. a wiring for a base class accepts
		// every subclass element.
		return supportedType.isAssignableFrom(artifactEventSource.getConfigurationElement().getClass());

	}

	/**
	 * Connects the given sources to the given channel.
	 */
	public abstract void connectSources(List<ArtifactEventSource> sources, ArtifactEventChannel channel,
			Set<SearchDefinition> searchDefinitions);
}
