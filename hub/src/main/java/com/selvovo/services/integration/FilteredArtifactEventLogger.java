/*
 * Writes info records when an artifact event is filtered out of an integration or no longer
 * participates in it. Each record names the event and the integration's label and id.
 */
package com.selvovo.services.integration;

import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.integration.Integration;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class FilteredArtifactEventLogger {

	static final String LOGGER_NAME = "filtered-events";

	/**
	 * The logger is looked up by the shared name rather than by class, so both kinds of record go
	 * to one named log category.
	 */
	private final Logger LOGGER = LoggerFactory.getLogger(LOGGER_NAME);

	private final LabelProvider labelProvider;

	@Inject
	FilteredArtifactEventLogger(LabelProvider labelProvider) {
		this.labelProvider = labelProvider;
	}

	public void logArtifactEventFiltered(ArtifactEvent event, Integration integration) {
		LOGGER.info("Filtered event {} from integration \"{}\"({})", event, labelProvider.getLabel(integration),
				integration.getId());
	}
	
	public void logArtifactNotParticipatingInIntegration(Integration integration, ArtifactEvent event) {
		LOGGER.info("Event {} is no longer participating in the integration. \"{}\"({})", 
				event, labelProvider.getLabel(integration), integration.getId());
	}

}
