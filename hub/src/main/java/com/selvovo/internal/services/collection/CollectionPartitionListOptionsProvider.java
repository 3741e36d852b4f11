package com.selvovo.internal.services.collection;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.artifacts.types.WorklogBuilder;
import com.selvovo.artifacts.types.testmanagement.TestManagementStandardFields;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.artifacts.types.testmanagement.TestStepBuilder;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.artifacts.cache.ExemplarArtifactCachingService;
import com.selvovo.hub.collection.artifacts.schema.ArtifactSchemaUnavailableException;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.transform.UniqueOptionsProvider;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Compute options for a CollectionPartition by traversing the definition of a the exemplar artifacts schema maintained
 * by the application service implementation.
 */
@Component
class CollectionPartitionListOptionsProvider {
	private final ArtifactServiceLocator serviceLocator;
	private final ExemplarArtifactCachingService artifactCachingService;

	@Inject
	CollectionPartitionListOptionsProvider(
			ArtifactServiceLocator serviceLocator, ExemplarArtifactCachingService artifactCachingService) {
		this.serviceLocator = Preconditions.checkNotNull(serviceLocator);
		this.artifactCachingService = Preconditions.checkNotNull(artifactCachingService);
	}

	/**
	 * List options for this collection and field
	 * 
	 * @param collectionPartition
	 * @param field
	 * @param newArtifactWorkingCopy a sample new artifact to compute additional options when creating artifacts. This
	 *            artifact does not have to be the same connector kind as the collectionPartition parameter.
	 * @return the options
	 */
	public Options listArtifactOptions(
			CollectionPartition collectionPartition, Field<?> field,
			Optional<ArtifactWorkingCopy> newArtifactWorkingCopy) {
		return listOptions(
				collectionPartition,
				field,
				newArtifactWorkingCopy,
				() -> getExemplarArtifactWorkingCopy(collectionPartition));
	}

	/**
	 * List options for this collection and field of a test step.
	 * 
	 * @param collectionPartition
	 * @param field
	 * @param newTestStep a sample new testStep to compute additional options for test step creation.
	 * @return the options
	 */
	public Options listTestStepOptions(
			CollectionPartition collectionPartition, Field<?> field,
			Optional<TestStepBuilder> newTestStep) {
		return listOptions(collectionPartition, field, newTestStep, () -> getExemplarTestStepBuilder(collectionPartition));
	}

	/**
	 * List options for this collection and field of a worklog.
	 * 
	 * @param collectionPartition
	 * @param field
	 * @param newWorklog a sample new worklog to compute additional options for worklog creation.
	 * @return the options
	 */
	public Options listWorklogOptions(
			CollectionPartition collectionPartition, Field<?> field,
			Optional<WorklogBuilder> newWorklog) {
		return listOptions(collectionPartition, field, newWorklog, () -> getExemplarWorklogBuilder(collectionPartition));
	}

	/**
	 * Options come from two sources, the caller's sample new entity and the cached exemplar
	 * entity, and are merged so that values valid only at creation time or only on existing
	 * artifacts both appear. The result is passed through UniqueOptionsProvider before it is
	 * returned.
	 */
	private Options listOptions(
			CollectionPartition collectionPartition,
			Field<?> field,
			Optional<? extends MutableEntity> newEntity,
			Supplier<Optional<? extends MutableEntity>> exemplarSupplier) {

		// Find the entity in the exemplar
		Optional<? extends MutableEntity> exemplarEntity = exemplarSupplier.get();

		Optional<Options> optionsForNewEntity = createOptions(collectionPartition, field, newEntity);
		Optional<Options> optionsForExemplarEntity;

		// Retrieving options on the exemplar entity may result in an artifact not found exception because the artifact
		// snapshot may be out of date.
		try {
			// Only this call is retried. The new entity comes from the caller, not from the cache,
			// so an ArtifactNotFoundException raised for it propagates unchanged.
			optionsForExemplarEntity = createOptions(collectionPartition, field, exemplarEntity);
		} catch (ArtifactNotFoundException e) {
			// The artifact may have been deleted, updating the cache entry and retry.
			artifactCachingService.invalidate(collectionPartition);
			exemplarEntity = exemplarSupplier.get();
			optionsForExemplarEntity = createOptions(collectionPartition, field, exemplarEntity);
		}

		// Validation runs after the retry so the exception type reflects the final exemplar. If
		// neither entity produced options, a present exemplar means the field is missing from both
		// schemas, and an absent exemplar means the partition has no artifacts.
		validateOptions(field, exemplarEntity, optionsForNewEntity, optionsForExemplarEntity, collectionPartition);
		return UniqueOptionsProvider.create(mergeOptions(optionsForNewEntity, optionsForExemplarEntity));

	}

	private Optional<Options> createOptions(
			CollectionPartition collectionPartition,
			Field<?> field,
			Optional<? extends MutableEntity> entity) {
		// An empty entity yields empty options rather than an error, which leaves the decision to
		// validateOptions.
		return entity.flatMap(e -> createOptions(collectionPartition, field, e));
	}

	private Optional<Options> createOptions(
			CollectionPartition collectionPartition,
			Field<?> field,
			MutableEntity entity) {
		// The field is resolved against this entity's own schema, because the sample entity may be
		// from a different connector kind. When the field has no equivalent, the result is empty.
		return getEquivalentField(entity, field)
				.map(f -> new FieldOptionsSupersetComputer(getArtifactService(collectionPartition),
						collectionPartition, entity).listOptions(f));
	}

	private Optional<? extends MutableEntity> getExemplarArtifactWorkingCopy(CollectionPartition collectionPartition) {
		// The exemplar comes from the cache and may be empty when the partition holds no
		// artifacts.
		return ArtifactNotFoundRetrier.retryOnArtifactNotFound(() -> artifactCachingService.get(collectionPartition));
	}

	private Optional<MutableEntity> getExemplarTestStepBuilder(CollectionPartition collectionPartition) {
		// Only the first test step of the exemplar is used. The exemplar is dropped when its
		// schema lacks TEST_STEPS or the list is empty. The step is copied so that option
		// computation works on a separate mutable entity.
		return getExemplarArtifactWorkingCopy(collectionPartition)
				.filter(entity -> entity.getSchema().hasField(TestManagementStandardFields.TEST_STEPS))
				.flatMap(entity -> {
					List<TestStep> steps = entity.getAttributeChecked(TestManagementStandardFields.TEST_STEPS);
					return steps.stream().findFirst();
				})
				.map(TestStep::copy);
	}

	private Optional<MutableEntity> getExemplarWorklogBuilder(CollectionPartition collectionPartition) {
		// Same approach as for test steps: the first worklog of the exemplar is used, a copy is
		// returned, and the result is empty when the schema lacks WORKLOGS or no worklogs exist.
		return getExemplarArtifactWorkingCopy(collectionPartition)
				.filter(entity -> entity.getSchema().hasField(StandardFields.WORKLOGS))
				.flatMap(entity -> {
					List<Worklog> steps = entity.getAttributeChecked(StandardFields.WORKLOGS);
					return steps.stream().findFirst();
				})
				.map(Worklog::copy);
	}

	private <T> Optional<Field<T>> getEquivalentField(MutableEntity entity, Field<T> field) {
		return FieldDescriptor.from(field).resolveWithin(entity);
	}

	ArtifactService getArtifactService(CollectionPartition partition) {
		return serviceLocator.getArtifactService(partition.getRepositoryHandle());
	}

	private void validateOptions(
			Field<?> field,
			Optional<? extends MutableEntity> exemplarEntity,
			Optional<Options> optionsForNewEntity,
			Optional<Options> optionsForExemplarEntity,
			CollectionPartition collectionPartition) {
		if (hasOptions(optionsForNewEntity, optionsForExemplarEntity)) {
			return;
		}

		if (exemplarEntity.isPresent()) {
			throw new IllegalArgumentException(
					MessageFormat
							.format("{0} field must be part of either the creation schema or the edit schema.",
									field.logIdentity()));
		} else {
			throw new ArtifactSchemaUnavailableException(
					MessageFormat
							.format("{0} is empty. To retrieve options create an artifact in this collection partition.",
									collectionPartition.getLogIdentity()));
		}
	}

	private boolean hasOptions(Optional<Options> optionsForNewEntity, Optional<Options> optionsForExistingEntity) {
		return optionsForNewEntity.isPresent() || optionsForExistingEntity.isPresent();
	}

	/**
	 * New-entity options are added first, so they keep their position in the merged list.
	 * Duplicates by ValueWithLabel equality are dropped by the set, and the earlier entry wins.
	 */
	private Options mergeOptions(Optional<Options> optionsForNewEntity, Optional<Options> optionsForExistingEntity) {
		ImmutableSet.Builder<ValueWithLabel> builder = ImmutableSet.builder();
		if (optionsForNewEntity.isPresent()) {
			builder.addAll(optionsForNewEntity.get());
		}
		if (optionsForExistingEntity.isPresent()) {
			builder.addAll(optionsForExistingEntity.get());
		}

		return Options.create(builder.build().asList());
	}

}
