/*
 * On the processing lifecycle initialize event, asks DefaultConfigurationMigrationProcessScheduler
 * to schedule migration after an upgrade. The scheduler and the migration state decide whether any
 * work is needed, so this listener makes no checks of its own.
 */
package com.selvovo.internal.hub.configuration.migration.process;

import com.selvovo.hub.lifecycle.ProcessingLifecycleListener;
import com.selvovo.hub.lifecycle.events.ProcessingLifecycleInitializeEvent;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ConfigurationMigrationInitializer
        implements ProcessingLifecycleListener<ProcessingLifecycleInitializeEvent> {
    private final DefaultConfigurationMigrationProcessScheduler scheduler;

    @Inject
    ConfigurationMigrationInitializer(DefaultConfigurationMigrationProcessScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void onProcessingLifecycleEvent(ProcessingLifecycleInitializeEvent event) {
        scheduler.scheduleConfigurationMigrationOnUpgrade();
    }

}
