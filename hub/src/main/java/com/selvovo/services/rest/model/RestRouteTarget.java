/*
 * One target side of a route: a collection partition id, container links and an artifact filter
 * predicate.
 */
package com.selvovo.services.rest.model;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class RestRouteTarget {

  private String targetCollectionPartitionId;
  private List<RestContainerLink> containerLinks;
  private RestArtifactFilterPredicate artifactFilterPredicate;

  public RestRouteTarget() { }

  /**
   * Convenience form for targets without container links: delegates with an empty immutable list,
   * so containerLinks is never null on this path.
   */
  public RestRouteTarget(String targetCollectionPartitionId,
      RestArtifactFilterPredicate artifactFilterPredicate) {
    this(targetCollectionPartitionId, ImmutableList.of(), artifactFilterPredicate);
  }

  public RestRouteTarget(String targetCollectionPartitionId, List<RestContainerLink> containerLinks,
      RestArtifactFilterPredicate artifactFilterPredicate) {
    // Id and links are mandatory and fail fast when null. The predicate is not checked and may be
    // null. Only the no-arg constructor can leave the id and links null.
    this.targetCollectionPartitionId = Preconditions.checkNotNull(targetCollectionPartitionId);
    this.containerLinks = Preconditions.checkNotNull(containerLinks);
    this.artifactFilterPredicate = artifactFilterPredicate;
  }

  public String getTargetCollectionPartitionId() {
    return targetCollectionPartitionId;
  }

  public List<RestContainerLink> getContainerLinks() {
    return containerLinks;
  }

  public RestArtifactFilterPredicate getArtifactFilterPredicate() {
    return artifactFilterPredicate;
  }
}
