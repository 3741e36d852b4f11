/*
 * Top-level routing description: whether artifacts are flowing, the list of routes, artifact
 * matching and a routing filter. The flag and the routes are mandatory and checked at
 * construction. Matching and filter are optional and may be null.
 */
package com.selvovo.services.rest.model;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

public class RestRouting {

  private final Boolean areArtifactsFlowing;
  private final List<RestRoute> routes;
  private final RestArtifactMatching artifactMatching;
  private final RestRoutingFilter routingFilter;

  public RestRouting(
      @NonNull Boolean areArtifactsFlowing,
      @NonNull List<RestRoute> routes,
      RestArtifactMatching artifactMatching,
      RestRoutingFilter routingFilter
  ) {
    this.areArtifactsFlowing = Preconditions.checkNotNull(areArtifactsFlowing);
    // Copying into an immutable list means later changes to the caller's list do not reach this
    // object, and null elements are rejected.
    this.routes = ImmutableList.copyOf(Preconditions.checkNotNull(routes));
    this.artifactMatching = artifactMatching;
    this.routingFilter = routingFilter;
  }

  public Boolean getAreArtifactsFlowing() {
    return areArtifactsFlowing;
  }

  public List<RestRoute> getRoutes() {
    return routes;
  }

  public RestArtifactMatching getArtifactMatching() {
    return artifactMatching;
  }

  public RestRoutingFilter getRoutingFilter() {
    return routingFilter;
  }
}
