/*
 * Builds, once in the constructor, the transition schema for every workflow state named in the
 * source-to-target transition map, whether the state appears as a source or as a target. Later
 * lookups are then plain map reads. The constructor first derives the transition map and the
 * mandatory-field lookup from the schema metadata, because createStateToSchemaFieldsMap reads both
 * of them through buildSchemaFields. Callers ask for the source states, the targets of one source,
 * and the schema fields of one state. A state id that is not known yields an empty list rather
 * than null.
 */
package com.selvovo.connector.ptc.integrity.crud;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.connector.ptc.integrity.schema.IntegrityMandatoryFields;
import com.selvovo.connector.ptc.integrity.schema.IntegritySchemaBuilder;
import com.selvovo.connector.ptc.integrity.schema.IntegritySchemaMetadata;
import com.selvovo.connector.ptc.integrity.schema.IntegrityStateTransitions;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility class to contain workflow information necessary to apply a transition.
 */
public class IntegrityArtifactWorkflowContext {

	private final ArtifactRepository repository;
	private final ArtifactSchemaScope scope;
	private final IntegritySchemaMetadata schemaMetadata;

	private final Map<String, Collection<String>> sourceStatesToTargetStates;
	private final IntegrityMandatoryFields mandatoryFields;
	private final Map<String, List<Field<?>>> stateToSchemaFields;
	private final RepositoryStateProvider repositoryStateProvider;

	public IntegrityArtifactWorkflowContext(ArtifactRepository repository, ArtifactSchemaScope scope,
			IntegritySchemaMetadata schemaMetadata, RepositoryStateProvider repositoryStateProvider) {
		this.repository = repository;
		this.scope = scope;
		this.schemaMetadata = schemaMetadata;
		this.repositoryStateProvider = repositoryStateProvider;

		sourceStatesToTargetStates = new IntegrityStateTransitions(schemaMetadata).getSourceToTargetStates();
		mandatoryFields = new IntegrityMandatoryFields(schemaMetadata);

		// This must run after sourceStatesToTargetStates and mandatoryFields are assigned. Moving
		// it earlier would make the builder read those final fields while they are still null.
		stateToSchemaFields = createStateToSchemaFieldsMap();
	}

	private Map<String, List<Field<?>>> createStateToSchemaFieldsMap() {
		Map<String, List<Field<?>>> stateToSchemaFieldsMap = new HashMap<String, List<Field<?>>>();
		// Each state gets its schema built once, even if it is a source in one entry and a target
		// in others, because addSchemaFieldsForState skips ids already present. For example,
		// {A:[B], B:[A,C]} builds schemas for A, B and C: three builds, not five.
		for (Map.Entry<String, Collection<String>> sourceToTargetStates : sourceStatesToTargetStates.entrySet()) {
			// Add all source items.
			String sourceStateId = sourceToTargetStates.getKey();
			addSchemaFieldsForState(sourceStateId, stateToSchemaFieldsMap);

			// Add all target items.
			Collection<String> targetStates = sourceToTargetStates.getValue();
			targetStates.stream().forEach(
					targetStateId -> addSchemaFieldsForState(targetStateId, stateToSchemaFieldsMap));
		}
		// The map can't be changed through this view after construction, so every getSchemaFields
		// call sees the same lookup.
		return Collections.unmodifiableMap(stateToSchemaFieldsMap);
	}

	private void addSchemaFieldsForState(String stateId, Map<String, List<Field<?>>> stateToSchemaFieldsMap) {
		if (!stateToSchemaFieldsMap.containsKey(stateId)) {
			stateToSchemaFieldsMap.put(stateId, buildSchemaFields(stateId));
		}
	}
	
	/**
	 * A fresh IntegritySchemaBuilder is used per state. Scope and metadata are shared across
	 * states; only the set of mandatory field ids differs.
	 */
	private List<Field<?>> buildSchemaFields(String stateId) {
		Set<String> requiredFieldIds = mandatoryFields.getMandatoryFields(stateId);

		return new IntegritySchemaBuilder(repository, repositoryStateProvider).defineTransitionSchema(scope,
				schemaMetadata, requiredFieldIds);
	}

	public List<Field<?>> getSchemaFields(String stateId) {
		// A state that takes part in no transition gets an empty immutable list, never null.
		return stateToSchemaFields.getOrDefault(stateId, ImmutableList.of());
	}

	public Collection<String> getSourceStates() {
		return sourceStatesToTargetStates.keySet();
	}

	public Collection<String> getTargetStates(String sourceStateId) {
		// A state that is not a source gets an empty immutable list, so callers can iterate
		// without a null check.
		return sourceStatesToTargetStates.getOrDefault(sourceStateId, ImmutableList.of());
	}

	public ArtifactSchemaScope getSchemaScope() {
		return scope;
	}
}
