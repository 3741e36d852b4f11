/*
 * Validates enabled time-tracking integrations and returns the problems as application errors; any
 * other integration gives an empty list. It first checks that the model of the first collection
 * has a worklogs field, and runs the remaining checks only if that passes. Source and target
 * mappings must map to the worklogs field, and each target's worklog schema must have a writable
 * worker field, which is reported as limiting functionality. A worklog filter on a pair whose
 * source cannot filter worklogs is also reported. Collections that are not repository collections
 * are skipped in these later checks.
 */
package com.selvovo.internal.hub.sync.timetracking;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableList.Builder;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.schema.WorklogFields;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.RepositoryCollectionCapabilitiesService;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationStyle;
import com.selvovo.hub.integration.IntegrationValidationRule;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ArtifactAndModelMappingService;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.MappingPredicates;
import com.selvovo.internal.hub.sync.SynchronizationErrorType;
import com.selvovo.internal.hub.sync.SynchronizationIntegrationStylesConfiguration;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class TimeTrackingIntegrationValidationRule extends IntegrationValidationRule {

	private final CollectionService collectionService;
	private final ArtifactModelService artifactModelService;
	private final ArtifactAndModelMappingService artifactAndModelMappingService;
	private final WorklogSchemaService worklogSchemaService;
	private final RepositoryCollectionCapabilitiesService capabilitiesService;

	@Inject
	TimeTrackingIntegrationValidationRule(HubContextService contextService, CollectionService collectionService,
			ArtifactModelService artifactModelService, ArtifactAndModelMappingService artifactAndModelMappingService,
			WorklogSchemaService collectionWorklogSchemaService,
			RepositoryCollectionCapabilitiesService capabilitiesService) {
		super(contextService);
		this.collectionService = collectionService;
		this.artifactModelService = artifactModelService;
		this.artifactAndModelMappingService = artifactAndModelMappingService;
		this.worklogSchemaService = collectionWorklogSchemaService;
		this.capabilitiesService = capabilitiesService;
	}

	@Override
	public List<ApplicationError> validate(Integration integration) {
		IntegrationStyle integrationStyle = integration.getIntegrationStyle();
		// Disabled integrations and integrations of other styles get no errors.
		if (integration.isEnabled()
				&& SynchronizationIntegrationStylesConfiguration.TIME_TRACKING_INTEGRATION_STYLE
						.equals(integrationStyle)) {
			return validateTimeTrackingIntegration(integration);
		}
		return ImmutableList.of();
	}

	List<ApplicationError> validateTimeTrackingIntegration(Integration integration) {
		Builder<ApplicationError> errors = ImmutableList.builder();

		modelHasWorklogsField(errors, integration);

		// Calling build() takes a snapshot and leaves the builder usable, so this only tests
		// whether the model check added an error.
		if (errors.build().isEmpty()) {
			sourcesHaveWorklogMappings(errors, integration);

			targetsHaveWorklogMappings(errors, integration);

			targetsMustSupportWorklogImpersonation(errors, integration);

			worklogFilterMustBeSupportedIfConfigured(errors, integration);
		}

		return errors.build();
	}

	/**
	 * Only the model of the first collection id is checked; no collections, or a collection
	 * without a model id, adds no error.
	 */
	private void modelHasWorklogsField(Builder<ApplicationError> errors, Integration integration) {
		List<String> collectionIds = integration.getCollectionIds();
		if (collectionIds.isEmpty()) {
			return;
		}
		Collection collection = collectionService.retrieve(collectionIds.get(0));
		if (collection.getArtifactModelId() == null) {
			return;
		}
		ArtifactModel artifactModel = artifactModelService.retrieve(checkNotNull(collection.getArtifactModelId()));

		if (!checkNotNull(artifactModel.getArtifactSchemaModel().getSchema()).hasField(StandardFields.WORKLOGS)) {
			errors.add(createModelMustHaveWorklogsFieldError(integration, artifactModel));
		}
	}

	/**
	 * Source (left) collections are checked against their first mapping to the model; a collection
	 * without such a mapping is skipped.
	 */
	private void sourcesHaveWorklogMappings(final Builder<ApplicationError> errors, Integration integration) {

		mustHaveWorklogMappings(errors, integration, integration.getLeftCollectionIds(),
				new Function<RepositoryCollection, ArtifactAndModelMapping>() {

					@Override
					public ArtifactAndModelMapping apply(@Nullable RepositoryCollection collection) {
						List<String> mappingIds = checkNotNull(collection).getMappingToModelIds();

						return mappingIds.isEmpty() ? null : toEntityMapping(mappingIds.get(0));
					}
				});
	}

	/**
	 * Target (right) collections are checked against their first mapping from the model.
	 */
	private void targetsHaveWorklogMappings(final Builder<ApplicationError> errors, Integration integration) {

		mustHaveWorklogMappings(errors, integration, integration.getRightCollectionIds(),
				new Function<RepositoryCollection, ArtifactAndModelMapping>() {

					@Override
					public ArtifactAndModelMapping apply(@Nullable RepositoryCollection collection) {
						List<String> mappingIds = checkNotNull(collection).getMappingFromModelIds();

						return mappingIds.isEmpty() ? null : toEntityMapping(mappingIds.get(0));
					}
				});
	}

	private void mustHaveWorklogMappings(final Builder<ApplicationError> errors, final Integration integration,
			List<String> collectionIds, Function<RepositoryCollection, ArtifactAndModelMapping> function) {
		// Non-repository collections are dropped before the function runs, so it only sees
		// RepositoryCollection. A null result means there is no mapping to check.
		collectionIds.stream().map(collectionService::retrieve).filter(RepositoryCollection.class::isInstance)
				.map(RepositoryCollection.class::cast).forEach(collection -> {
					ArtifactAndModelMapping mappingModel = function.apply(collection);
					if (mappingModel != null) {
						mustHaveWorklogMappings(errors, integration, collection, mappingModel);
					}
				});
	}

	private void mustHaveWorklogMappings(Builder<ApplicationError> errors, Integration integration,
			Collection collection, ArtifactAndModelMapping mappingModel) {
		// Any field mapping whose target is the worklogs field satisfies the check, so the search
		// stops at the first match.
		Optional<FieldMapping> mapping = mappingModel.getArtifactMappings().getFieldMappings().stream()
				.filter(MappingPredicates.targetIsWorklogsField()).findFirst();

		if (!mapping.isPresent()) {
			errors.add(createMissingWorklogMappingError(integration, collection, mappingModel));
		}
	}

	private void targetsMustSupportWorklogImpersonation(Builder<ApplicationError> errors, Integration integration) {
		integration.getRightCollectionIds().stream().map(collectionService::retrieve)
				.filter(RepositoryCollection.class::isInstance).map(RepositoryCollection.class::cast)
				.forEach((collection) -> {
					Schema worklogSchema = worklogSchemaService.getWorklogSchema(collection);
					Field<?> workerField = worklogSchema.getField(WorklogFields.WORKER);
					// A missing worker field and a read-only one are treated alike, and both
					// produce the warning.
					if (workerField == null || workerField.isReadOnly()) {
						errors.add(createTargetCollectionMustSupportWorklogImpersonationWarning(integration,
								collection));
					}
				});

	}

	private void worklogFilterMustBeSupportedIfConfigured(Builder<ApplicationError> errors, Integration integration) {
		// Example: a source collection that cannot filter worklogs and appears in two pairs, only
		// one with a filter set, yields one error, for that pair.
		integration.getLeftCollectionIds().stream().map(collectionService::retrieve)
				.filter(RepositoryCollection.class::isInstance).map(RepositoryCollection.class::cast)
				.filter(Predicates.not(capabilitiesService::supportsWorklogFiltering))
				.flatMap(sourceCollectionToCollectionPairs(integration))
				.filter(pair -> pair.getWorklogFilter().isPresent())
				.forEach(pair -> errors.add(createWorklogFilterError(integration, pair)));
	}

	/**
	 * For a given collection, yields the integration's pairs whose source collection id equals
	 * that collection's id.
	 */
	private Function<Collection, Stream<CollectionPair>> sourceCollectionToCollectionPairs(Integration integration) {
		return (collection) -> integration.getCollectionPairs().stream()
				.filter((pair) -> pair.getSourceCollectionId().equals(collection.getId()));
	}

	private ArtifactAndModelMapping toEntityMapping(String mappingModelId) {
		return artifactAndModelMappingService.retrieve(mappingModelId);
	}

	private ApplicationError createMissingWorklogMappingError(Integration integration, Collection collection,
			ArtifactAndModelMapping mappingModel) {
		return newErrorBuilder(
				SynchronizationErrorType.TIME_TRACKING_COLLECTION_MUST_HAVE_WORKLOG_FIELD_MAPPING,
				integration, collection, mappingModel).create();
	}

	private ApplicationError createModelMustHaveWorklogsFieldError(Integration integration, ArtifactModel model) {
		return newErrorBuilder(
				SynchronizationErrorType.TIME_TRACKING_MODEL_MUST_HAVE_WORKLOGS_FIELD, integration, model)
				.create();
	}

	private ApplicationError createTargetCollectionMustSupportWorklogImpersonationWarning(Integration integration,
			RepositoryCollection collection) {
		// Only this error sets an explicit impact, LIMIT_FUNCTIONALITY; the other three keep the
		// builder's default.
		return newErrorBuilder(
				SynchronizationErrorType.TIME_TRACKING_TARGET_COLLECTION_MUST_SUPPORT_IMPERSONATION, integration,
				collection).impact(ErrorImpact.LIMIT_FUNCTIONALITY).create();
	}

	private ApplicationError createWorklogFilterError(Integration integration, CollectionPair pair) {
		return newErrorBuilder(
				SynchronizationErrorType.TIME_TRACKING_COLLECTION_DOES_NOT_SUPPORT_WORKLOG_FILTERING,
				integration, pair).create();
	}
}
