package com.selvovo.hub.association;

import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.error.ErrorSource;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.lifecycle.ProcessingLifecycleListener;
import com.selvovo.hub.lifecycle.events.ProcessingLifecycleInitializeEvent;
import com.selvovo.internal.hub.association.ArtifactAssociationErrorType;

import java.text.MessageFormat;
import java.util.Map;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Lifecycle listener component that creates Application Errors for known Artifact Association data corruption.
 * 
 * The processing logic is implemented by {@link ArtifactAssociationCorruptDataStorageService} first identifying that
 * Integration First Class Artifact Associations records exist that contain an Integrated Artifact Record where the
 * {@link ArtifactHandle integrationLocator} does not resolve to any known Integrated Artifact and then pushing that
 * information to this service to construct and persist the corresponding error.
 * 
 */
@Component
public class CorruptAssociationRecordErrorGenerator
		implements ProcessingLifecycleListener<ProcessingLifecycleInitializeEvent> {
	/**
	 * Warnings for corrupt records go to this logger before each error is persisted.
	 */
	private final Logger logger = LoggerFactory.getLogger(CorruptAssociationRecordErrorGenerator.class);

	private final ApplicationErrorService errorService;
	private final IntegrationService integrationService;
	private final HubContextService contextService;
	private final ArtifactAssociationCorruptDataStorageService corruptDataService;

	@Inject
	CorruptAssociationRecordErrorGenerator(ApplicationErrorService errorService,
			IntegrationService integrationService, HubContextService contextService,
			ArtifactAssociationCorruptDataStorageService corruptDataService) {
		this.errorService = errorService;
		this.integrationService = integrationService;
		this.contextService = contextService;
		this.corruptDataService = corruptDataService;
	}

	/**
	 * Runs on processing initialization, so errors reflect the corruption found when processing
	 * starts; each integration with a count gets one error.
	 */
	@Override
	public void onProcessingLifecycleEvent(ProcessingLifecycleInitializeEvent event) {
		// Identify associations w/ corrupted data
		final Map<String, Integer> corruptRecordCountByIntegrationId = corruptDataService
				.getNumberCorruptAssociationsByIntegrationId();

		// An empty map creates no errors.
		corruptRecordCountByIntegrationId.forEach(this::createCorruptArtifactAssociationRecordError);
	}

	/**
	 * One application error per integration, carrying the integration context so it appears
	 * against that integration.
	 */
	private void createCorruptArtifactAssociationRecordError(String integrationId, int corruptRecordCount) {
		final Integration integration;
		try {
			// A deleted integration can still have corrupt records; skipping it avoids an error
			// that has no context to attach to.
			integration = integrationService.retrieve(integrationId);
		} catch (NotFoundException e) {
			// No error is created for an integration that no longer exists
			return;
		}

		final String message = createErrorMessage(integrationId, corruptRecordCount);

		// The message is already formatted, so the extra argument fills no placeholder.
		logger.warn(message, corruptRecordCount);

		errorService.createApplicationError(
				ApplicationError.builder(ArtifactAssociationErrorType.ARTIFACT_ASSOCIATION_CORRUPTION)
						.causeContext(contextService.create(integration))
						.detailMessage(message)
						.source(ErrorSource.DATABASE_MIGRATION)
						.create());
	}

	private String createErrorMessage(String integrationId, int corruptRecordCount) {
		// Singular wording for exactly one record, plural otherwise, including zero. For example,
		// 3 gives "3 Artifact Association records with unknown Artifact Handles exist for
		// integrationId X."
		final String messagePattern = "{0} Artifact Association "
				+ (corruptRecordCount == 1 ? "record with unknown Artifact Handle exists"
						: "records with unknown Artifact Handles exist")
				+ " for integrationId {1}." + " Please contact Examplesoft Support for more information.";
		// MessageFormat applies locale grouping to the number, so 1234 renders as "1,234"; the id
		// is inserted as given.
		return MessageFormat.format(messagePattern, corruptRecordCount, integrationId);
	}

}
