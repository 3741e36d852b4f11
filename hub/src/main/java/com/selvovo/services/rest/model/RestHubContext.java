/*
 * Builds a context as two independent lists, artifact handles and configuration element
 * references, that are frozen at construction. Each list is checked for null and then copied, so
 * the object cannot change afterwards and callers may share it freely.
 */
package com.selvovo.services.rest.model;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.services.rest.model.api.RestArtifactHandleWithSummary;
import com.selvovo.services.rest.model.api.RestConfigurationElementReference;

import java.util.List;

/**
 * Represents a "context" as a list of configuration elements and a list of their associated artifact handles.
 */
public class RestHubContext {

	/**
	 * Immutable copy of the handles passed to the constructor; later changes to the caller's list
	 * do not reach it.
	 */
	private final List<RestArtifactHandleWithSummary> artifactHandles;

	/**
	 * Immutable copy as well; the getter returns this list itself, and any attempt to modify it
	 * throws.
	 */
	private final List<RestConfigurationElementReference> configurationElements;

	/**
	 * A null list fails at checkNotNull, and a null element fails inside ImmutableList.copyOf;
	 * both throw NullPointerException before the object exists.
	 */
	public RestHubContext(List<RestArtifactHandleWithSummary> artifactHandles,
			List<RestConfigurationElementReference> configurationElements) {
		this.artifactHandles = ImmutableList.<RestArtifactHandleWithSummary> copyOf(Preconditions.checkNotNull(artifactHandles));
		this.configurationElements = ImmutableList
				.<RestConfigurationElementReference> copyOf(Preconditions.checkNotNull(configurationElements));
	}

	public List<RestArtifactHandleWithSummary> getArtifactHandles() {
		return artifactHandles;
	}

	public List<RestConfigurationElementReference> getConfigurationElements() {
		return configurationElements;
	}

}
