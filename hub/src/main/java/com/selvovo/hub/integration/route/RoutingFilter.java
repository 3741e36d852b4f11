package com.selvovo.hub.integration.route;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.integration.filter.ArtifactFilterPredicate;

/**
 * Provides a filter on artifacts in a collection to include in the routing.
 * <p>
 * This predicate should be for <strong>fields on an artifact</strong>, not about relationships. So all fields
 * should be jsonpath against the artifact, with no prefix. This doesn't look at:
 * <ul>
 * <li><code>endpoint1.attributes.fields.priority</code></li>
 * <li><code>endpoint1.attributes.links.["http://github.com/relationshipDefinitions/milestone::0"]</code></li>
 * </ul>
 * so what paths that is looking at are just:
 * <ul>
 * <li><code>attributes.fields.priority</code></li>
 * <li><code>attributes.links.["http://github.com/relationshipDefinitions/milestone::0"]</code></li>
 * </ul>
 */
public class RoutingFilter {
	/**
	 * Chooses the outcome when an artifact fails the routing filter predicate.
	 */
	public enum RoutingFilterNoMatchStrategy {
		/** throw an error if there is no match */
		ERROR,
		/** do not mirror the artifact if there is no match */
		IGNORE;
	}

	private final ArtifactFilterPredicate routingFilterPredicate;
	private final RoutingFilterNoMatchStrategy noMatchStrategy;

	public RoutingFilter(ArtifactFilterPredicate routingFilterPredicate,
			RoutingFilterNoMatchStrategy noMatchStrategy) {
		// Both values are required; there is no default strategy.
		this.routingFilterPredicate = checkNotNull(routingFilterPredicate);
		this.noMatchStrategy = checkNotNull(noMatchStrategy);
	}

	public ArtifactFilterPredicate getRoutingFilterPredicate() {
		return routingFilterPredicate;
	}

	public RoutingFilterNoMatchStrategy getNoMatchStrategy() {
		return noMatchStrategy;
	}
}
