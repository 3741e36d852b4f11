/*
 * Callback that computes a value of type T from a given Configuration.
 */
package com.selvovo.internal.hub.configuration;

import com.selvovo.hub.configuration.spi.Configuration;

public interface ReadOperation<T> {
	public T perform(Configuration configuration);
}
