/*
 * Checks an enabled integration of the data stream style and returns the problems found as an
 * immutable list, which is empty when nothing is wrong. validate asks the analytics integration
 * service for the target data collection and the source collections. validateMappings then gets
 * the data artifact model, and isCollectionSourceForModel uses the artifact event source service
 * to confirm that each source collection provides event sources for that model. Errors gather in
 * one builder passed down the calls, so several can be reported at once.
 */
package com.selvovo.internal.hub.datastream.analytics.services;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.selvovo.internal.hub.datastream.analytics.services.AnalyticsIntegrationStyleConfiguration.ANALYTICS_INTEGRATION_STYLE;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableList.Builder;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationStyle;
import com.selvovo.hub.integration.IntegrationValidationRule;
import com.selvovo.services.artifact.event.ArtifactEventSource;
import com.selvovo.services.artifact.event.ArtifactEventSourceService;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class AnalyticsIntegrationValidationRule extends IntegrationValidationRule {

	private final AnalyticsIntegrationService analyticsIntegrationService;
	private final ArtifactEventSourceService artifactEventSourceService;

	@Inject
	AnalyticsIntegrationValidationRule(HubContextService contextService,
			AnalyticsIntegrationService analyticsIntegrationService,
			ArtifactEventSourceService artifactEventSourceService) {
		super(contextService);
		this.analyticsIntegrationService = checkNotNull(analyticsIntegrationService);
		this.artifactEventSourceService = checkNotNull(artifactEventSourceService);
	}

	@Override
	public List<ApplicationError> validate(Integration model) {
		checkNotNull(model, "Must provide a model");
		Builder<ApplicationError> builder = ImmutableList.builder();

		// check for must have data collection
		IntegrationStyle integrationStyle = model.getIntegrationStyle();
		// Disabled integrations and integrations of other styles return an empty list. Styles are
		// matched by id, not by instance.
		if (model.isEnabled() && integrationStyle.getId().equals(ANALYTICS_INTEGRATION_STYLE.getId())) {
			Optional<RepositoryCollection> dataCollection = analyticsIntegrationService.getDataCollection(model);
			if (!dataCollection.isPresent()) {
				builder.add(newErrorBuilder(DataErrorType.ANALYTICS_INTEGRATION_MUST_HAVE_DATA_COLLECTION,
						model).create());
			} else if (dataCollection.get().getCollectionPartitionIds().size() != 1) {
				builder.add(newErrorBuilder(
						DataErrorType.ANALYTICS_INTEGRATION_DATA_COLLECTION_MUST_HAVE_ONE_PARTITION, model,
						dataCollection.get())
						.create());
			}

			List<Collection> sourceCollections = analyticsIntegrationService
					.getSourceCollections(model);
			// An empty source list adds this error, but the mapping checks still run. With no
			// sources, their loop simply adds nothing.
			if (sourceCollections.isEmpty()) {
				builder.add(newErrorBuilder(DataErrorType.ANALYTICS_INTEGRATION_MUST_HAVE_SOURCE_COLLECTION,
						model).create());
			}

			// validate mappings and sources
			validateMappings(model, builder, dataCollection, sourceCollections);
		}
		return builder.build();
	}

	/**
	 * Returns early without a data collection, since that is already reported, so no mapping error
	 * piles onto it. Without a data model, one mapping error is added and the per-source checks
	 * are skipped, because there is no model id to test against.
	 */
	private void validateMappings(Integration model, Builder<ApplicationError> builder,
			Optional<RepositoryCollection> dataCollection, List<Collection> sourceCollections) {
		if (!dataCollection.isPresent()) {
			return;
		}

		Optional<ArtifactModel> dataModel = analyticsIntegrationService
				.getDataArtifactModel(model);
		if (!dataModel.isPresent()) {
			builder.add(newErrorBuilder(DataErrorType.ANALYTICS_INTEGRATION_DATA_COLLECTION_MUST_HAVE_MAPPING,
					model, dataCollection.get()).create());
			return;
		}
		for (Collection sourceCollection : sourceCollections) {
			if (!isCollectionSourceForModel(sourceCollection, dataModel.get().getId())) {
				builder.add(newErrorBuilder(
						DataErrorType.ANALYTICS_INTEGRATION_SOURCE_COLLECTION_MUST_BE_SOURCE_OF_MODEL, model,
						sourceCollection, dataModel.get())
						.create());
			}
		}
	}

	/**
	 * Returns true as soon as one event source listed for the model and one provided by the
	 * collection have equal configuration elements. Returns false when either list is empty or
	 * nothing matches. The model's sources are fetched again for each source collection checked.
	 */
	private boolean isCollectionSourceForModel(Collection collection, String modelId) {
		List<ArtifactEventSource> sourcesForModel = artifactEventSourceService
				.listSourcesOfModel(modelId);
		List<ArtifactEventSource> sourcesForCollection = artifactEventSourceService
				.listSourcesProvidedByCollection(collection);
		for (ArtifactEventSource modelSource : sourcesForModel) {
			for (ArtifactEventSource collectionSource : sourcesForCollection) {
				if (modelSource.getConfigurationElement().equals(collectionSource.getConfigurationElement())) {
					return true;
				}
			}
		}
		return false;
	}

}
