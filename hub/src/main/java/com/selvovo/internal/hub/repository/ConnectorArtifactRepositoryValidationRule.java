/*
 * Reports one CONNECTOR_REQUIREMENTS_UNSATISFIED error for each requirement that the repository's
 * connector lists as unsatisfied. The connector is found by the connector kind in the repository's
 * handle. Each error carries the requirement's message and a context built from the repository. A
 * connector with no unsatisfied requirements yields an empty list.
 */
package com.selvovo.internal.hub.repository;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ConnectorRequirement;
import com.selvovo.hub.configuration.validation.ValidationRule;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.repository.ConnectorDiscoveryService;
import com.selvovo.internal.hub.repository.error.RepositoryErrorType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ConnectorArtifactRepositoryValidationRule extends ValidationRule<ArtifactRepository> {

	private final ConnectorDiscoveryService connectorDiscoveryService;
	private final HubContextService contextService;

	@Inject
	ConnectorArtifactRepositoryValidationRule(ConnectorDiscoveryService connectorDiscoveryService,
											  HubContextService contextService) {
		this.connectorDiscoveryService = checkNotNull(connectorDiscoveryService);
		this.contextService = checkNotNull(contextService);
	}

	/**
	 * The resolved type is the only error type this rule emits.
	 */
	public Set<ErrorType> getResolvedErrorTypes() {
		return ImmutableSet.<ErrorType>of(RepositoryErrorType.CONNECTOR_REQUIREMENTS_UNSATISFIED);
	}

	@Override
	public List<ApplicationError> validate(ArtifactRepository repository) {
		checkNotNull(repository);

		// A mutable list that the helper fills and that is returned as is.
		List<ApplicationError> errors = new ArrayList<>();

		// Find the connector for the repository's connector kind
		ArtifactConnector artifactConnector = this.connectorDiscoveryService
				.getConnector(repository.toHandle().getConnectorKind());

		// Validate the Connector Requirements
		validateConnectorRequirements(errors, repository, artifactConnector);

		return errors;
	}

	private void validateConnectorRequirements(List<ApplicationError> errors, ArtifactRepository repository,
											   ArtifactConnector artifactConnector) {
		// The requirements come from the connector alone, so every repository of one connector
		// kind gets the same errors; the repository only supplies the error context.
		List<ConnectorRequirement<?>> unsatisfiedRequirements = artifactConnector.getUnsatisfiedRequirements();

		for (ConnectorRequirement<?> requirement : unsatisfiedRequirements) {
			// One error per requirement, added in the order the connector lists them; duplicate
			// requirements give duplicate errors.
			errors.add(ApplicationError
					.builder(RepositoryErrorType.CONNECTOR_REQUIREMENTS_UNSATISFIED)
					.causeContext(contextService.create(repository))
					.detailMessage(requirement.getMessage())
					.create()
			);
		}
	}
}
