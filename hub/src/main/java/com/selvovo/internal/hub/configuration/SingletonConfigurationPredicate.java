package com.selvovo.internal.hub.configuration;

import com.selvovo.hub.configuration.ConfigurationPredicate;

/**
 * Matches every input, so it selects the one instance of a type.
 */
public class SingletonConfigurationPredicate<T> extends ConfigurationPredicate<T> {

	@Override
	public boolean apply(T input) {
		return true; // singleton will always return true, for any input
	}

	@Override
	public String describe() {
		return "singleton instance";
	}

	
	
}
