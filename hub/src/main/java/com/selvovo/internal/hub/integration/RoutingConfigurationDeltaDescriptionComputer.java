/*
 * Builds a one-line, human-readable description of a routing configuration. formatRouting is the
 * entry point; when routes exist, it joins optional matching settings, each route's sources,
 * targets and no-match handling, and the artifact flow flag inside "Routing: (...)". Each element
 * id is shown through the supplied id-to-label map, falling back to the id itself when no label is
 * mapped. Target filter predicates are described by the injected artifact filter computer.
 */
package com.selvovo.internal.hub.integration;

import com.selvovo.hub.integration.filter.ArtifactFilterPredicate;
import com.selvovo.hub.integration.route.ArtifactMatching;
import com.selvovo.hub.integration.route.NoMatchConditionalRouteStrategy;
import com.selvovo.hub.integration.route.Route;
import com.selvovo.hub.integration.route.RouteSource;
import com.selvovo.hub.integration.route.RouteTarget;
import com.selvovo.hub.integration.route.Routing;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class RoutingConfigurationDeltaDescriptionComputer {

	private final ArtifactFilterConfigurationDeltaDescriptionComputer artifactFilterConfigurationDeltaDescriptionComputer;

	@Inject
	RoutingConfigurationDeltaDescriptionComputer(
			ArtifactFilterConfigurationDeltaDescriptionComputer artifactFilterConfigurationDeltaDescriptionComputer) {
		this.artifactFilterConfigurationDeltaDescriptionComputer = artifactFilterConfigurationDeltaDescriptionComputer;
	}

	/**
	 * Returns empty when there are no routes, so matching and flow settings alone produce no text.
	 * Example: one route from A to B, matching absent and flow on, gives "Routing: (Routes:
	 * [Route: ([A] => [B])],  Artifacts flowing)".
	 */
	public Optional<String> formatRouting(Routing routing, Map<Object, String> elementIdToLabelMap) {
		if (routing.getRoutes().isEmpty()) {
			return Optional.empty();
		}

		String description = "Routing: (";

		// The matching segment and its ", " separator are added together, only when matching is
		// configured.
		if (routing.getArtifactMatching().isPresent()) {
			description += formatArtifactMatching(routing.getArtifactMatching().get());
			description += ", ";
		}

		description += formatRoutes(routing.getRoutes(), elementIdToLabelMap);
		description += ", ";
		description += formatArtifactFlowing(routing.areArtifactsFlowing());
		description += ")";

		return Optional.of(description);
	}

	private String formatArtifactMatching(ArtifactMatching artifactMatching) {
		// A disabled matcher short-circuits, so its whitespace, case and multiple-match settings
		// are not described.
		if (!artifactMatching.isEnabled()) {
			return "Matching Disabled";
		}

		return MessageFormat
				.format("Matching Enabled: (Whitespace {0}, Case {1}, On Multiple Match: {2})",
						artifactMatching.isIgnoreWhiteSpace() ? "insensitive" : "sensitive",
						artifactMatching.isIgnoreCase() ? "insensitive" : "sensitive",
						artifactMatching.getMultipleMatchStrategy());
	}

	/**
	 * Routes are comma-joined inside "Routes: [" and "]"; this is only reached with a non-empty
	 * list.
	 */
	private String formatRoutes(List<Route> routes, Map<Object, String> elementIdToLabelMap) {
		return routes.stream().map(route -> formatRoute(route, elementIdToLabelMap)).collect(
				Collectors.joining(", ", "Routes: [", "]"));
	}

	private String formatRoute(Route route, Map<Object, String> elementIdToLabelMap) {
		// The no-match suffix carries its own leading ", " or is empty, so it attaches directly
		// after the target bracket.
		return MessageFormat.format(
				"Route: ([{0}] => [{1}]{2})",
				route.getRouteSources().stream().map(s -> formatRouteSource(s, elementIdToLabelMap)).collect(
						Collectors.joining(", ")),
				route.getRouteTargets().stream().map(s -> formatRouteTarget(s, elementIdToLabelMap)).collect(
						Collectors.joining(", ")),
				formatNoMatchStrategy(route.getNoMatchStrategy(), elementIdToLabelMap));
	}

	private String formatRouteSource(RouteSource routeSource, Map<Object, String> elementIdToLabelMap) {
		// Uses the label when the map has the partition id as a key, otherwise the id string
		// itself.
		return elementIdToLabelMap.getOrDefault(routeSource.getCollectionPartitionId(),
				routeSource.getCollectionPartitionId());
	}

	private String formatRouteTarget(RouteTarget routeTarget, Map<Object, String> elementIdToLabelMap) {
		Optional<ArtifactFilterPredicate> predicate = routeTarget.getArtifactFilterPredicate();
		String targetLabel = elementIdToLabelMap.getOrDefault(routeTarget.getCollectionPartitionId(),
				routeTarget.getCollectionPartitionId());

		if (!predicate.isPresent()) {
			return targetLabel;
		}

		// A filtered target renders as, e.g., "B (if: <predicate description>)".
		return MessageFormat.format(
				"{0} (if: {1})",
				targetLabel,
				artifactFilterConfigurationDeltaDescriptionComputer.formatArtifactFilterPredicate(predicate.get()));
	}

	private String formatNoMatchStrategy(Optional<NoMatchConditionalRouteStrategy> noMatchConditionalRouteStrategy,
			Map<Object, String> elementIdToLabelMap) {
		if (!noMatchConditionalRouteStrategy.isPresent()) {
			return "";
		}

		NoMatchConditionalRouteStrategy strategy = noMatchConditionalRouteStrategy.get();
		// Error is checked first, so it wins even when a default target is also set; with no
		// strategy the suffix is empty.
		if (strategy.shouldError()) {
			return ", Error if route does not match";
		} else if (!strategy.getDefaultTarget().isPresent()) {
			return ", Ignore if route does not match";
		}

		// The default target is formatted like any route target, including its filter predicate.
		return MessageFormat.format(", Default target: {0}",
				formatRouteTarget(strategy.getDefaultTarget().get(), elementIdToLabelMap));
	}

	private String formatArtifactFlowing(boolean areArtifactsFlowing) {
		// The leading space follows the ", " added by formatRouting.
		return areArtifactsFlowing ? " Artifacts flowing" : " Artifacts not flowing";
	}
}
