/*
 * Reports one overall integration status by asking the manual pauser and then the migration
 * lifecycle controller whether integrations are paused.
 */
package com.selvovo.services.integration;

import com.selvovo.hub.integration.IntegrationPauser;
import com.selvovo.hub.migration.MigrationLifecycleController;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class IntegrationStatusService {

    private final MigrationLifecycleController migrationLifecycleController;
    private final IntegrationPauser integrationPauser;

    public enum IntegrationStatus {
        NORMAL, PAUSED_BY_MIGRATION, PAUSED_MANUALLY
    }

    @Inject
    IntegrationStatusService(MigrationLifecycleController migrationLifecycleController,
            IntegrationPauser integrationPauser) {

        this.migrationLifecycleController = migrationLifecycleController;
        this.integrationPauser = integrationPauser;
    }

    /**
     * Manual pause is checked first, so when integrations are paused both manually and by a
     * migration the status is PAUSED_MANUALLY; NORMAL is returned only when neither reports a
     * pause.
     */
    public IntegrationStatus getIntegrationStatus() {
        if (integrationPauser.areIntegrationsPaused()) {
            return IntegrationStatus.PAUSED_MANUALLY;
        }

        if (migrationLifecycleController.areIntegrationsPausedByMigration()) {
            return IntegrationStatus.PAUSED_BY_MIGRATION;
        }

        return IntegrationStatus.NORMAL;
    }

}
