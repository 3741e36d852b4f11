package com.selvovo.hub.transform;

/**
 * Callback interface used to configure a {@link ValueTransformationRegistryBuilder}.
 */
public interface ValueTransformationRegistryConfigurator {
	/**
	 * Receives the builder before the registry is built, so additions made here take part in the
	 * id-uniqueness check.
	 */
	public void configure( ValueTransformationRegistryBuilder registry );
}
