/*
 * Listens for the processing-lifecycle initialize event and, each time it arrives, asks the
 * migration scheduler to schedule the configuration delta migration. The scheduler then decides
 * whether to create a process or reprioritize existing ones.
 */
package com.selvovo.internal.hub.configuration.delta.migration.process;

import com.selvovo.hub.lifecycle.ProcessingLifecycleListener;
import com.selvovo.hub.lifecycle.events.ProcessingLifecycleInitializeEvent;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ConfigurationDeltaMigrationInitializer
        implements ProcessingLifecycleListener<ProcessingLifecycleInitializeEvent> {
    private final ConfigurationDeltaMigrationProcessScheduler scheduler;

    @Inject
    ConfigurationDeltaMigrationInitializer(ConfigurationDeltaMigrationProcessScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void onProcessingLifecycleEvent(ProcessingLifecycleInitializeEvent event) {
        // While an incomplete process already exists, the scheduler creates no new one, so a
        // repeated initialize event only reprioritizes the existing process.
        scheduler.scheduleConfigurationDeltaMigration();
    }
}
