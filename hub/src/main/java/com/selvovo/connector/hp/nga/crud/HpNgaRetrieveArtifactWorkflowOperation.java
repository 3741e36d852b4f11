/*
 * Builds an artifact's workflow for a schema scope. A phase-based retriever adds transitions and
 * states to a fresh builder, and the builder then creates the workflow.
 */
package com.selvovo.connector.hp.nga.crud;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.TransitionFields;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.transition.RetrieveArtifactWorkflowOperation;
import com.selvovo.artifacts.types.ArtifactWorkflow;
import com.selvovo.artifacts.types.ArtifactWorkflowBuilder;
import com.selvovo.artifacts.types.TransitionBuilder;

import javax.inject.Inject;

public class HpNgaRetrieveArtifactWorkflowOperation extends RetrieveArtifactWorkflowOperation {

	@Inject
	private RestClient client;

	/**
	 * Both transition fields are required and read-only and map to the standard transition id and
	 * label. Together they form the schema of every transition builder created here.
	 */
	private static final Field<String> TRANSITION_ID = Fields.newStringField().mapsTo(TransitionFields.ID).required()
			.readOnly().create();

	private static final Field<String> TRANSITION_LABEL = Fields.newStringField().mapsTo(TransitionFields.LABEL).required()
			.readOnly().create();

	@Override
	protected ArtifactWorkflow retrieveWorkflow(ArtifactSchemaScope scope) {
		ArtifactWorkflowBuilder workflowBuilder = newArtifactWorkflowBuilder();
		//NGA-ALM model
		new HpNgaArtifactPhaseWorkflowRetriever(client, this::createTransitionBuilder,
				this::newArtifactState).addPhaseTransitions(scope, workflowBuilder);
		return workflowBuilder.create();
	}

	private TransitionBuilder createTransitionBuilder() {
		return newTransitionBuilder(ImmutableList.of(TRANSITION_ID, TRANSITION_LABEL));
	}

}
