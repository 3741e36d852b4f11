package com.selvovo.hub.transform;

import com.google.common.base.Preconditions;

/**
 * Abstract base class for factories of {@link ValueTransformationBuilder}s associated with particular transformation
 * ids.
 * <p>
 * Implementations must implement the {@link #create(Object)} method so that the built builder can be created with any
 * supplied configuration data.
 * </p>
 *
 * @param <C> the type of configuration data that the builder can use in a build method
 */
public abstract class ValueTransformationBuilderFactory<C> {
	private final String id;
	private final Class<C> configurationType;

	/**
	 * Null id or configurationType fails immediately. Emptiness of the id is not checked.
	 */
	protected ValueTransformationBuilderFactory( String id, Class<C> configurationType ) {
		this.id = Preconditions.checkNotNull( id, "Must provide an id" );
		this.configurationType = Preconditions.checkNotNull( configurationType, "Must provide configurationType" );
	}

	public String getId() {
		return id;
	}

	public Class<C> getConfigurationType() {
		return configurationType;
	}

	/**
	 * Each call is expected to build a builder for this factory's id, using the given
	 * configuration.
	 */
	public abstract ValueTransformationBuilder<C, ?, ?> create( C configuration );
}
