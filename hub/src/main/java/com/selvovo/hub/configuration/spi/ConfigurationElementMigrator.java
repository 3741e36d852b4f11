package com.selvovo.hub.configuration.spi;

import java.util.Optional;

/**
 * Represents a migrator which migrates configuration elements
 * of a given type.
 *
 * @param <T> the type of configuration element that the migrator handles.
 */
public interface ConfigurationElementMigrator<T> {

	/**
	 * Migrate a specific element
	 * @param element the configuration element to migrate
	 * @return a migrated configuration element, or an empty
	 * Optional if no migration is necessary.
	 */
	Optional<T> migrate(T element);

	/**
	 * @return the configuration element type
	 * that this migrator handles.
	 */
	Class<T> getElementType();
}
