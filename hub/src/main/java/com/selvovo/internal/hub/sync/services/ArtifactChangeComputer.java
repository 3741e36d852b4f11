/*
 * Decides which fields count as changed for a synchronization and maps logical fields to the
 * artifact fields they come from. computeChange works out the changed logical fields by comparing
 * the current logical artifact with a previous one, or takes all fields when there is none. It
 * adds artifact fields reached through joint field mappings and builds logical-to-artifact field
 * multimaps in both mapping directions. changeWithAllFields produces the same kind of result with
 * every field treated as changed. Two further methods build the multimap after an artifact is
 * created or from a logical artifact delta. When a collection has no mapping to model, the joint
 * field and always-update field sets are empty.
 */
package com.selvovo.internal.hub.sync.services;

import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionArtifactAndModelMappingService;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.CollectionArtifact;
import com.selvovo.hub.collection.mapping.RepositoryCollectionStateTransitionConfigurationsProvider;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.FieldFlow;
import com.selvovo.hub.integration.FieldFlowService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.MappingDirection;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfiguration;
import com.selvovo.services.collection.ArtifactCreationResult;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ArtifactChangeComputer {
	private final RepositoryCollectionService repositoryCollectionService;
	private final ArtifactFieldsComputer fieldsComputer;
	private final RepositoryCollectionStateTransitionConfigurationsProvider stateTransitonModelProvider;
	private final LogicalFieldToArtifactFieldMultimapComputer multimapComputer;
	private final RepositoryCollectionArtifactAndModelMappingService mappingService;
	private final FieldFlowService fieldFlowService;

	/**
	 * Each dependency is checked for null here, so a missing one fails at construction with a
	 * NullPointerException rather than later during a sync.
	 */
	@Inject
	public ArtifactChangeComputer(RepositoryCollectionService repositoryCollectionService,
			ArtifactFieldsComputer fieldsComputer,
			RepositoryCollectionStateTransitionConfigurationsProvider stateTransitonModelProvider,
			LogicalFieldToArtifactFieldMultimapComputer multimapComputer,
			RepositoryCollectionArtifactAndModelMappingService mappingService, FieldFlowService fieldFlowService) {
		super();
		this.repositoryCollectionService = Preconditions.checkNotNull(repositoryCollectionService);
		this.fieldsComputer = Preconditions.checkNotNull(fieldsComputer);
		this.stateTransitonModelProvider = Preconditions.checkNotNull(stateTransitonModelProvider);
		this.multimapComputer = Preconditions.checkNotNull(multimapComputer);
		this.mappingService = Preconditions.checkNotNull(mappingService);
		this.fieldFlowService = Preconditions.checkNotNull(fieldFlowService);
	}

	/**
	 * If previousLogicalArtifact is absent, all fields of the logical artifact are considered changed.
	 */
	public ArtifactChangeFields computeChange(Integration integration,
			SynchronizationContext synchronizationContext, ArtifactEvent event,
			Optional<LogicalArtifact> previousLogicalArtifact) {
		// The source artifact and logical artifact come from the context, while the collection is
		// looked up by the event's collection id.
		Artifact artifact = synchronizationContext.getArtifact().getSourceArtifact();
		RepositoryCollection collection = repositoryCollectionService.retrieve(event.getCollectionId());

		return computeChange(integration, collection, artifact, synchronizationContext.getLogicalArtifact(),
				previousLogicalArtifact, synchronizationContext.getArtifact());
	}

	public ArtifactChangeFields computeChange(Integration integration, RepositoryCollection collection,
			Artifact artifact, LogicalArtifact logicalArtifact, Optional<LogicalArtifact> previousLogicalArtifact,
			CollectionArtifact collectionArtifact) {
		// Holds the changed logical fields, or every logical field when there is no previous
		// logical artifact.
		List<Field<?>> fields = deltaFieldsOrAllFields(logicalArtifact, previousLogicalArtifact);
		// An empty result means the changed artifact fields are unknown. In that case every field
		// of the artifact's schema is used as a change field, and false is passed as the
		// "computed" flag.
		Optional<Set<Field<?>>> changedArtifactFields = fieldsComputer.computeChangedFields(integration, artifact);

		// Passing true keeps only mappings that target one of the changed logical fields. For
		// example, if only one logical field changed, only joint sources of mappings targeting
		// that field are returned.
		Set<FieldDescriptor<?>> changedJointFieldDescriptors = getChangedJointFieldDescriptors(true, fields, collection);
		Set<Field<?>> changedJointFields = toChangedJointFields(changedJointFieldDescriptors, collectionArtifact);

		Set<Field<?>> changeFields = changedArtifactFields.orElse(ImmutableSet.copyOf(artifact.getSchema().getFields()));
		// A copy is made so the joint fields widen only the multimaps; changeFields is passed to
		// the result without them.
		Set<Field<?>> fieldsToInclude = new HashSet<>(changeFields);
		fieldsToInclude.addAll(changedJointFields);

		// The final argument is false here and true in changeWithAllFields.
		return new ArtifactChangeFields(changeFields, changedJointFieldDescriptors,
				changedArtifactFields.isPresent(), multimapComputer.computeLogicalFieldToArtifactFieldMultimap(
						MappingDirection.COLLECTION_TO_MODEL, collection, collectionArtifact, fieldsToInclude),
				multimapComputer.computeLogicalFieldToArtifactFieldMultimap(MappingDirection.MODEL_TO_COLLECTION,
						collection, collectionArtifact, fieldsToInclude), fields, false);
	}

	/**
	 * Collects the source descriptors of field mappings in the collection's mapping to model whose
	 * origin entity location has a joint id. It returns an empty set when the collection has no
	 * mapping to model.
	 */
	private Set<FieldDescriptor<?>> getChangedJointFieldDescriptors(boolean shouldFilterOnDeltaFields,
			List<Field<?>> deltaFields, RepositoryCollection collection) {
		Optional<ArtifactAndModelMapping> mappingToModel = mappingService.getMappingToModel(collection);

		if (mappingToModel.isPresent()) {
			return mappingToModel.get().getMappings().getFieldMappings().stream()
					.filter(hasTargetField(shouldFilterOnDeltaFields, deltaFields))
					.flatMap(mapping -> mapping.getSources().stream())
					.filter(fd -> fd.getOrigin().getEntityLocation().getJointId().isPresent()).collect(Collectors.toSet());
		} else {
			return ImmutableSet.of();
		}
	}

	private Predicate<FieldMapping> hasTargetField(final boolean shouldFilterOnDeltaFields,
			final List<Field<?>> deltaFields) {
		return mapping -> {
			// With filtering on, a mapping qualifies only if it targets at least one delta field,
			// so an empty delta list lets no mapping through.
			if (shouldFilterOnDeltaFields) {
				return deltaFields.stream().anyMatch(deltaField -> mapping.hasTargetField(deltaField));
			} else {
				return true;
			}
		};
	}

	private Set<Field<?>> toChangedJointFields(Set<FieldDescriptor<?>> descriptorFields,
			CollectionArtifact collectionArtifact) {
		// Each descriptor is resolved in the schema of the collection artifact that contains it.
		// Descriptors that do not resolve give an empty Optional and are dropped.
		return descriptorFields.stream().map(fd -> fd.resolveWithin(collectionArtifact.getSchemaWithField(fd)))
				.flatMap(Optional::stream).collect(Collectors.toSet());
	}

	/**
	 * Get an {@link ArtifactChangeFields} that indicates all fields have changed.
	 */
	public ArtifactChangeFields changeWithAllFields(SynchronizationContext synchronizationContext) {
		CollectionArtifact artifact = synchronizationContext.getArtifact();
		Set<Field<?>> changeFields = ImmutableSet.copyOf(artifact.getSourceArtifact().getSchema().getFields());
		// Passing false with an empty list lets every joint mapping of the artifact's collection
		// through, which matches treating every field as changed.
		Set<FieldDescriptor<?>> changedJointFieldDescriptors = getChangedJointFieldDescriptors(false, ImmutableList.of(),
				artifact.getCollection());

		Set<Field<?>> changedJointFields = toChangedJointFields(changedJointFieldDescriptors, artifact);

		Set<Field<?>> fieldsToInclude = new HashSet<>(changeFields);
		fieldsToInclude.addAll(changedJointFields);

		final List<Field<?>> logicalArtifactFields = synchronizationContext.getLogicalArtifact().getSchema()
				.getFields();
		// The "computed" flag is false because no changed fields were derived, and the last
		// argument is true. The multimaps use the context's source collection, while the joint
		// descriptors used the artifact's own collection.
		return new ArtifactChangeFields(changeFields, changedJointFieldDescriptors, false,
				multimapComputer.computeLogicalFieldToArtifactFieldMultimap(MappingDirection.COLLECTION_TO_MODEL,
						synchronizationContext.getSourceCollection(), artifact, fieldsToInclude),
				multimapComputer.computeLogicalFieldToArtifactFieldMultimap(MappingDirection.MODEL_TO_COLLECTION,
						synchronizationContext.getSourceCollection(), artifact, fieldsToInclude), logicalArtifactFields,
				true);
	}

	/**
	 * Maps logical fields to the fields of the created artifact that were not set by the creation call or that are
	 * mapped with an always-update flow. Fields with a state transition configuration are left out.
	 */
	public SetMultimap<Field<?>, Field<?>> computeChangedLogicalArtifactFieldToArtifactFieldsFromCreationResult(
			SynchronizationContext synchronizationContext, CollectionArtifact createdArtifact,
			LogicalArtifact createdLogicalArtifact, ArtifactCreationResult creationResult) {
		// Keeps unset fields of the created artifact, but leaves out artifact links, container
		// links and fields whose attributes are empty.
		Set<Field<?>> unsetArtifactFields = fieldsComputer
				.computeUnsetFields(createdArtifact.getSourceArtifact(), creationResult).stream()
				.filter(isArtifactLinkOrContainerLink().negate())
				.filter(FieldPredicates.emptyAttributes(createdArtifact.getSourceArtifact()).negate())
				.collect(Collectors.toSet());

		// Adds fields mapped with an always-overwrite flow, so they count as changed even if the
		// creation call set them.
		Set<Field<?>> mappedArtifactFields = getMappedArtifactFieldsWithAlwaysUpdateFlow(synchronizationContext,
				createdArtifact.getSourceArtifact(), createdLogicalArtifact);

		/*
		 * State fields are not considered changed artifact fields after creation.
		 */
		List<StateTransitionConfiguration> stateTransitionConfigurations = stateTransitonModelProvider
				.getStateTransitionConfigurations(synchronizationContext.getTargetCollection());

		// The multimap is built over the union of unset fields and always-update fields.
		// Sets.union gives a view, so no new set is built.
		final SetMultimap<Field<?>, Field<?>> logicalFieldToArtifactFieldsAfterCreation = multimapComputer
				.computeLogicalFieldToArtifactFieldMultimap(MappingDirection.COLLECTION_TO_MODEL,
						synchronizationContext.getTargetCollection(), createdArtifact, Sets.union(unsetArtifactFields,
								mappedArtifactFields));

		// Status removal comes last, so every logical field with a state transition configuration
		// is removed along with all its artifact fields.
		return removeStatusFieldMappings(logicalFieldToArtifactFieldsAfterCreation, stateTransitionConfigurations);
	}

	private Set<Field<?>> getMappedArtifactFieldsWithAlwaysUpdateFlow(
			final SynchronizationContext synchronizationContext, Artifact createdArtifact,
			LogicalArtifact createdLogicalArtifact) {
		Optional<ArtifactAndModelMapping> mappingToModel = mappingService.getMappingToModel(synchronizationContext
				.getTargetCollection());

		// Takes the sources of the target collection's artifact field mappings that pass the
		// always-update check and resolves them in the created artifact. Sources that do not
		// resolve are dropped.
		return mappingToModel.isPresent() ? mappingToModel.get().getArtifactMappings().getFieldMappings().stream()
				.filter(mapping -> flowIsAlwaysUpdate(synchronizationContext, mapping, createdLogicalArtifact))
				.flatMap(mapping -> mapping.getSources().stream()).map(fd -> fd.resolveWithin(createdArtifact))
				.flatMap(Optional::stream).collect(Collectors.toSet()) : Collections.emptySet();
	}

	private boolean flowIsAlwaysUpdate(final SynchronizationContext synchronizationContext, FieldMapping mapping,
			LogicalArtifact createdLogicalArtifact) {
		// The model fields come from the context's logical artifact, while the flows are read for
		// the created logical artifact.
		LogicalArtifact model = synchronizationContext.getLogicalArtifact();

		List<Field<?>> modelFields = mapping.getTargetsIn(model.getSchema());

		List<FieldFlow> flows = fieldFlowService.filterImplicitFieldFlows(synchronizationContext.getSourceCollection()
				.getId(), synchronizationContext.getTargetCollection().getId(),
				getReverseFieldFlow(synchronizationContext, createdLogicalArtifact));

		// True when any ALWAYS_WITH_OVERWRITE flow resolves, in the model, to a field that this
		// mapping targets. Unresolvable flow fields are skipped.
		return flows.stream().filter(f -> f.getFlow().equals(FieldFlow.Flow.ALWAYS_WITH_OVERWRITE))
				.map(f -> f.getModelField().resolveWithin(model)).flatMap(Optional::stream)
				.anyMatch(modelFields::contains);
	}

	private List<FieldFlow> getReverseFieldFlow(SynchronizationContext context, LogicalArtifact targetLogicalArtifact) {
		// The pair is looked up with source and target swapped, so the flows read are those
		// running from the target collection back to the source.
		CollectionPair reversePair = context.getIntegration().getPair(context.getPair().getTargetCollectionId(),
				context.getPair().getSourceCollectionId());

		return fieldFlowService.getFieldFlowForArtifact(reversePair, targetLogicalArtifact);
	}

	private SetMultimap<Field<?>, Field<?>> removeStatusFieldMappings(
			SetMultimap<Field<?>, Field<?>> logicalFieldToArtifactFieldsAfterCreation,
			List<StateTransitionConfiguration> stateTransitionConfigurations) {
		// The input is copied into a new HashMultimap, so removals here never change the multimap
		// that was passed in.
		final SetMultimap<Field<?>, Field<?>> logialFieldsWithoutStateTransitionFields = HashMultimap
				.create(logicalFieldToArtifactFieldsAfterCreation);
		// Keys to remove are collected into a list first, since removing entries while streaming
		// over keySet would change the set being iterated.
		List<Field<?>> fieldsToRemove = logialFieldsWithoutStateTransitionFields.keySet().stream()
				.filter(hasStateTransitionMapped(stateTransitionConfigurations)).collect(Collectors.toList());
		fieldsToRemove.forEach(field -> logialFieldsWithoutStateTransitionFields.removeAll(field));

		return logialFieldsWithoutStateTransitionFields;
	}

	private Predicate<Field<?>> hasStateTransitionMapped(
			final List<StateTransitionConfiguration> stateTransitionConfigurations) {
		return field -> {
			// A field matches if any configuration covers it, so an empty configuration list
			// removes nothing.
			return stateTransitionConfigurations.stream().anyMatch(model -> {
				return model.hasConfigurationFor(field);
			});
		};
	}

	private Predicate<Field<?>> isArtifactLinkOrContainerLink() {
		return FieldPredicates.ofType(ArtifactLink.class).or(FieldPredicates.ofType(ContainerLink.class));
	}

	/**
	 * Maps each changed logical field of the delta to the artifact fields it is mapped from.
	 */
	public SetMultimap<Field<?>, Field<?>> computeChangedLogicalArtifactFieldToArtifactFields(
			SynchronizationContext synchronizationContext, ArtifactEvent event, LogicalArtifactDelta artifactDelta) {
		// The multimap is built over all schema fields of the source artifact and is then narrowed
		// to the delta's changed fields.
		RepositoryCollection collection = repositoryCollectionService.retrieve(event.getCollectionId());
		final SetMultimap<Field<?>, Field<?>> logicalFieldToArtifactFields = multimapComputer
				.computeLogicalFieldToArtifactFieldMultimap(MappingDirection.COLLECTION_TO_MODEL, collection,
						synchronizationContext.getArtifact(), ImmutableSet.copyOf(synchronizationContext.getArtifact()
								.getSourceArtifact().getSchema().getFields()));

		ImmutableSetMultimap.Builder<Field<?>, Field<?>> builder = ImmutableSetMultimap.builder();
		// A changed logical field with no mapped artifact fields gets an empty set from the
		// multimap and so adds no entry to the result.
		artifactDelta.getChangedFields().forEach(
				logicalField -> builder.putAll(logicalField, logicalFieldToArtifactFields.get(logicalField)));

		return builder.build();
	}

	private List<Field<?>> deltaFieldsOrAllFields(LogicalArtifact logicalArtifact,
			Optional<LogicalArtifact> previousLogicalArtifact) {
		// When a previous logical artifact exists, the changed fields of the delta from it to the
		// current artifact are copied into an immutable list. Otherwise every logical schema field
		// is returned.
		return previousLogicalArtifact
				.map(a -> LogicalArtifactDelta.create(logicalArtifact, a).getChangedFields())
				.<List<Field<?>>> map(s -> ImmutableList.copyOf(s))
				.orElseGet(() -> logicalArtifact.getSchema().getFields());
	}
}
