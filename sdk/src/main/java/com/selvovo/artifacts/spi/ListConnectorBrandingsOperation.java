package com.selvovo.artifacts.spi;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactConnectorBranding;

import java.util.List;

import javax.inject.Inject;

/**
 * Lists the brandings under which a connector is offered besides its default one.
 */
public abstract class ListConnectorBrandingsOperation {

	/**
	 * Field injection, so the injector that creates the operation must provide the
	 * ArtifactConnector.
	 */
	@Inject
	private ArtifactConnector connector;

	protected abstract List<ArtifactConnectorBranding> listAdditionalBrandings();

	/**
	 * A branding with the key and label, whose icons are resources beside the connector class.
	 */
	protected ArtifactConnectorBranding newBranding(String key, String label) {
		// Icons are looked up beside the connector's concrete class, not beside this operation's
		// class.
		return new ArtifactConnectorBranding(connector.getClass(), key, label);
	}

	/**
	 * Called by the runtime.
	 */
	public List<ArtifactConnectorBranding> execute() {
		// Copied into an immutable list. Guava rejects null brandings.
		return ImmutableList.copyOf(listAdditionalBrandings());
	}
}
