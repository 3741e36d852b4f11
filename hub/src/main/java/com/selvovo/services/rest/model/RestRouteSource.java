/*
 * One source side of a route: a collection partition id and its container links.
 */
package com.selvovo.services.rest.model;

import com.google.common.base.Preconditions;

import java.util.List;

public class RestRouteSource {

  private String sourceCollectionPartitionId;
  private List<RestContainerLink> containerLinks;

  public RestRouteSource() { }

  public RestRouteSource(String sourceCollectionPartitionId, List<RestContainerLink> containerLinks) {
    // Both arguments must be non-null or construction fails immediately; the list reference is
    // stored as passed, so its contents are not checked or copied.
    this.sourceCollectionPartitionId = Preconditions.checkNotNull(sourceCollectionPartitionId);
    this.containerLinks = Preconditions.checkNotNull(containerLinks);
  }

  public String getSourceCollectionPartitionId() {
    return sourceCollectionPartitionId;
  }

  public List<RestContainerLink> getContainerLinks() {
    return containerLinks;
  }

}
