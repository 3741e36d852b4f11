/*
 * Fills in a default collection for value transformations whose configuration type needs one, and
 * leaves any collection already chosen untouched.
 */
package com.selvovo.internal.services.mapping.model;

import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueTransformationCollectionConfiguration;

import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class ValueTransformationConfigurator {
	
	/**
	 * Does nothing unless the builder's configuration type is a collection configuration and no
	 * collection id is set yet. For example, a builder already pointing at collection A keeps A.
	 */
	public void configure(ValueTransformationBuilder<?, ?, ?> transformation, Collection collection) {
		if (requiresCollection(transformation) && !hasCollectionConfigured(transformation)) {
			setCollection(transformation, collection);
		}
	}

	private boolean requiresCollection(ValueTransformationBuilder<?, ?, ?> builder) {
		return ValueTransformationCollectionConfiguration.class.isAssignableFrom(builder.getConfigurationType());
	}
	
	/**
	 * A null configuration, a configuration of another class, or one with an empty collection id
	 * all count as not configured.
	 */
	private boolean hasCollectionConfigured(ValueTransformationBuilder<?, ?, ?> builder) {
		return Optional.ofNullable(builder.getConfiguration())
				.filter(ValueTransformationCollectionConfiguration.class::isInstance)
				.map(ValueTransformationCollectionConfiguration.class::cast)
				.flatMap(ValueTransformationCollectionConfiguration::getCollectionId)
				.isPresent();
	}
	
	private ValueTransformationBuilder<ValueTransformationCollectionConfiguration, ?, ?> setCollection(
			ValueTransformationBuilder<?, ?, ?> builder, Collection collection) {
		// The cast relies on the requiresCollection check made in configure. Only the collection's
		// id goes into the new configuration.
		return ((ValueTransformationBuilder<ValueTransformationCollectionConfiguration, ?, ?>) builder).configure(new ValueTransformationCollectionConfiguration(collection.getId()));
	}	
	
}
