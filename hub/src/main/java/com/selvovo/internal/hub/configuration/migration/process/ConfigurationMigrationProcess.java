/*
 * Defines the configuration migration process type and runs one migration per HubContext. The
 * scheduler creates ScheduledProcess instances of TYPE whose data is a HubContext, and run passes
 * that context and the progress tracker to the migrator inside an application scope.
 */
package com.selvovo.internal.hub.configuration.migration.process;

import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.error.ErrorSource;
import com.selvovo.hub.executor.ProgressTracker;
import com.selvovo.hub.process.ProcessType;
import com.selvovo.hub.scope.ApplicationScope;
import com.selvovo.hub.scope.ScopeDetector;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * A Process that performs the asynchronous configuration migration process on a hub ({@link HubContext})
 * level.
 */
@Component
public class ConfigurationMigrationProcess extends com.selvovo.hub.process.Process<HubContext> {
    /**
     * TYPE identifies these processes everywhere. The scheduler, the display data factory, the
     * success listener and the Spring type bean all compare against or expose this one instance.
     */
    public static final ProcessType TYPE = ProcessType.create("configuration-migration", "Configuration Migration",
            ConfigurationMigrationProcess.class, HubContext.class, ErrorSource.CONFIGURATION_MIGRATION);

    private final ConfigurationMigrationProcessConfigurationMigrator migrator;
    private final ScopeDetector scopeDetector;

    @Inject
    ConfigurationMigrationProcess(ConfigurationMigrationProcessConfigurationMigrator migrator, ScopeDetector scopeDetector) {
        super(TYPE);
        this.migrator = migrator;
        this.scopeDetector = scopeDetector;
    }

    @Override
    public void run(ProgressTracker progressTracker, HubContext data) {
        // wrapInScope returns a Runnable, and it is invoked immediately, so the migration runs
        // within ApplicationScope; without the trailing run() nothing would be migrated.
        scopeDetector.wrapInScope(ApplicationScope.class, () -> migrator.migrate(progressTracker, data)).run();
    }

}
