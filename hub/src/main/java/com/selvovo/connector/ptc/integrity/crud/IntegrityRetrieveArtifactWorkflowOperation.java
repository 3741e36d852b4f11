package com.selvovo.connector.ptc.integrity.crud;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.TransitionFields;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.transition.RetrieveArtifactWorkflowOperation;
import com.selvovo.artifacts.types.ArtifactState;
import com.selvovo.artifacts.types.ArtifactWorkflow;
import com.selvovo.artifacts.types.ArtifactWorkflowBuilder;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ptc.integrity.schema.IntegritySchemaMetadata;
import com.selvovo.connector.ptc.integrity.schema.IntegritySchemaMetadataRetriever;

import java.util.List;

import javax.inject.Inject;

/**
 * Builds the workflow of a type from its state transitions: one step per source and target state, whose
 * transition carries the fields the target state requires.
 */
public class IntegrityRetrieveArtifactWorkflowOperation extends RetrieveArtifactWorkflowOperation {

	private static final Field<ValueWithLabel> STATUS = Fields.newValueWithLabelField().mapsTo(ArtifactFields.STATUS)
			.readOnly().create();

	private static final Field<String> TRANSITION_ID = Fields.newStringField().mapsTo(TransitionFields.ID).required()
			.readOnly().create();

	private static final Field<String> TRANSITION_LABEL = Fields.newStringField().mapsTo(TransitionFields.LABEL)
			.required().readOnly().create();

	@Inject
	private SoapClient soapClient;
	@Inject
	private ArtifactRepository repository;
	@Inject
	private RepositoryStateProvider repositoryStateProvider;

	@Override
	protected ArtifactWorkflow retrieveWorkflow(ArtifactSchemaScope scope) {
		IntegritySchemaMetadata schemaMetadata = new IntegritySchemaMetadataRetriever(repository, soapClient)
				.retrieveMetadata(scope);
		IntegrityArtifactWorkflowContext context = new IntegrityArtifactWorkflowContext(repository, scope,
				schemaMetadata, repositoryStateProvider);
		ArtifactWorkflowBuilder workflowBuilder = newArtifactWorkflowBuilder();
		// There is one step for every source and target pair. A state reached from three sources
		// gets three transitions, each with its own id.
		for (String sourceStateId : context.getSourceStates()) {
			for (String targetStateId : context.getTargetStates(sourceStateId)) {
				workflowBuilder.addStep(newState(sourceStateId), newState(targetStateId),
						newTransition(context, sourceStateId, targetStateId));
			}
		}
		return workflowBuilder.create();
	}

	private ArtifactState newState(String stateId) {
		// A state is identified only by its read-only status value.
		return newArtifactState(STATUS, ValueWithLabel.create(stateId));
	}

	private Transition newTransition(IntegrityArtifactWorkflowContext context, String sourceStateId,
			String targetStateId) {
		// Id and label come first, then the fields the target state requires. Two transitions into
		// the same state therefore share the same field list.
		List<Field<?>> fields = ImmutableList.<Field<?>> builder().add(TRANSITION_ID, TRANSITION_LABEL)
				.addAll(context.getSchemaFields(targetStateId)).build();
		return newTransitionBuilder(fields)
				.setAttribute(TRANSITION_ID, IntegrityTransitionIdGenerator.generateId(sourceStateId, targetStateId))
				.setAttribute(TRANSITION_LABEL, targetStateId)
				// the (read-only) type of the transition's schema, which performing the transition reads
				.setAttribute(ArtifactFields.TYPE, context.getSchemaScope().getAttribute(ArtifactFields.TYPE)).create();
	}
}
