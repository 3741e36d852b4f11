/*
 * Turns REST integration scenarios into stored integrations and keeps them consistent. Create and
 * update first run the scenario-wide containment checks of the validator, then per-integration
 * checks. Each integration is then normalised before the integration service stores it: collection
 * pairs get routing when the style supports it, and version control update integrations get a
 * source lookup key. Enablement changes skip validation and only rewrite the enabled flag on a
 * fresh copy of the stored integration. determineIntegration resolves a scenario id to the single
 * integration that scenario holds.
 */
package com.selvovo.internal.services.rest;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.artifacts.versioncontrol.VersionControlStandardFields;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.RepositoryCollectionCapabilitiesService;
import com.selvovo.hub.integration.ArtifactFlowDirectionality;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationBuilder;
import com.selvovo.hub.integration.IntegrationScenario;
import com.selvovo.hub.integration.IntegrationScenarioService;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.integration.SourceLookupKeyService;
import com.selvovo.hub.integration.route.Routing;
import com.selvovo.internal.services.rest.converters.IntegrationConverter;
import com.selvovo.internal.services.rest.converters.IntegrationScenarioConverter;
import com.selvovo.services.rest.model.RestIntegration;
import com.selvovo.services.rest.model.RestIntegrationScenario;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class IntegrationScenarioController {

	private final IntegrationScenarioConverter integrationScenarioConverter;
	private final IntegrationConverter integrationConverter;
	private final IntegrationService integrationService;
	private final RepositoryCollectionService repositoryCollectionService;
	private final RepositoryCollectionCapabilitiesService repositoryCollectionCapabilitiesService;
	private final IntegrationScenarioIntegrationValidator integrationValidator;
	private final ContainerIntegrationCollectionFilter containerIntegrationCollectionFilter;
	private final SourceLookupKeyService sourceLookupKeyService;
	private final IntegrationScenarioService integrationScenarioService;

	@Inject
	IntegrationScenarioController(IntegrationScenarioConverter integrationScenarioConverter,
			IntegrationConverter integrationConverter, IntegrationService integrationService,
			RepositoryCollectionService repositoryCollectionService,
			RepositoryCollectionCapabilitiesService repositoryCollectionCapabilitiesService,
			IntegrationScenarioIntegrationValidator integrationValidator,
			ContainerIntegrationCollectionFilter containerIntegrationCollectionFilter,
			SourceLookupKeyService sourceLookupKeyService,
			IntegrationScenarioService integrationScenarioService) {
		super();
		this.integrationScenarioConverter = integrationScenarioConverter;
		this.integrationConverter = integrationConverter;
		this.integrationService = integrationService;
		this.repositoryCollectionService = repositoryCollectionService;
		this.repositoryCollectionCapabilitiesService = repositoryCollectionCapabilitiesService;
		this.integrationValidator = integrationValidator;
		this.containerIntegrationCollectionFilter = containerIntegrationCollectionFilter;
		this.sourceLookupKeyService = sourceLookupKeyService;
		this.integrationScenarioService = integrationScenarioService;
	}

	/**
	 * Ids are returned in request order. An integration that already carries an id is passed
	 * through without validation or saving. Only integrations without an id are converted,
	 * validated, normalised and created. The id returned is read from the converted integration,
	 * so the converter must have assigned it.
	 */
	List<String> ensureAllIntegrationsCreatedAndGetIds(RestIntegrationScenario restIntegrationScenario) {
		// Runs once for the whole scenario before the stream starts, so a containment error aborts
		// the call before any integration is created.
		integrationValidator.validateContainmentIntegrationCollections(restIntegrationScenario);
		return WebServicePreconditions.validateNotNull(restIntegrationScenario.getIntegrations(),
				"Must provide integrations").stream()
				.map(restIntegration -> {
					if (restIntegration.getId() != null) {
						return restIntegration.getId();
					}

					Integration integration = integrationConverter.toIntegration(restIntegration);
					// Each new integration is validated on its own. The comparison of work item
					// integrations against a container integration therefore sees only this one
					// integration.
					integrationValidator.validateIntegrations(ImmutableList.of(integration));
					integrationValidator
							.validateIntegrationNotBetweenContainerBackedWorkItemCollection(ImmutableList
									.of(integration));
					// On create, the source lookup key is set before routing. The update path
					// applies the same two steps in the opposite order.
					integrationService.create(initializeValidRouting(initializeSourceLookupKey(integration)));
					return integration.getId();
				}).collect(Collectors.toList());
	}

	/**
	 * Keeps only the scenarios that the filter's predicate accepts for the given container
	 * scenario, and returns them in an immutable list.
	 */
	List<IntegrationScenario> getIntegrationScenariosForContainerIntegrationScenario(
			IntegrationScenario containerScenario, List<IntegrationScenario> integrationScenarios) {
		return integrationScenarios.stream()
				.filter(containerIntegrationCollectionFilter.isValidWorkItemIntegrationForContainerScenario(
						containerScenario))
				.collect(ImmutableList.toImmutableList());
	}

	/**
	 * Scans every scenario for an exact id match and fails with the id in the message when none
	 * matches. A scenario holding zero or two integration ids is rejected; only exactly one
	 * passes.
	 */
	Integration determineIntegration(String integrationScenarioId) {

		Optional<IntegrationScenario> integrationScenario = integrationScenarioService
				.list()
				.stream()
				.filter(scenario -> integrationScenarioId.equals(scenario.getId()))
				.findFirst();

		WebServicePreconditions.validate(integrationScenario.isPresent(),
				"Integration scenario with id {0} not found.", integrationScenarioId);

		List<String> integrationIds = integrationScenario.get().getIntegrationIds();

		WebServicePreconditions.validate(integrationIds.size() == 1,
				"Must specify an integration scenario with exactly one integration.");
		return integrationService.retrieve(integrationIds.get(0));
	}

	/**
	 * The integrations to update are validated as one batch, so cross-integration checks see all
	 * of them. Each is then given routing, then a source lookup key, and saved.
	 */
	void updateIntegrations(RestIntegrationScenario restIntegrationScenario) {
		integrationValidator.validateContainmentIntegrationCollections(restIntegrationScenario);
		List<Integration> integrations = integrationScenarioConverter.getIntegrationsToUpdate(restIntegrationScenario);
		integrationValidator.validateIntegrations(integrations);
		integrations
				.stream()
				.map(this::initializeValidRouting)
				.map(this::initializeSourceLookupKey)
				.forEach(integrationService::update);
	}

	/**
	 * A null integration list changes nothing. Otherwise each listed integration is looked up by
	 * its id and saved again with only its enabled flag taken from the request.
	 */
	void updateEnablement(RestIntegrationScenario restIntegrationScenario) {
		List<RestIntegration> allIntegrations = restIntegrationScenario.getIntegrations();
		if (allIntegrations != null) {
			allIntegrations.forEach(this::updateIntegrationEnablement);
		}
	}

	private void updateIntegrationEnablement(RestIntegration restIntegration) {
		Integration integration = integrationService.retrieve(restIntegration.getId());
		IntegrationBuilder builder = integration.copy();
		integrationService.update(builder.enabled(restIntegration.isEnabled()).create());
	}

	/**
	 * Applies only when the style's constraints allow routing, and validation runs before anything
	 * is copied. Otherwise the integration comes back unchanged.
	 */
	private Integration initializeValidRouting(Integration integration) {
		if (supportsRouting(integration)) {
			validateCanConfigureValidRouting(integration);
			return integration.copy()
					.collectionPairs(initializeValidRoutingOnPairs(integration))
					.generateCollectionPairs()
					.create();
		}
		return integration;
	}

	/**
	 * An empty pair list passes. The check fails only when every pair's target cannot create
	 * artifacts. For example, two pairs whose targets both lack creation support fail, while one
	 * creating target among them is enough to pass. Every pair costs one collection lookup.
	 */
	private void validateCanConfigureValidRouting(Integration integration) {
		if (!integration.getCollectionPairs().isEmpty()
				&& integration.getCollectionPairs().stream().allMatch(pair -> !targetSupportsArtifactCreation(pair))) {
			throw ValidationStatus
					.builder()
					.add("Integration cannot only contain collections which do not support artifact creation.")
					.toException();
		}
	}

	private List<CollectionPair> initializeValidRoutingOnPairs(Integration integration) {
		return integration.getCollectionPairs().stream()
				.map(pair -> initializeValidRoutingOnPair(integration, pair))
				.collect(Collectors.toList());
	}

	/**
	 * A routing that is already present is kept. Unidirectional styles never get routing added.
	 * Otherwise artifacts are marked as flowing exactly when the target collection supports
	 * artifact creation.
	 */
	private CollectionPair initializeValidRoutingOnPair(Integration integration, CollectionPair pair) {
		if (!pair.getRouting().isPresent() && !isUnidirectionalFlow(integration)) {
			Routing routing = Routing.builder().areArtifactsFlowing(targetSupportsArtifactCreation(pair)).create();
			return pair.copy().routing(routing).create();
		}
		return pair;
	}

	private boolean targetSupportsArtifactCreation(CollectionPair pair) {
		RepositoryCollection targetCollection = repositoryCollectionService.retrieve(pair.getTargetCollectionId());
		return repositoryCollectionCapabilitiesService.supportsArtifactCreation(targetCollection);
	}

	private boolean isUnidirectionalFlow(Integration integration) {
		return ArtifactFlowDirectionality.UNIDIRECTIONAL
				.equals(integration.getIntegrationStyle().getArtifactFlowDirectionality());
	}

	private boolean supportsRouting(Integration integration) {
		return integration.getIntegrationStyle().getConstraints().isRoutingSupported();
	}

	/** Initializes the source lookup key of version control update integrations. **/
	private Integration initializeSourceLookupKey(Integration integration) {
		// The style id must match exactly. The key is initialised from the commit message field
		// and the summary field, passed in that order.
		if ("com.selvovo.scm.update".equals(integration.getIntegrationStyle().getId())) {
			return sourceLookupKeyService.initializeField(integration,
					new StandardField[] { VersionControlStandardFields.COMMIT_MESSAGE, StandardFields.SUMMARY });
		}
		return integration;
	}
}
