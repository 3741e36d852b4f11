/*
 * Checks that the connector behind each repository collection of an integration is licensed.
 * Collections are retrieved by id in order, and non-repository collections are skipped. The check
 * stops at the first unlicensed connector, so the result holds at most one error, marked as
 * blocking services and naming that connector kind.
 */
package com.selvovo.internal.services.integration;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationValidationRule;
import com.selvovo.hub.repository.license.LicensedConnectorService;
import com.selvovo.internal.services.error.ApplicationErrorType;

import java.text.MessageFormat;
import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Validates that all the connectors used in the integration are licensed
 * 
 */
@Component
class IntegrationLicensedConnectorValidationRule extends IntegrationValidationRule {

	private final LicensedConnectorService licensedConnectorService;
	private final CollectionService collectionService;

	@Inject
	IntegrationLicensedConnectorValidationRule(HubContextService contextService,
			LicensedConnectorService licensedConnectorService, CollectionService collectionService) {
		super(contextService);
		this.licensedConnectorService = checkNotNull(licensedConnectorService);
		this.collectionService = checkNotNull(collectionService);
	}

	@Override
	public List<ApplicationError> validate(Integration integration) {
		// Because of the early return, a second unlicensed connector in the same integration is
		// not reported until the first one is licensed.
		for (String collectionId : integration.getCollectionIds()) {
			Collection collection = collectionService.retrieve(collectionId);
			if (collection instanceof RepositoryCollection) {
				// The connector kind is read from the collection's repository handle and passed to
				// the license service unchanged.
				String connectorKind = ((RepositoryCollection) collection).getRepositoryHandle().getConnectorKind();
				if (!licensedConnectorService.isLicensed(connectorKind)) {
					String errorMessage = MessageFormat.format("The license does not allow the {0} connector.",
							connectorKind);
					return ImmutableList.of(newErrorBuilder(ApplicationErrorType.CONNECTOR_NOT_LICENSED, integration)
							.impact(ErrorImpact.BLOCKS_SERVICES).detailMessage(errorMessage).create());
				}
			}
		}
		// No repository collections, or no collections at all, also give an empty list.
		return ImmutableList.of();
	}
}
