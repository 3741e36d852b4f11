/*
 * Contract for changes: createDelta and perform each map a Configuration to a ConfigurationDelta.
 */
package com.selvovo.internal.hub.configuration;

import com.selvovo.hub.configuration.spi.Configuration;
import com.selvovo.hub.configuration.spi.ConfigurationDelta;

public interface WriteOperation {

	ConfigurationDelta createDelta(Configuration configuration);

	ConfigurationDelta perform(Configuration configuration);

}
