/*
 * Describes one destination of a route: the target collection partition id, container attributes,
 * an optional artifact filter predicate and the containment schema, all fixed at construction. The
 * optional predicate is stored as a nullable field and rewrapped on read.
 */
package com.selvovo.hub.integration.route;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.integration.filter.ArtifactFilterPredicate;

import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

public class RouteTarget implements RouteEndpoint {
	private final String targetCollectionPartitionId;
	private final List<ContainerAttribute> containerAttributes;
	@Nullable
	private final ArtifactFilterPredicate artifactFilterPredicate;
	private final Schema containmentSchema;

	/** Constructor without container attribute. */
	public RouteTarget(String targetCollectionPartitionId, Optional<ArtifactFilterPredicate> artifactFilterPredicate,
			Schema containmentSchema) {
		// Delegates with an empty immutable attribute list, so getContainerAttributes returns an
		// empty list rather than null.
		this(targetCollectionPartitionId, ImmutableList.of(), artifactFilterPredicate, containmentSchema);
	}

	/** Constructor with container attribute. */
	public RouteTarget(String targetCollectionPartitionId, List<ContainerAttribute> containerAttributes,
			Optional<ArtifactFilterPredicate> artifactFilterPredicate, Schema containmentSchema) {
		this.targetCollectionPartitionId = checkNotNull(targetCollectionPartitionId,
				"Must provide targetCollectionPartitionId");
		// Copying into an ImmutableList means later changes to the caller's list do not reach this
		// target, and null elements are rejected.
		this.containerAttributes = ImmutableList
				.copyOf(checkNotNull(containerAttributes, "Must provide containerAttributes"));
		// The Optional itself must be non-null; an empty Optional is stored as null, which
		// getArtifactFilterPredicate turns back into an empty Optional.
		this.artifactFilterPredicate = checkNotNull(artifactFilterPredicate, "Must provide artifactFilterPredicate")
				.orElse(null);
		this.containmentSchema = Preconditions.checkNotNull(containmentSchema, "Must provide a containmentSchema");
	}

	/**
	 * Get the id of the target collection partition for this {@link RouteTarget}.
	 * 
	 * @return the collection partition id
	 */
	@Override
	public String getCollectionPartitionId() {
		return targetCollectionPartitionId;
	}

	/**
	 * Get any container attributes that apply to this route.
	 */
	@Override
	public List<ContainerAttribute> getContainerAttributes() {
		return containerAttributes;
	}

	public Optional<ArtifactFilterPredicate> getArtifactFilterPredicate() {
		return Optional.ofNullable(artifactFilterPredicate);
	}

	/**
	 * Get the containment schema for this {@link RouteEndpoint}.
	 */
	@Override
	public Schema getContainmentSchema() {
		return containmentSchema;
	}

	@Override
	public String toString() {
		// Prints only the partition id and the filter predicate; container attributes and the
		// schema are left out of the text.
		return MoreObjects.toStringHelper(RouteTarget.class) //
				.add("targetCollectionPartitionId", targetCollectionPartitionId) //
				.add("artifactFilterPredicate", artifactFilterPredicate) //
				.toString();
	}
}
