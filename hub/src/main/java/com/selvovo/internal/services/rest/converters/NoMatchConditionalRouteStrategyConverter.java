/*
 * Converts the no-match strategy of conditional routing between its REST and service forms. A
 * strategy either sends unmatched data to a default target or decides whether to raise an error,
 * and the REST input is validated so that it is not configured to do both.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.hub.integration.route.NoMatchConditionalRouteStrategy;
import com.selvovo.hub.integration.route.Routing;
import com.selvovo.services.rest.model.RestNoMatchConditionalRouteStrategy;
import com.selvovo.services.rest.model.RestRouteTarget;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.util.Optional;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class NoMatchConditionalRouteStrategyConverter {

	private final RouteTargetConverter routeTargetConverter;

	@Inject
	NoMatchConditionalRouteStrategyConverter(RouteTargetConverter routeTargetConverter) {
		this.routeTargetConverter = routeTargetConverter;
	}

	public Optional<NoMatchConditionalRouteStrategy> convertFromRest(
			@Nullable RestNoMatchConditionalRouteStrategy restStrategy, Optional<Routing> originalRouting) {
		// A null REST strategy becomes an empty Optional and is never validated.
		return Optional.ofNullable(restStrategy).map(strategy -> convert(strategy, originalRouting));
	}

	private NoMatchConditionalRouteStrategy convert(RestNoMatchConditionalRouteStrategy restStrategy,
			Optional<Routing> originalRouting) {
		RestRouteTarget defaultTarget = restStrategy.getDefaultTarget();
		Boolean shouldError = restStrategy.shouldError();
		if (defaultTarget != null) {
			// With a default target set, shouldError may be null or false, but true is rejected.
			// The flag is then dropped, because the service strategy is built from the target
			// alone.
			WebServicePreconditions.validate(shouldError == null || !shouldError,
					"NoMatchStrategy cannot be configured to have a default target and error at the same time");

			return new NoMatchConditionalRouteStrategy(routeTargetConverter.toService(defaultTarget, originalRouting));
		}

		// Without a default target, shouldError is required. For example, a strategy with no
		// target and shouldError false builds one that neither errors nor routes.
		boolean shouldErrorPrimitive = WebServicePreconditions.validateNotNull(shouldError,
				"shouldError must be provided if defaultTargetCollectionPartitionId is not specified");
		return new NoMatchConditionalRouteStrategy(shouldErrorPrimitive);
	}

	public RestNoMatchConditionalRouteStrategy convertToRest(
			Optional<NoMatchConditionalRouteStrategy> strategyOptional) {
		// An empty Optional maps to null, which mirrors how convertFromRest treats a null REST
		// strategy.
		return strategyOptional
				.map(strategy ->
				new RestNoMatchConditionalRouteStrategy(routeTargetConverter.toRest(strategy.getDefaultTarget()),
						strategy.shouldError())).orElse(null);
	}

}
