/*
 * Reschedules the artifact summary storage processes whenever configuration changes, by forwarding
 * each configurationChanged callback to the injected scheduler.
 */
package com.selvovo.internal.hub.collection.artifacts.process;

import com.selvovo.hub.collection.artifacts.process.ArtifactSummaryStorageProcessScheduler;
import com.selvovo.hub.configuration.ConfigurationChangeListener;

import org.springframework.stereotype.Component;

import lombok.AllArgsConstructor;

@Component
@AllArgsConstructor
public class ArtifactSummaryStorageConfigurationChangeListener implements ConfigurationChangeListener {
	/**
	 * Supplied through the Lombok-generated constructor.
	 */
	private final ArtifactSummaryStorageProcessScheduler artifactSummaryStorageProcessScheduler;

	@Override
	public void configurationChanged() {
		artifactSummaryStorageProcessScheduler.scheduleProcesses();
	}

}
