/*
 * Supplies a person handle for a transformation context given an optional existing handle. It may
 * return none, or fail with PersonReconciliationException.
 */
package com.selvovo.hub.transform;

import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.hub.transform.context.ValueTransformationContext;

import java.util.Optional;

public interface PersonHandleProviderService {

	Optional<PersonHandle> providePerson(ValueTransformationContext valueTransformationContext,
			Optional<PersonHandle> handle) throws PersonReconciliationException;

}
