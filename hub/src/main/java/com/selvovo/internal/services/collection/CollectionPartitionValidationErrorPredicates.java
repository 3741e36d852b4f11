/*
 * Classifies an application error as an invalid collection partition error when it matches any of
 * the three listed error types.
 */
package com.selvovo.internal.services.collection;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorPredicates;
import com.selvovo.internal.services.error.ApplicationErrorType;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
class CollectionPartitionValidationErrorPredicates {
	private static final List<ApplicationErrorType> INVALID_COLLECTION_PARTITION_ERROR_TYPES = ImmutableList.of(ApplicationErrorType.OUTDATED_COLLECTION_PARTITION_OPTIONS,
			ApplicationErrorType.COLLECTION_PARTITION_PROJECT_NEEDS_RECONCILIATION, ApplicationErrorType.COLLECTION_PARTITION_INVALID_OPTIONS);

	public boolean isInvalidCollectionPartitionError(ApplicationError error) {
		// Each listed type is turned into a predicate by ApplicationErrorPredicates, and the
		// result is true as soon as one predicate accepts the error.
		return INVALID_COLLECTION_PARTITION_ERROR_TYPES.stream().map(ApplicationErrorPredicates::matchesErrorType).anyMatch(p -> p.test(error));
	}
}
