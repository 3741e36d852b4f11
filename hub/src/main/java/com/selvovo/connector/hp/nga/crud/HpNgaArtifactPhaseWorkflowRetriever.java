/*
 * Turns the server's phase transitions for one entity type into steps of an artifact workflow.
 * addPhaseTransitions is the only entry point. It fetches every transition entity for the scope's
 * entity, with only its source and target phase, in one GET. Each transition whose two phases both
 * carry a non-empty name and id becomes a step. The step holds two states made by the injected
 * state function over the shared PHASE field, and a transition made from a fresh builder.
 * Transitions with a missing or incomplete phase are skipped without notice.
 */
package com.selvovo.connector.hp.nga.crud;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.ArtifactState;
import com.selvovo.artifacts.types.ArtifactWorkflowBuilder;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.TransitionBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabelBuilder;
import com.selvovo.connector.hp.nga.model.HpNgaEntity;
import com.selvovo.connector.hp.nga.model.HpNgaEntityCollection;
import com.selvovo.connector.hp.nga.schema.HpNgaFields;
import com.selvovo.connector.hp.nga.url.HpNgaQueryUrlBuilder;
import com.selvovo.connector.hp.nga.url.HpNgaUrlBuilder;

import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Responsible for fetching the artifact phase workflow
 */
public class HpNgaArtifactPhaseWorkflowRetriever {

	private final RestClient client;
	/**
	 * Called once per step, so every transition is built on its own new builder and none share
	 * builder state.
	 */
	private final Supplier<TransitionBuilder> transitionBuilderSupplier;
	/**
	 * Receives PHASE and a phase value and returns the state; it is applied twice per step, once
	 * for the target and once for the source.
	 */
	private final BiFunction<Field<ValueWithLabel>, ValueWithLabel, ArtifactState> artifactStateBuilder;

	HpNgaArtifactPhaseWorkflowRetriever(RestClient client,
			Supplier<TransitionBuilder> transitionBuilderSupplier,
			BiFunction<Field<ValueWithLabel>, ValueWithLabel, ArtifactState> artifactStateBuilder) {
		this.client = client;
		this.transitionBuilderSupplier = transitionBuilderSupplier;
		this.artifactStateBuilder = artifactStateBuilder;
	}

	/**
	 * One field definition is shared by all states, so every state produced here refers to the
	 * status field as required and read-only.
	 */
	private static final Field<ValueWithLabel> PHASE = Fields.newValueWithLabelField().mapsTo(ArtifactFields.STATUS).required()
			.readOnly().create();

	void addPhaseTransitions(ArtifactSchemaScope scope, ArtifactWorkflowBuilder workflowBuilder) {
		// Steps are added in the order the server returns the transitions.
		for (HpNgaEntity stateTransitionEntity : retrieveStateTransitions(scope)) {
			processStateTransition(stateTransitionEntity, workflowBuilder);
		}
	}

	private List<HpNgaEntity> retrieveStateTransitions(ArtifactSchemaScope scope) {
		// Selects only source_phase and target_phase, filtered by the id of the scope's ENTITY
		// attribute, so each returned entity carries just those two nested phase maps.
		String transitionUrl = new HpNgaQueryUrlBuilder(HpNgaUrlBuilder.buildEntityCollectionUrl("transition"))
				.select("source_phase", "target_phase")
				.addQuery("entity", scope.getAttributeChecked(HpNgaFields.ENTITY).getId()).toUrl();

		return client.doGet(transitionUrl, HpNgaEntityCollection.class).getEntities();
	}

	private void processStateTransition(HpNgaEntity stateTransitionEntity, ArtifactWorkflowBuilder workflowBuilder) {
		Map<String, String> sourcePhaseMapping = getPhaseMapping(stateTransitionEntity, "source_phase");
		Map<String, String> targetPhaseMapping = getPhaseMapping(stateTransitionEntity, "target_phase");

		if ((isTransitionPhaseMappingValid(sourcePhaseMapping) && isTransitionPhaseMappingValid(targetPhaseMapping))) {
			// The validity check already rejects null maps, so these checks never throw; they only
			// turn the nullable maps into non-null arguments.
			addWorkflowStep(Preconditions.checkNotNull(sourcePhaseMapping), Preconditions.checkNotNull(targetPhaseMapping),
					workflowBuilder);
		}
	}

	@Nullable
	private Map<String, String> getPhaseMapping(HpNgaEntity transitionEntity, String phaseName) {
		// Returns null when the transition has no attribute of that name. The cast to Map is
		// checked at runtime and fails here for a non-map value, while the String element type is
		// not checked until entries are read.
		return (Map<String, String>) transitionEntity.getAttributes().get(phaseName);
	}

	private boolean isTransitionPhaseMappingValid(@Nullable Map<String, String> phaseMapping) {
		// For example, {name: "New", id: "p1"} passes, but a map with no id, or with an empty
		// name, fails and drops the whole transition.
		return phaseMapping != null && !Strings.isNullOrEmpty(phaseMapping.get("name"))
				&& !Strings.isNullOrEmpty(phaseMapping.get("id"));
	}

	private void addWorkflowStep(Map<String, String> sourcePhaseMapping, Map<String, String> targetPhaseMapping,
			ArtifactWorkflowBuilder workflowBuilder) {
		ArtifactState target = createArtifactState(targetPhaseMapping);
		ArtifactState source = createArtifactState(sourcePhaseMapping);
		// The transition is named after its destination. For a step New→Opened, the transition
		// gets the id and label of "Opened".
		Transition transition = buildTransition(targetPhaseMapping);
		workflowBuilder.addStep(source, target, transition);
	}

	private ArtifactState createArtifactState(Map<String, String> phaseMapping) {
		return artifactStateBuilder.apply(PHASE, buildPhaseFromStateTransition(phaseMapping));
	}

	private ValueWithLabel buildPhaseFromStateTransition(Map<String, String> phaseMapping) {
		// The phase name becomes the label and the phase id becomes the id. This is the same pair
		// that buildTransition uses for the target phase.
		ValueWithLabelBuilder builder = ValueWithLabel.builder();
		builder.label(phaseMapping.get("name"));
		builder.id(phaseMapping.get("id"));
		return builder.create();
	}

	private Transition buildTransition(Map<String, String> phaseMapping) {
		TransitionBuilder transitionBuilder = transitionBuilderSupplier.get();
		transitionBuilder.setId(phaseMapping.get("id"));
		transitionBuilder.setLabel(phaseMapping.get("name"));
		return transitionBuilder.create();
	}
}
