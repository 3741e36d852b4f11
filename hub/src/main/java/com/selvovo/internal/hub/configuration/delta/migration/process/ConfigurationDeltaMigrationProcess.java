/*
 * A scheduled process that performs the configuration delta migration by handing the process
 * framework's progress tracker to the migration service, which does the actual work.
 */
package com.selvovo.internal.hub.configuration.delta.migration.process;

import com.selvovo.hub.configuration.delta.sql.ConfigurationDeltaMigrationService;
import com.selvovo.hub.executor.ProgressTracker;
import com.selvovo.hub.process.ProcessType;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ConfigurationDeltaMigrationProcess extends com.selvovo.hub.process.Process<String> {
    /**
     * The scheduler filters and creates processes by this type, the display factory matches on it,
     * and a configuration class exposes it as a bean.
     */
    static final ProcessType TYPE = ProcessType.create("configuration-delta-migration",
            "Configuration Changes Migration", ConfigurationDeltaMigrationProcess.class, String.class);

    private final ConfigurationDeltaMigrationService migrationService;

    @Inject
    ConfigurationDeltaMigrationProcess(ConfigurationDeltaMigrationService migrationService) {
        super(TYPE);
        this.migrationService = migrationService;
    }

    @Override
    public void run(ProgressTracker progressTracker, String data) {
        // The string payload is ignored; the scheduler always creates this process with empty
        // data.
        migrationService.migrate(progressTracker);
    }
}
