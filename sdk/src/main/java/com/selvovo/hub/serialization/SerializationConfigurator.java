package com.selvovo.hub.serialization;

import com.google.gson.GsonBuilder;

/**
 * Adds the type adapters of one area of the hub to the Gson used for storage and transfer.
 */
public interface SerializationConfigurator {

	/**
	 * Registrations made here can be overridden by configurators applied later.
	 */
	void configure(GsonBuilder gsonBuilder);

	/**
	 * Configurators are applied in ascending order of priority, so a higher priority is applied later and takes
	 * precedence.
	 */
	default int getPriority() {
		return 0;
	}
}
