/*
 * Maps filter strategies between the REST and service enums, each constant to its same-named
 * counterpart in both directions.
 */
package com.selvovo.internal.services.rest.converters;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.integration.filter.ArtifactFilter;
import com.selvovo.services.rest.model.RestArtifactFilter.RestFilterStrategy;
import com.selvovo.services.rest.model.WebServicePreconditions;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
class FilterStrategyConverter {

	ArtifactFilter.FilterStrategy toService(@Nullable RestFilterStrategy filterStrategy) {
		// A null strategy is rejected by the precondition before the switch.
		switch (WebServicePreconditions.validateNotNull(filterStrategy, "Must provide filterStrategy")) {
		case CREATION_ONLY:
			return ArtifactFilter.FilterStrategy.CREATION_ONLY;
		case ALWAYS:
			return ArtifactFilter.FilterStrategy.ALWAYS;
		}
		// Reached only for a REST constant not handled above. The value cannot be null here
		// because the precondition has already rejected null.
		throw new IllegalStateException(checkNotNull(filterStrategy).name());
	}

	RestFilterStrategy toRest(ArtifactFilter.FilterStrategy filterStrategy) {
		switch (filterStrategy) {
		case CREATION_ONLY:
			return RestFilterStrategy.CREATION_ONLY;
		case ALWAYS:
			return RestFilterStrategy.ALWAYS;
		}
		// Reached for any service constant not listed. A null argument fails earlier, in the
		// switch itself.
		throw new IllegalStateException(filterStrategy.name());
	}

}
