package com.selvovo.hub.integration.route;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Schema;

import java.util.List;

public class RouteSource implements RouteEndpoint {
	private final String sourceCollectionPartitionId;
	private final List<ContainerAttribute> containerAttributes;
	private final Schema containmentSchema;

	/** Constructor without container attributes. */
	public RouteSource(String sourceCollectionPartitionId, Schema containmentSchema) {
		// Convenience form for a source with no container restrictions.
		this(sourceCollectionPartitionId, ImmutableList.of(), containmentSchema);
	}

	/** Constructor with container attributes. */
	public RouteSource(String sourceCollectionPartitionId, List<ContainerAttribute> containerAttributes,
			Schema containmentSchema) {
		// Every argument is required; an empty attribute list is allowed and is what the shorter
		// constructor passes.
		this.sourceCollectionPartitionId = checkNotNull(sourceCollectionPartitionId,
				"Must provide sourceCollectionPartitionId");
		// Copied into an immutable list, so the getter's result cannot be changed and later
		// changes to the caller's list are not seen.
		this.containerAttributes = ImmutableList
				.copyOf(checkNotNull(containerAttributes, "Must provide containerAttributes"));
		this.containmentSchema = Preconditions.checkNotNull(containmentSchema, "Must provide a containmentSchema");
	}

	/**
	 * Get the id of the source collection partition for this {@link RouteEndpoint}.
	 * 
	 * @return the collection partition id
	 */
	@Override
	public String getCollectionPartitionId() {
		return sourceCollectionPartitionId;
	}

	/**
	 * Get any container attributes that apply to this route.
	 */
	@Override
	public List<ContainerAttribute> getContainerAttributes() {
		return containerAttributes;
	}

	/**
	 * Get the containment schema for this {@link RouteEndpoint}.
	 */
	@Override
	public Schema getContainmentSchema() {
		return containmentSchema;
	}
}
