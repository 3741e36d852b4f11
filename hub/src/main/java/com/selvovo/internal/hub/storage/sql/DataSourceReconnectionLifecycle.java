/*
 * Ties reconnection polling into the application service lifecycle. Start-up needs no work, and
 * stopping clears the reconnection service's polling flag so that a running background job ends
 * after its current attempt or sleep.
 */
package com.selvovo.internal.hub.storage.sql;

import com.selvovo.hub.lifecycle.ApplicationServiceLifecycle;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class DataSourceReconnectionLifecycle implements ApplicationServiceLifecycle {
	private final DataSourceReconnectionService dataSourceReconnectionService;

	@Inject
	DataSourceReconnectionLifecycle(DataSourceReconnectionService dataSourceReconnectionService) {
		this.dataSourceReconnectionService = dataSourceReconnectionService;
	}

	@Override
	public void initialize() {
	}

	@Override
	public void stop() {
		dataSourceReconnectionService.stopAttemptingToReconnect();
	}

}
