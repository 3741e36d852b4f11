package com.selvovo.hub.configuration;

/**
 * Entry point to per-class persistence services, with a read-only variant available through
 * createReadOnlyCopy.
 */
public interface ConfigurationManagementService {

	/**
	 * @param clazz
	 *            the class
	 * @return the service to persist the configuration with the given type
	 */
	<T> ConfigurationPersistenceService<T> getConfigurationPersistenceService(Class<T> clazz);

	/**
	 * Similar to {@link #getConfigurationPersistenceService(Class)}, but results will include values of configuration
	 * elements of types that extend T, with limited functionality in sub-classes. For example,
	 * {@link ConfigurationPersistenceService#update(ConfigurationPredicate, Object)} will replace the attributes of T
	 * and leave any attributes of sub-classes untouched. In read-only mode, any configuration elements of sub-classes
	 * will be available as well.
	 * 
	 * @param clazz
	 *            the class
	 * @return the service to persist the configuration with the given type or sub-class
	 */
	<P, T extends P> ConfigurationPersistenceService<P> getEffectiveConfigurationPersistenceService(
			Class<T> clazz);

	/**
	 * Creates a read-only-delegate that only provides read-permission. Create, update, and delete will not be
	 * supported.
	 * 
	 * @return the read-only configuration management service
	 */
	ConfigurationManagementService createReadOnlyCopy();

	/**
	 * Indicates if the configuration is "partial", e.g. some attributes of the configuration will not be present.
	 * 
	 * @return true if so
	 */
	public boolean isPartial();


}
