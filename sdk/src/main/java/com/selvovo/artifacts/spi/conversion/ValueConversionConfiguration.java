package com.selvovo.artifacts.spi.conversion;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * What a connector's configurator registers for value conversion: its converters (created through the repository's
 * injector; later registrations win over earlier ones for the same types) and its null value strategy.
 */
public class ValueConversionConfiguration {

	/**
	 * Kept in registration order, duplicates included, since later registrations win over earlier
	 * ones.
	 */
	private final List<Class<?>> converterClasses = new ArrayList<>();

	private @Nullable Class<? extends NullValueStrategy> nullValueStrategyClass;

	/**
	 * Registers a class implementing {@link ToEntityValueConverter}, {@link ToModelValueConverter} or both.
	 */
	public void registerConverter(Class<?> converterClass) {
		// Checked here so a wrong class fails at registration rather than when the converters are
		// created.
		if (!ToEntityValueConverter.class.isAssignableFrom(converterClass)
				&& !ToModelValueConverter.class.isAssignableFrom(converterClass)) {
			throw new IllegalArgumentException(converterClass.getName() + " is not a value converter");
		}
		converterClasses.add(converterClass);
	}

	public void registerNullValueStrategy(Class<? extends NullValueStrategy> strategyClass) {
		// Replaces any earlier strategy; stays null if never called.
		this.nullValueStrategyClass = strategyClass;
	}

	List<Class<?>> getConverterClasses() {
		// The list itself, not a copy.
		return converterClasses;
	}

	@Nullable
	Class<? extends NullValueStrategy> getNullValueStrategyClass() {
		return nullValueStrategyClass;
	}
}
