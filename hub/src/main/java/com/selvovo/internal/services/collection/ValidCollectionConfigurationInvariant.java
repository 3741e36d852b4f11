package com.selvovo.internal.services.collection;

import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.configuration.constraints.ConfigurationInvariant;

import org.springframework.stereotype.Component;

/**
 * A {@link Collection} is valid iff {@link Collection#validate()} returns a {@link ValidationStatus}
 * with no errors.
 */
@Component
class ValidCollectionConfigurationInvariant extends ConfigurationInvariant<Collection> {
	/**
	 * This delegates entirely to the collection's own validation, so any error it reports breaks
	 * the invariant.
	 */
	@Override
	public ValidationStatus validate(Collection element) {
		return element.validate();
	}
}
