/*
 * One route linking a list of sources to a list of targets, with a strategy for the no-match case.
 * The full constructor copies both lists into immutable lists, so it rejects null lists or
 * elements. The no-arg constructor leaves every field null.
 */
package com.selvovo.services.rest.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class RestRoute {

  private List<RestRouteSource> routeSources;
  private List<RestRouteTarget> routeTargets;
  private RestNoMatchConditionalRouteStrategy noMatchStrategy;

  public RestRoute() { }

  public RestRoute(List<RestRouteSource> routeSources, List<RestRouteTarget> routeTargets,
      RestNoMatchConditionalRouteStrategy noMatchStrategy) {
    this.routeSources = ImmutableList.copyOf(routeSources);
    this.routeTargets = ImmutableList.copyOf(routeTargets);
    this.noMatchStrategy = noMatchStrategy;
  }

  public List<RestRouteSource> getRouteSources() {
    return routeSources;
  }

  public List<RestRouteTarget> getRouteTargets() {
    return routeTargets;
  }

  public RestNoMatchConditionalRouteStrategy getNoMatchStrategy() {
    return noMatchStrategy;
  }
}
