/*
 * Decides which changed logical-artifact fields may propagate in each direction when both the
 * source and the target artifact changed. The constructor computes the conflicting set once:
 * fields changed on both sides that flow in the pair, its reverse pair or state transitions, whose
 * values differ semantically, that are not comments or attachments, and that flow in transitions
 * or have a two-way mapping. Each compute method then removes the conflicts from that side's
 * changes and adds back the conflicts whose strategy (per-field if licensed, otherwise the pair
 * default) favours that side. A NONE strategy for any conflict throws FieldConflictException.
 */
package com.selvovo.internal.hub.sync.services;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.selvovo.artifacts.schema.FieldPredicates.standardField;

import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.hub.artifact.AttributeSemanticEqualityComparator;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.ConflictResolution;
import com.selvovo.hub.integration.ConflictResolutionStrategy;
import com.selvovo.hub.integration.FieldConflictResolution;
import com.selvovo.hub.integration.FieldFlow;
import com.selvovo.hub.integration.FieldFlowService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.license.LicensedFeatureService;
import com.selvovo.services.integration.EntityFieldFlow;
import com.selvovo.services.integration.EntityFlowType;
import com.selvovo.services.license.HubFeatures;
import com.selvovo.services.mapping.statetransition.StateTransitionFieldMappingComputer;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class LogicalArtifactConflictResolver {

	private final ArtifactChangeFields sourceArtifactChange;
	private final ArtifactChangeFields targetArtifactChange;

	private final Set<Field<?>> conflictingChangedLogicalArtifactFields;
	private final CollectionPair pair;

	private final LogicalArtifact sourceLogicalArtifact;
	private final LogicalArtifact targetLogicalArtifact;
	private final AttributeSemanticEqualityComparator comparator;
	private final FieldFlowService fieldFlowService;
	private final EntityFlowType entityFlowType;
	private final RepositoryCollectionService repositoryCollectionService;
	private final StateTransitionFieldMappingComputer stateTransitionFieldMappingComputer;
	private final LicensedFeatureService licensedFeatureService;

	LogicalArtifactConflictResolver(Integration integration, CollectionPair pair,LogicalArtifact sourceLogicalArtifact,
			LogicalArtifact targetLogicalArtifact, ArtifactChangeFields sourceArtifactChange,
			ArtifactChangeFields targetArtifactChange, EntityFlowType entityFlowType,
			AttributeSemanticEqualityComparator entityAttributeSemanticEqualityComparator,
			FieldFlowService fieldFlowService, RepositoryCollectionService repositoryCollectionService,
			StateTransitionFieldMappingComputer stateTransitionFieldMappingComputer, LicensedFeatureService licensedFeatureService) {
		this.sourceArtifactChange = checkNotNull(sourceArtifactChange);
		this.targetArtifactChange = checkNotNull(targetArtifactChange);
		this.pair = checkNotNull(pair);
		this.sourceLogicalArtifact = checkNotNull(sourceLogicalArtifact);
		this.targetLogicalArtifact = checkNotNull(targetLogicalArtifact);
		this.entityFlowType = checkNotNull(entityFlowType);

		// The services are stored without null checks, unlike the change and artifact arguments
		// above.
		this.comparator = entityAttributeSemanticEqualityComparator;
		this.fieldFlowService = fieldFlowService;
		this.repositoryCollectionService = repositoryCollectionService;
		this.stateTransitionFieldMappingComputer = stateTransitionFieldMappingComputer;
		this.licensedFeatureService = licensedFeatureService;

		// Must stay after every assignment above, because getConflictingFields reads the
		// comparator, the services, both logical artifacts, entityFlowType and this.pair through
		// the predicates it builds.
		this.conflictingChangedLogicalArtifactFields = getConflictingFields(integration, pair, sourceArtifactChange, targetArtifactChange);
	}

	/**
	 * With conflicts, e.g. source changed {A,B}, target changed {B,C} and B conflicts with default
	 * USE_SOURCE_COLLECTION_VALUE, the source side gets {A} plus B, so {A,B}.
	 */
	public Set<Field<?>> computeSourceFieldsToPropagate() {
		if (conflictingChangedLogicalArtifactFields.isEmpty()) {
			return sourceArtifactChange.getChangedLogicalFields();
		}

		Set<Field<?>> nonConflictingFields = nonConflictingFields(sourceArtifactChange.getChangedLogicalFields(),
				conflictingChangedLogicalArtifactFields);
		return computeFieldsToPropagate(nonConflictingFields, ConflictResolutionStrategy.USE_SOURCE_COLLECTION_VALUE);
	}

	/**
	 * Mirror of the source method: in the same example the target side gets {C}, because B's
	 * strategy does not favour the target.
	 */
	public Set<Field<?>> computeTargetFieldsToPropagate() {
		if (conflictingChangedLogicalArtifactFields.isEmpty()) {
			return targetArtifactChange.getChangedLogicalFields();
		}

		// The target side removes only the fields that survived conflict filtering.
		Set<Field<?>> nonConflictingFields = new HashSet<>(nonConflictingFields(targetArtifactChange.getChangedLogicalFields(),
				conflictingChangedLogicalArtifactFields));

		return computeFieldsToPropagate(nonConflictingFields, ConflictResolutionStrategy.USE_TARGET_COLLECTION_VALUE);
	}

	/**
	 * Conflicts with no per-field resolution fall to the pair default. The error check runs before
	 * anything is collected, so either side's call throws on the same input. The resolution map is
	 * rebuilt on every call.
	 */
	private Set<Field<?>> computeFieldsToPropagate(Set<Field<?>> nonConflictingFields,
			ConflictResolutionStrategy strategyToAllowPropagation) {
		Map<Field<?>, FieldConflictResolution> conflictingFieldsToResolutions = computeConflictingFieldToResolutionMap();

		Set<Field<?>> fieldsToResolveWithDefaultStrategy = nonConflictingFields(
				conflictingChangedLogicalArtifactFields, conflictingFieldsToResolutions.keySet());
		
		//lets see if we should error out.
		if(shouldError(conflictingFieldsToResolutions, fieldsToResolveWithDefaultStrategy)){
			// Thrown even when the fields favouring this side could be computed, since an
			// unresolved conflict blocks both directions.
			throw createFieldConflictException();
		}
		
		//lets continue to see which fields to propagate
		ImmutableSet.Builder<Field<?>> fieldsToPropagate = ImmutableSet.builder();
		fieldsToPropagate.addAll(nonConflictingFields);
		// Conflicts without a per-field entry propagate only from the side that the default
		// strategy names.
		if (strategyToAllowPropagation.equals(getDefaultConflictResolutionStrategy())) {
			fieldsToPropagate.addAll(fieldsToResolveWithDefaultStrategy);
		}
		// A per-field strategy overrides the default for its field, whatever the default is.
		for (Entry<Field<?>, FieldConflictResolution> entry : conflictingFieldsToResolutions.entrySet()) {
			if (strategyToAllowPropagation.equals(entry.getValue().getStrategy())) {
				fieldsToPropagate.add(entry.getKey());
			}
		}

		return fieldsToPropagate.build();
	}

	/**
	 * When no per-field resolutions apply (no license, or none match), every conflict falls to the
	 * default, so a pair with no conflict resolution at all errors whenever a conflict exists.
	 */
	private boolean shouldError(Map<Field<?>, FieldConflictResolution> conflictingFieldsToResolutions,
			Set<Field<?>> fieldsToResolveWithDefaultStrategy) {
		return (!fieldsToResolveWithDefaultStrategy.isEmpty() && ConflictResolutionStrategy.NONE.equals(getDefaultConflictResolutionStrategy())) 
				||
			conflictingFieldsToResolutions.values().stream()
				.map(FieldConflictResolution::getStrategy)
				.anyMatch(ConflictResolutionStrategy.NONE::equals);
	}

	private Map<Field<?>, FieldConflictResolution> computeConflictingFieldToResolutionMap() {
		// Unlicensed, the map is empty and every conflict is settled by the pair's default
		// strategy alone.
		if(!licensedFeatureService.isLicensed(HubFeatures.FIELD_CONFLICT_RESOLUTION)){
			return ImmutableMap.of();
		}

		ImmutableMap.Builder<Field<?>, FieldConflictResolution> builder = ImmutableMap.builder();
		for (Field<?> field : conflictingChangedLogicalArtifactFields) {
			// Fields with no matching per-field resolution stay out of the map and are handled by
			// the default strategy.
			getConflictResolutionForField(field).ifPresent(resolution -> builder.put(field, resolution));
		}
		return builder.build();
	}

	private Optional<FieldConflictResolution> getConflictResolutionForField(Field<?> field) {
		return pair.getConflictResolution().flatMap(c -> getFieldConflictResolution(field, c));
	}

	private Optional<FieldConflictResolution> getFieldConflictResolution(Field<?> field,
			ConflictResolution conflictResolution) {
		// If several descriptors resolve to the same field, the first one in the list wins.
		return conflictResolution.getFieldConflictResolutions().stream()
				.filter(f -> isEquivalent(f.getField(), field)).findFirst();
	}

	private boolean isEquivalent(FieldDescriptor<?> fieldDescriptor, Field<?> field) {
		return fieldDescriptor.resolveWithin(ImmutableList.of(field)).isPresent();
	}

	private ConflictResolutionStrategy getDefaultConflictResolutionStrategy() {
		// A pair without a conflict resolution defaults to NONE, which turns any default-resolved
		// conflict into an error.
		return pair.getConflictResolution().map(ConflictResolution::getDefaultStrategy)
				.orElse(ConflictResolutionStrategy.NONE);
	}

	private RuntimeException createFieldConflictException() {
		return new FieldConflictException(sourceArtifactChange, targetArtifactChange, conflictingChangedLogicalArtifactFields);
	}

	/**
	 * Returns an immutable set holding the members of fields that are not in excludedFields.
	 */
	private Set<Field<?>> nonConflictingFields(Set<Field<?>> fields, Set<Field<?>> excludedFields) {
		return fields.stream()
				.filter(Predicates.not(excludedFields::contains))
				.collect(ImmutableSet.toImmutableSet());
	}

	/**
	 * Starts from fields changed on both sides; a field changed on only one side can never
	 * conflict.
	 */
	private Set<Field<?>> getConflictingFields(Integration integration, CollectionPair pair, ArtifactChangeFields sourceArtifactChange,
			ArtifactChangeFields targetArtifactChange) {
		Set<Field<?>> conflictingFields = Sets
				.newHashSet(Sets.intersection(sourceArtifactChange.getChangedLogicalFields(),
						targetArtifactChange.getChangedLogicalFields()));

		Set<Field<?>> modelFieldsWhichDoNotFlow = getModelFieldsWhichDoNotFlow(integration, pair);
		// Equal values on both sides are dropped, so identical concurrent edits never conflict.
		return conflictingFields.stream()
				.filter(Predicates.not(modelFieldsWhichDoNotFlow::contains))
				.filter(Predicates.not(this::attributesAreSemanticallyEqual))
				.filter(standardField(StandardFields.COMMENTS).negate())
				.filter(standardField(StandardFields.ATTACHMENTS).negate())
				// include fields which are flowing in state transitions or have the same mapping to and from the model field
				.filter(isFlowingInTransitions().or(this::hasSameFieldMappingToAndFromModelField))
				.collect(ImmutableSet.toImmutableSet());
	}
	
	/**
	 * Returns the model fields which flow neither in the pair nor in its reverse pair, nor in state transitions.
	 */
	private Set<Field<?>> getModelFieldsWhichDoNotFlow(Integration integration, CollectionPair pair) {
		// The reverse pair swaps source and target ids, and its field flows are evaluated against
		// the target logical artifact.
		String inversePairSource = pair.getTargetCollectionId();
		String inversePairTarget = pair.getSourceCollectionId();
		CollectionPair reversePair = integration.getPair(inversePairSource, inversePairTarget);
		Set<Field<?>> modelFields = getModelFieldsWhichDoNotFlow(
				fieldFlowService.getFieldFlowForArtifact(pair, sourceLogicalArtifact));
		// Union: a field reported as non-flowing by either direction's flows is excluded from
		// conflicts.
		modelFields = Sets.union(modelFields, 
				getModelFieldsWhichDoNotFlow(
						fieldFlowService.getFieldFlowForArtifact(reversePair, targetLogicalArtifact)));

		return modelFields;
	}

	private Set<Field<?>> getModelFieldsWhichDoNotFlow(List<FieldFlow> fieldFlows) {
		Predicate<Field<?>> isFlowingPredicate = isFlowingInFieldFlow(fieldFlows)
				.or(isFlowingInTransitions());
		// Model field descriptors are resolved against the source logical artifact; descriptors
		// that do not resolve are dropped rather than counted as non-flowing.
		return fieldFlows.stream()
				.map(FieldFlow::getModelField)
				.map(fd ->  fd.resolveWithin(sourceLogicalArtifact))
				.flatMap(Optional::stream)
				.filter(isFlowingPredicate.negate())
				.collect(Collectors.toSet());
	}

	private Predicate<Field<?>> isFlowingInFieldFlow(List<FieldFlow> fieldFlows) {
		// Built once per flow list; flow is judged by entityFlowType against the source artifact's
		// schema.
		EntityFieldFlow entityFieldFlow = EntityFieldFlow.create(fieldFlows);
		return field -> entityFieldFlow.isFlowing(entityFlowType, sourceLogicalArtifact.getSchema(), field);
	}

	private Predicate<Field<?>> isFlowingInTransitions() {
		// Collected eagerly when the predicate is created, retrieving both collections of the pair
		// each time this method is called.
		Set<Field<?>> fieldsUsedInTransitions = new HashSet<>();
		
		fieldsUsedInTransitions.addAll(getModelFieldsInTransitions(pair.getSourceCollectionId()));
		fieldsUsedInTransitions.addAll(getModelFieldsInTransitions(pair.getTargetCollectionId()));
		
		return field -> fieldsUsedInTransitions.contains(field);
	}

	private Collection<Field<?>> getModelFieldsInTransitions(String collectionId) {
		return stateTransitionFieldMappingComputer
				.getModelFieldsUsedInTransitions(repositoryCollectionService.retrieve(collectionId));
	}

	private boolean attributesAreSemanticallyEqual(Field<?> field) {
		// Compares the field's value on the source and target logical artifacts rather than the
		// change sets.
		return comparator.attributesEqual(sourceLogicalArtifact, targetLogicalArtifact, field);
	}

	private boolean hasSameFieldMappingToAndFromModelField(Field<?> modelField) {
		// True if either side has a two-way mapping for the model field.
		return hasSameFieldMappingToAndFromModelField(sourceArtifactChange, modelField) ||
				hasSameFieldMappingToAndFromModelField(targetArtifactChange, modelField);
	}

	private boolean hasSameFieldMappingToAndFromModelField(ArtifactChangeFields artifactChangeFields, Field<?> modelField) {
		// Non-empty when some artifact field is mapped both to and from the model field, e.g. X
		// maps to M and M maps back to X, giving {X}.
		return !Sets.intersection(
				artifactChangeFields.getArtifactFieldsMappedFromLogicalArtifactField(modelField),
				artifactChangeFields.getArtifactFieldsMappedToLogicalArtifactField(modelField))
				.isEmpty();
	}
}
