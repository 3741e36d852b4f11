/*
 * Static factories for configuration predicates. One matches the single settings element; the
 * other matches an element of a configuration type by id through that type's model class
 * descriptor.
 */
package com.selvovo.hub.configuration;

import com.selvovo.internal.hub.configuration.SingletonConfigurationPredicate;
import com.selvovo.internal.hub.configuration.types.ModelClassDescriptor;

public class ConfigurationPredicates {

	/**
	 * @return a predicate for singleton types
	 */
	public static <T> ConfigurationPredicate<T> singleton() {
		return new SingletonConfigurationPredicate<T>();
	}

	public static <T> ConfigurationPredicate<T> idPredicate(ConfigurationType configurationType, Object id) {
		ModelClassDescriptor<T> descriptor = new ModelClassDescriptor<T>(configurationType);
		return descriptor.getIdPredicate(id);
	}

	/**
	 * Blocks instantiation of this factory holder.
	 */
	private ConfigurationPredicates() {

	}
}
