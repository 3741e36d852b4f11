/*
 * Reports configuration migration health by reading the status from
 * ConfigurationMigrationStatusProvider on every check. COMPLETED counts as healthy, and any other
 * status counts as unhealthy, with that status named in the message. It is registered as a Spring
 * component named "configurationMigration" and declares that it needs the database.
 */
package com.selvovo.internal.hub.configuration.migration.process;

import com.codahale.metrics.health.HealthCheck;
import com.google.common.base.Preconditions;
import com.selvovo.hub.configuration.migration.process.ConfigurationMigrationStatusProvider;
import com.selvovo.hub.executor.ProcessStatus;
import com.selvovo.hub.health.NamedHealthCheck;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ConfigurationMigrationHealthCheck extends NamedHealthCheck {
    private final ConfigurationMigrationStatusProvider configurationMigrationStatusProvider;

    @Inject
    ConfigurationMigrationHealthCheck(
            ConfigurationMigrationStatusProvider configurationMigrationStatusProvider) {
        // checkNotNull makes construction fail with a NullPointerException when no provider is
        // supplied.
        this.configurationMigrationStatusProvider = Preconditions.checkNotNull(configurationMigrationStatusProvider);
    }

    @Override
    public String getName() {
        return "configurationMigration";
    }

    @Override
    public HealthCheck.Result checkHealth() {
        ProcessStatus configurationMigrationStatus = configurationMigrationStatusProvider.get().getStatus();

        if (configurationMigrationStatus.equals(ProcessStatus.COMPLETED)) {
            return HealthCheck.Result.healthy();
        } else {
            // The status is appended through string concatenation, so the message ends with the
            // status's string form after "A configuration migration process is ".
            return HealthCheck.Result.unhealthy("A configuration migration process is " + configurationMigrationStatus);
        }
    }

    @Override
    public boolean isDatabaseRequired() {
        return true;
    }
}
