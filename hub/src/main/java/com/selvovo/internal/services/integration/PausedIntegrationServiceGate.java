/*
 * Service gate that allows processing only while integrations are paused neither by the
 * integration pauser nor by a migration. The context argument is not used. The answer depends only
 * on those two flags, which are read again on every call.
 */
package com.selvovo.internal.services.integration;

import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.integration.IntegrationPauser;
import com.selvovo.hub.lifecycle.ServiceGate;
import com.selvovo.hub.migration.MigrationLifecycleController;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class PausedIntegrationServiceGate implements ServiceGate {

	private final IntegrationPauser integrationPauser;
	private final MigrationLifecycleController migrationLifecycleController;

	@Inject
	PausedIntegrationServiceGate(IntegrationPauser integrationPauser,
			MigrationLifecycleController migrationLifecycleController) {
		this.integrationPauser = integrationPauser;
		this.migrationLifecycleController = migrationLifecycleController;
	}

	@Override
	public boolean canProcess(HubContext context) {
		// Short-circuits, so the migration controller is not queried when the pauser already
		// reports a pause.
		return !integrationPauser.areIntegrationsPaused() && !migrationLifecycleController.areIntegrationsPausedByMigration();
	}
}
