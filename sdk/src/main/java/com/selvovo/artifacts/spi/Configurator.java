package com.selvovo.artifacts.spi;

/**
 * Configures one kind of configuration (value conversion, REST client, ...) of a connector; the kind is the type
 * argument. Configurators are created through the repository's injector.
 */
public abstract class Configurator<T> {

	/**
	 * Called with the configuration of the kind named by the type argument.
	 */
	public abstract void configure(T configurable);
}
