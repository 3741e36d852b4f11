/*
 * Writes one info line to a dedicated logger for each deleted artifact association pair. The line
 * names the current user, both artifact handles, and the integration's label.
 */
package com.selvovo.services.artifact;

import com.selvovo.hub.association.ArtifactAssociationPair;
import com.selvovo.hub.auth.UserContextService;
import com.selvovo.hub.configuration.LabelProvider;

import java.text.MessageFormat;

import javax.inject.Inject;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class DeletedArtifactAssociationPairLogger {

	static final String LOGGER_NAME = "deleted-pairs";

	/**
	 * Used solely for logging purposes.
	 */
	private final Logger logger = LoggerFactory.getLogger(LOGGER_NAME);

	private final LabelProvider labelProvider;

	private final UserContextService userContextService;

	@Inject
	DeletedArtifactAssociationPairLogger(LabelProvider labelProvider, UserContextService userContextService) {
		this.labelProvider = labelProvider;
		this.userContextService = userContextService;
	}

	public void logArtifactAssociationPairDeleted(@NonNull ArtifactAssociationPair pair) {

		// If the pair's integration is empty, "(no longer available)" replaces the label.
		// Otherwise the label provider supplies it.
		logger.info("{} deleted the artifact association between {} and {} in integration {}",
				getUser(),
				pair.getArtifactHandle().getArtifactHandle(),
				pair.getAssociatedArtifactHandle().getArtifactHandle(),
				pair.getIntegration().map(labelProvider::getLabel).orElse("(no longer available)"));

	}

	private String getUser() {
		// A name x yields User "x". With no name present, the result is "Unknown user".
		return userContextService.getUserName()
				.map(name -> MessageFormat.format("User \"{0}\"", name))
				.orElse("Unknown user");
	}

}
